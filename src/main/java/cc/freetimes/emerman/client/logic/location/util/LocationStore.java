/*
 * Reads and writes strings in one private SharedPreferences file used by all three methods, so a
 * value saved by putString is read back by getString under the same key.
 */
package cc.freetimes.emerman.client.logic.location.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * cc.freetimes.emerman.client.logic.location.util
 * Function: 定位存储服务工具类
 */

public class LocationStore {
    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, not null.
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defVal) {
        SharedPreferences preferences = context.getSharedPreferences("efun_data", Context.MODE_PRIVATE);
        return preferences.getString(key, defVal);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("efun_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns false if the write fails, so the caller's thread
        // waits for the disk.
        return editor.commit();
    }
}
