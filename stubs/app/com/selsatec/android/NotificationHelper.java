// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications: one channel, and the notification a foreground service shows.
 */
public class NotificationHelper {

    private static String channelId(Context context) {
        return context.getPackageName() + ".service";
    }

    /** Creates the app's notification channel (Android 8 and later); call it before building a notification. */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId(context),
                    AppUtils.getAppName(context), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    /** A notification with a title, a text and a small icon that opens contentIntent when tapped. */
    public static Notification buildNotification(Context context, PendingIntent contentIntent, String title, String text, int smallIconResId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channelId(context));
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIconResId)
                .setOngoing(true)
                .build();
    }
}
