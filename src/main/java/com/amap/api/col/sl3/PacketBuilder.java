/*
 * Builds one binary packet from an SDK name, SDK version, key and text body. The constructor
 * checks the key and keeps the application context, and setBody checks and stores the body. build
 * then writes four header strings, a four-byte timestamp and the length-prefixed body into a byte
 * array, so setBody must run first for a body to be sent. Any failure inside build goes to jo.c
 * and leaves an empty array as the result.
 */
package com.amap.api.col.sl3;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public final class PacketBuilder {
    private String body;
    private Context context;
    private String key;
    private String sdkName;
    private String sdkVersion;

    /**
     * The key must be 1 to 256 characters or io is thrown; this check runs before the context is
     * touched.
     */
    public PacketBuilder(Context context, String sdkName, String sdkVersion, String key) throws io {
        if (TextUtils.isEmpty(key) || key.length() > 256) {
            throw new io("无效的参数 - IllegalArgumentException");
        }
        // Stores the application context rather than the one passed in; build later hands it to
        // iu.s.
        this.context = context.getApplicationContext();
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.key = key;
    }

    /**
     * Body must be 1 to 65536 characters, and at most 65535 bytes, which the length prefix
     * written in build holds.
     */
    public final void setBody(String body) throws io {
        if (TextUtils.isEmpty(body) || body.length() > 65536 || jb.a(body).length > 65535) {
            throw new io("无效的参数 - IllegalArgumentException");
        }
        this.body = body;
    }

    /**
     * Header strings, a big-endian timestamp in seconds, then the body with a two-byte length prefix.
     */
    public final byte[] build() {
        byte[] result = new byte[0];
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            jb.a(out, this.sdkName);
            jb.a(out, this.sdkVersion);
            jb.a(out, this.key);
            jb.a(out, new StringBuilder(String.valueOf(iu.s(this.context))).toString());
            int seconds = 0;
            try {
                // Seconds since the epoch, cut to an int.
                seconds = (int) (System.currentTimeMillis() / 1000);
            } catch (Throwable ignored) {
            }
            // Shifts out the four bytes, high byte first; for example, 0x01020304 gives 1, 2, 3,
            // 4.
            out.write(new byte[]{(byte) ((seconds >> 24) & 255), (byte) ((seconds >> 16) & 255), (byte) ((seconds >> 8) & 255), (byte) (seconds & 255)});
            // When no body has been set, the length prefix is written as zero.
            if (TextUtils.isEmpty(this.body)) {
                out.write(new byte[]{0, 0});
            } else {
                byte[] bodyBytes = jb.a(this.body);
                if (bodyBytes == null) {
                    out.write(new byte[]{0, 0});
                } else {
                    // Two-byte big-endian length, for example 300 bytes gives 1, 44; setBody keeps
                    // the length below 65536.
                    out.write(new byte[]{(byte) (bodyBytes.length / 256), (byte) (bodyBytes.length % 256)});
                }
            }
            out.write(jb.a(this.body));
            result = out.toByteArray();
        } catch (Throwable error) {
            jo.c(error, "se", "tds");
        } finally {
            // The stream is closed whether or not building succeeded, and an error on close is
            // only printed.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
