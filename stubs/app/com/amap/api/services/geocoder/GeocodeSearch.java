// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// Reverse geocoding over the local place data (com.amap.api.services.core.LocalPlaces): the places
// within the query's radius, nearest first; the address (province, city, district, township,
// business area) of the nearest place of the county, or empty fields outside it. The result comes
// with code 1000 (the SDK's success code), posted to the main looper as the SDK delivers it.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    private static final int SUCCESS = 1000;

    private OnGeocodeSearchListener listener;

    /** The places come from the local data, so the context is not needed. */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query, addressAt(query));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress addressAt(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        RegeocodeAddress address = new RegeocodeAddress();
        List<LocalPlaces.Place> near = new ArrayList<LocalPlaces.Place>();
        for (LocalPlaces.Place place : LocalPlaces.all()) {
            if (place.distanceTo(point.getLatitude(), point.getLongitude()) <= query.getRadius()) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<LocalPlaces.Place>() {
            @Override
            public int compare(LocalPlaces.Place a, LocalPlaces.Place b) {
                return Float.compare(a.distanceTo(point.getLatitude(), point.getLongitude()),
                        b.distanceTo(point.getLatitude(), point.getLongitude()));
            }
        });
        for (LocalPlaces.Place place : near) {
            address.pois.add(place.toPoiItem(point));
        }
        LocalPlaces.Place nearest = LocalPlaces.nearest(point.getLatitude(), point.getLongitude());
        if (nearest != null) {
            address.province = LocalPlaces.province();
            address.city = LocalPlaces.city();
            address.cityCode = LocalPlaces.cityCode();
            address.district = LocalPlaces.district();
            address.adCode = LocalPlaces.adCode();
            address.township = nearest.town;
            address.formatAddress = address.province + address.city + address.district + nearest.address;
            if (nearest.businessArea.length() > 0) {
                BusinessArea area = new BusinessArea();
                area.setName(nearest.businessArea);
                address.businessAreas.add(area);
            }
        }
        return address;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }
}
