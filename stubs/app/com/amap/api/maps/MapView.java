// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * The map's view, usable from layout XML. It draws no map (a plain land-coloured area); its
 * {@link AMap} keeps what is put on the map. The camera is kept across a saved instance state,
 * as in the SDK.
 */
public class MapView extends FrameLayout {
    private static final String SAVED_CAMERA = "com.amap.api.maps.MapView.camera";

    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xfff2efe9);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(SAVED_CAMERA);
        if (saved != null) {
            getMap().restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], 0f, 0f));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDoubleArray(SAVED_CAMERA, new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /** The renderer would start drawing again here; there is none. */
    public void onResume() {
    }

    /** The renderer would stop drawing here; there is none. */
    public void onPause() {
    }

    /** The renderer would release its surface here; there is none. */
    public void onDestroy() {
    }
}
