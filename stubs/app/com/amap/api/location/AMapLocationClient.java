// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// The device's location comes from a setting: the Java system property amap.location, "lng,lat"
// (default "114.23,39.44", the centre of Lingqiu county). A non-zero amap.location.errorCode makes
// every fix fail with that code (e.g. 12: no location permission; 18: airplane mode). The address
// fields come from the nearest place of the local place data. Fixes are delivered on the main
// looper: the first one as soon as the looper runs, then one every interval unless the option
// asks for a single fix or the client is stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalPlaces;

public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private boolean destroyed;

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = currentLocation();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    /** The location comes from the setting, so the context is not needed. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (destroyed || started) {
            return;
        }
        started = true;
        mainHandler.post(deliverFix);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(deliverFix);
    }

    /** After this the client delivers nothing more. */
    public void onDestroy() {
        stopLocation();
        destroyed = true;
    }

    private AMapLocation currentLocation() {
        AMapLocation location = new AMapLocation("lbs");
        int errorCode = Integer.parseInt(System.getProperty("amap.location.errorCode", "0").trim());
        if (errorCode != 0) {
            location.errorCode = errorCode;
            location.errorInfo = "定位失败，错误码：" + errorCode;
            return location;
        }
        String[] lngLat = System.getProperty("amap.location", "114.23,39.44").split(",");
        location.longitude = Double.parseDouble(lngLat[0].trim());
        location.latitude = Double.parseDouble(lngLat[1].trim());
        if (option.isNeedAddress()) {
            LocalPlaces.Place place = LocalPlaces.nearest(location.latitude, location.longitude);
            if (place != null) {
                location.province = LocalPlaces.province();
                location.city = LocalPlaces.city();
                location.district = LocalPlaces.district();
                location.cityCode = LocalPlaces.cityCode();
                location.adCode = LocalPlaces.adCode();
                location.address = LocalPlaces.province() + LocalPlaces.city() + LocalPlaces.district() + place.address;
                location.poiName = place.name;
                location.description = "在" + place.name + "附近";
            }
        }
        return location;
    }
}
