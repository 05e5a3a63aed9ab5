// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// These are its internal helpers (com.amap.api.col.sl3), not published: written from the calls in PacketBuilder.
package com.amap.api.col.sl3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Text to bytes for packets.
 */
public class jb {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Writes one header field: the length of its UTF-8 bytes in two bytes, big-endian, then the
     * bytes; a null text is written as an empty one.
     */
    public static void a(ByteArrayOutputStream out, String text) throws IOException {
        byte[] bytes = a(text);
        out.write(bytes.length >> 8 & 255);
        out.write(bytes.length & 255);
        out.write(bytes);
    }

    /** The UTF-8 bytes of the text; none for null. */
    public static byte[] a(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF_8);
    }
}
