// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// These are its internal helpers (com.amap.api.col.sl3), not published: written from the calls in PacketBuilder.
package com.amap.api.col.sl3;

/**
 * The SDK's error for an invalid argument.
 */
public class io extends Exception {
    public io(String message) {
        super(message);
    }
}
