package cc.freetimes.emerman.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;

/**
 * 本机保存的登录信息，以及设备信息。
 */
public class DeviceUtil {
    private static final String PREF_NAME = "login_pref";
    private static final String KEY_LOGIN_INFO = "login_info";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的登录信息，没有时为null
     */
    public static LoginInfoToSave loadLoginInfo(Context context) {
        String json = getPreferences(context).getString(KEY_LOGIN_INFO, null);
        return json == null ? null : LoginInfoToSave.fromJSON(json);
    }

    public static void saveLoginInfo(Context context, LoginInfoToSave loginInfo) {
        getPreferences(context).edit().putString(KEY_LOGIN_INFO, LoginInfoToSave.toJSON(loginInfo)).apply();
    }

    /**
     * 设置下次启动时是否自动登录
     */
    public static void saveLoginState(Context context, boolean autoLogin) {
        LoginInfoToSave loginInfo = loadLoginInfo(context);
        if (loginInfo != null) {
            loginInfo.setAutoLogin(autoLogin);
            saveLoginInfo(context, loginInfo);
        }
    }

    public static void clearLoginInfo(Context context) {
        getPreferences(context).edit().remove(KEY_LOGIN_INFO).apply();
    }

    /**
     * @return 设备厂商
     */
    public static String getDeviceFirm() {
        return Build.MANUFACTURER;
    }

    /**
     * @return 设备的唯一标识
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
