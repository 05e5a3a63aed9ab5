// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// These are its internal helpers (com.amap.api.col.sl3), not published: written from the calls in PacketBuilder.
package com.amap.api.col.sl3;

import android.content.Context;

/**
 * Values about the app and the device for packets.
 */
public class iu {
    /** The identifier of the app sending the packet: its package name. */
    public static String s(Context context) {
        return context.getPackageName();
    }
}
