// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: a bitmap, or a drawable resource id (made without a Context).
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
