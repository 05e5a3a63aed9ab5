// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The address at a point, and the places near it. Fields are empty strings when unknown; the lists
 * are never null.
 */
public class RegeocodeAddress {
    String formatAddress = "";
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String adCode = "";
    String township = "";
    String neighborhood = "";
    String building = "";
    final List<BusinessArea> businessAreas = new ArrayList<BusinessArea>();
    final List<PoiItem> pois = new ArrayList<PoiItem>();

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getTownship() {
        return township;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getBuilding() {
        return building;
    }

    public List<BusinessArea> getBusinessAreas() {
        return businessAreas;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
