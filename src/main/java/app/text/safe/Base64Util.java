/*
 * Wraps Android's Base64 decode and encode so failures never reach the caller: any exception is
 * logged under a fixed tag, and an empty result is returned instead.
 */
package app.text.safe;

import android.util.Base64;
import android.util.Log;

public class Base64Util {
    private static final String tag = "c";

    /**
     * 解码
     */
    public static byte[] decodeBase64(String input, int flags) {
        // Stays empty if decoding throws, such as on malformed Base64, so callers get zero bytes
        // rather than an exception.
        byte[] result = new byte[0];
        try {
            result = Base64.decode(input, flags);
        } catch (Exception e) {
            Log.e(tag, e.getClass().getSimpleName() + " , message2 : " + e.getMessage());
        }
        return result;
    }

    /**
     * 编码
     */
    public static String encodeBase64(byte[] input, int flags) {
        String result = "";
        try {
            result = Base64.encodeToString(input, flags);
        } catch (Exception e) {
            Log.e(tag, e.getClass().getSimpleName() + " , message5 : " + e.getMessage());
        }
        return result;
    }
}
