package base.android.util.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的角标数字。
 */
public class BadgeUtil {

    /**
     * 通过支持角标的桌面所接收的广播设置应用图标上的数字；0 表示清除角标。不支持的桌面忽略此广播。
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
