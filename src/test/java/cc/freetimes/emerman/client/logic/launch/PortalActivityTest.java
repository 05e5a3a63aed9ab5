package cc.freetimes.emerman.client.logic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.StartApp;
import cc.freetimes.emerman.client.logic.emer.EmerReportGuideActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsListActivity;
import cc.freetimes.emerman.client.logic.home.HomeActivity2;
import cc.freetimes.emerman.client.logic.more.MoreActivity;
import cc.freetimes.emerman.client.logic.worker.WorkersListActivity;
import cc.freetimes.emerman.client.service.GeniusService;
import cc.freetimes.emerman.client.util.DeviceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** The Portal's tabs run their screens as on a device: the real TabHost and LocalActivityManager. */
@Config(shadows = {PortalActivityTest.RealActivityGroup.class, PortalActivityTest.RealTabActivity.class,
        PortalActivityTest.RealTabHost.class, PortalActivityTest.RealTabSpec.class,
        PortalActivityTest.NoSdkSandboxActivities.class})
public class PortalActivityTest extends AppTestBase {
    private PortalActivity portal;

    @Before
    public void loginToPortal() {
        Context app = RuntimeEnvironment.getApplication();
        // the host binds the app's own service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GeniusService.class),
                Robolectric.setupService(GeniusService.class).onBind(null));
        MyApplication.appHearthCheckFlag = 1; // as AppStart sets it in this process
        // Logs in and follows the login's next screen, which is the Portal.
        portal = (PortalActivity) StartApp.follow(loginAs("13835203001", "yj123456"));
    }

    @Test
    public void tabsShowTheirScreensAndTheServiceShowsItsNotification() {
        TabHost tabs = portal.getTabHost();
        Class<?>[] screens = {HomeActivity2.class, WorkersListActivity.class, EmerReportGuideActivity.class,
                GoodsListActivity.class, MoreActivity.class};
        // Tab i must show screens[i]. The array order is the tab order.
        for (int i = 0; i < screens.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(screens[i], portal.getCurrentActivity().getClass());
        }
        NotificationManager nm = (NotificationManager) portal.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification comes from the bound service.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void backKeyAsksThenLogsOutAndForgetsThePassword() {
        // Back does not leave at once; it asks in a dialog first.
        portal.onBackPressed();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // the logout runs in the background: the user goes first, then the saved password
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() == null
                && DeviceUtil.loadLoginInfo(portal).getLoginPsw() == null);
    }

    // A shadow with no @Implementation methods replaces Robolectric's own shadow for the class, so
    // the framework's real methods run.
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    // Extending the ShadowActivity line keeps shadowOf() on these activities returning a
    // ShadowActivity.
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    // Extends ShadowViewGroup so shadowOf() on the TabHost still returns a view-group shadow.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    // Every intent is reported as an ordinary activity intent, so the real activity starts made by
    // the tabs never take the SDK sandbox path.
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
