// Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), a remote crash-report service: nothing leaves this machine.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Takes the app's start-up call and only notes it in the log; no report is collected or sent.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports stay on this device (appId " + appId + ", debug " + isDebug + ")");
    }
}
