package cc.freetimes.emerman.client.logic.launch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.StartApp;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;
import cc.freetimes.emerman.client.logic.more.CommonWebActivity2;
import cc.freetimes.emerman.client.util.DeviceUtil;
import com.selsatec.android.widget.alert.AlertDialog;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestBase {

    /**
     * This throws if no dialog has been shown yet, so callers wait for one first.
     */
    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void firstRunAgreedAndAllowedReachesLogin() {
        Activity screen = StartApp.firstRun();
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void savedAccountLogsInAfterANewerVersionIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // With the agreement already accepted, the start skips the agreement dialog that the links
        // test below relies on.
        app.getSharedPreferences(AppStart.agreePrefName, Context.MODE_PRIVATE)
                .edit().putBoolean(AppStart.agreeKey, true).commit();
        // A saved account lets the start log in without the login screen.
        DeviceUtil.saveLoginInfo(app, new LoginInfoToSave("13835201001", "zm123456"));
        // The server offers version 2. The test dismisses that offer with "忽略" before the login
        // goes on.
        server.setLatestVersion(2, "2.0", false);
        // With storage already granted, the start does not stop to ask for it.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // Runs main-looper tasks posted up to 4 s ahead, so the start's delayed steps happen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && findByText(latestDialog(), "忽略") != null);
        clickText(latestDialog(), "忽略");
        // The login runs in the background, so the test waits for the next screen to be started.
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(PortalActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13835201001", MyApplication.getInstance().getCurrentUser().getUser_phone());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndRefusingCloses() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With no agreement stored, the first dialog is the agreement, and its message holds the
        // links.
        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).getMessageView();
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The links are expected in message order: the agreement first, then privacy.
        String[] pages = {"agreement_cn.html", "privacy_cn.html"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(message);
            Intent web = shadowOf(start).getNextStartedActivity();
            assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("__url__").endsWith(pages[i]));
        }
        clickText(latestDialog(), "暂不使用");
        // Refusing the agreement finishes the start screen.
        assertTrue(start.isFinishing());
    }
}
