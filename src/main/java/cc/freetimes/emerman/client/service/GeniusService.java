package cc.freetimes.emerman.client.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.launch.AppStart;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.NotificationHelper;

import java.text.MessageFormat;

/**
 * <pre>
 * Description: 智慧应急的系统功能提供和后台业务执行服务
 * </pre>
 */
public class GeniusService extends Service {

    /**
     * Log tag for this service.
     */
    final static String TAG = GeniusService.class.getSimpleName();

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Called before the notification is built.
        NotificationHelper.createNotificationChannel(this);
        // Goes to the foreground as soon as it is created, with a notification that reopens the
        // app.
        showForegroundNotification();
    }

    private void showForegroundNotification() {
        MyApplication app = MyApplication.getInstance(this);

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, AppStart.class);
        // Brings an existing task forward instead of stacking another launch activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0, so this notification reuses the same PendingIntent each time; it must be
        // immutable from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Set the info for the views that show in the notification panel.
        UserElementEntity user = app.getCurrentUser();
        // Run in the foreground with this notification.
        startForeground(R.string.ident_genius_services_started,
                NotificationHelper.buildNotification(
                app, contentIntent,
                MessageFormat.format(app.getString(R.string.app_notification_content_title),
                        (user != null ? " [" + user.getNickname() + "] " : "")),
                app.getString(R.string.app_notification_content_text),
                R.mipmap.ic_launcher
        ));
    }

    @Override
    public void onDestroy() {
        // Leaving the foreground also removes the notification.
        stopForeground(true);
        Log.d(TAG, "服务Destroy了哦！");
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Local binding only; clients get the service object directly in the same process.
         */
        public GeniusService getService() {
            // Return this instance of the Service so clients can call public methods
            return GeniusService.this;
        }
    }

}
