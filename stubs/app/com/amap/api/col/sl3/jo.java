// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// These are its internal helpers (com.amap.api.col.sl3), not published: written from the calls in PacketBuilder.
package com.amap.api.col.sl3;

import android.util.Log;

/**
 * Error reports of the SDK's internals: written to the log, never thrown.
 */
public class jo {
    public static void c(Throwable error, String className, String methodName) {
        Log.w("AMap", className + "." + methodName, error);
    }
}
