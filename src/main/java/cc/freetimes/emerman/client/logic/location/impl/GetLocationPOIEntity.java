/*
 * Extends the map SDK's PoiItem with one free-text field, locationContent. Both adapters' callers
 * can use it, and GetLocationPOIListAdapter shows it in place of the address built from the base
 * item.
 */
package cc.freetimes.emerman.client.logic.location.impl;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class GetLocationPOIEntity extends PoiItem {
    //增加自定义属性
    private String locationContent = null;//内容

    public GetLocationPOIEntity(String poiId, LatLonPoint point, String title, String snippet){
        super(poiId, point, title, snippet);
    }

    public String getLocationContent() {
        return locationContent;
    }

    public void setLocationContent(String locationContent) {
        this.locationContent = locationContent;
    }
}
