package cc.freetimes.emerman.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.logic.launch.AppStart;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GeniusServiceTest extends AppTestBase {

    @Test
    public void foregroundNotificationOpensTheAppAndTheAppsMessagesAreCleared() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The login runs in the background; the wait below is what orders it before the service is
        // built.
        new LoginHelper.LoginTask(activity, LoginHelper.buildLoginInfo(activity, "13835201001", "zm123456"), null).execute();
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() != null);
        // Built only after the current user is set, because the notification title is checked
        // against that account.
        GeniusService service = Robolectric.buildService(GeniusService.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("应急管理 [明明] 正在运行", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppStart.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Android 12 and later require every PendingIntent to state whether it is mutable.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());

        // the app's own notifications go when its messages are cleared
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under two ids; clearing the messages must remove both.
        manager.notify(3, shown);
        manager.notify(12, shown);
        MyApplication.getInstance().getMessageProvider().clear();
        assertNull(shadowOf(manager).getNotification(3));
        assertNull(shadowOf(manager).getNotification(12));
    }
}
