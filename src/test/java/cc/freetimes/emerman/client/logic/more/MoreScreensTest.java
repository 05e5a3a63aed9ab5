package cc.freetimes.emerman.client.logic.more;

import static cc.freetimes.emerman.client.logic.home.HomeScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import cc.freetimes.emerman.client.*;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginHelper;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import com.selsatec.android.widget.CustomeTitleBar;
import com.selsatec.framework.dto.DataFromServer;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestBase {

    /** The user as the server has it, or null when the phone and password do not log in. */
    static UserElementEntity serverUser(Activity a, String phone, String psw) {
        DataFromServer reply = EmergencyRemote.login(LoginHelper.buildLoginInfo(a, phone, psw));
        return reply.isSuccess() ? EmergencyRemote.parseUserInfo((String) reply.getReturnValue()) : null;
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The toast is reset first, so a toast from an earlier step is not taken as this action's. The
     * wait covers toasts that follow background work.
     */
    public static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsTabUserVersionAboutLoginLogout() {
        ActivityController<MoreActivity> tab = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = tab.get();
        // When logged out, the user row reads "未登录" and the exit button offers "登录".
        assertEquals("未登录", text(more, R.id.main_more_settings_currentUserInfoView));
        assertEquals("登录", text(more, R.id.main_more_settings_exitSystemBtn));
        // When logged out, both the user row and the exit button lead to the login screen.
        assertEquals("LoginActivity LoginActivity AboutActivity", screen(click(more, R.id.main_more_settings_currentUserBtn)) + " "
                + screen(click(more, R.id.main_more_settings_exitSystemBtn)) + " " + screen(click(more, R.id.main_more_settings_aboutBtn)));
        // The version row reads name(code).
        assertEquals(AppVersions.getVersionName() + "(" + AppVersions.getVersionCode() + ")", text(more, R.id.main_more_settings_currentVersionInfoView));
        // One version code above the app's makes the check offer an update, which "忽略" dismisses.
        server.setLatestVersion(AppVersions.getVersionCode() + 1, "9.9", false);
        click(more, R.id.main_more_settings_currentVersionBtn);
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && findByText(dialog(), "忽略") != null);
        clickText(dialog(), "忽略");

        loginWithLists("13835201001", "zm123456");
        // Pausing and resuming makes the tab show the user who has just logged in.
        tab.pause().resume();
        assertEquals("张明 13835201001 退出登录", text(more, R.id.main_more_settings_currentUserInfoView) + " "
                + text(more, R.id.main_more_settings_kchatIdView) + " " + text(more, R.id.main_more_settings_exitSystemBtn));
        assertEquals("UserActivity", screen(click(more, R.id.main_more_settings_currentUserBtn)));
        // With no avatar image, tapping the avatar only shows a toast.
        assertEquals("头像图片不存在", toastAfter(() -> more.findViewById(R.id.main_more_settings_avatarView).performClick()));
        click(more, R.id.main_more_settings_exitSystemBtn);
        clickText(dialog(), "确定");
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() == null);
        assertEquals("LoginActivity", screen(shadowOf(more).getNextStartedActivity()));
        // Logging out turns off the saved auto-login.
        assertFalse(DeviceUtil.loadLoginInfo(more).isAutoLogin());
    }

    @Test
    public void profileNameSexCountsAndDeleteAccount() {
        loginWithLists("13835201001", "zm123456");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The row reads "0 1": no workers and one goods entry under this phone.
        assertEquals("0 1", text(user, R.id.user_info_my_worker_count_TV) + " " + text(user, R.id.user_info_my_goods_count_TV));
        assertEquals("JoinActivity JoinActivity", screen(click(user, R.id.user_info_my_goods_btn)) + " " + screen(click(user, R.id.user_info_my_worker_btn)));
        click(user, R.id.user_info_name_Btn);
        type(R.id.user_info_update_user_nicknameView, "明明");  // his nickname
        assertEquals("修改成功", toastAfter(() -> clickText(dialog(), "保存")));
        click(user, R.id.user_info_sexBtn);
        ((RadioButton) dialog().findViewById(R.id.user_info_update_gender_female)).setChecked(true);
        assertEquals("修改成功", toastAfter(() -> clickText(dialog(), "保存")));
        assertEquals("明明 女", text(user, R.id.user_info_name_TV) + " " + text(user, R.id.user_info_sex_TV));
        UserElementEntity stored = serverUser(user, "13835201001", "zm123456");
        // Choosing female is stored on the server as sex 0.
        assertEquals("明明 0", stored.getUser_name() + " " + stored.getUser_sex());

        click(user, R.id.user_info_del_my_account_btn);
        type(R.id.user_info_del_my_account_psw, "wrong123");
        // Each attempt reopens the dialog before typing.
        assertEquals("原密码错误", toastAfter(() -> clickText(dialog(), "是")));
        click(user, R.id.user_info_del_my_account_btn);
        type(R.id.user_info_del_my_account_psw, "zm123456");
        // Deleting the account answers with the same "修改成功" toast.
        assertEquals("修改成功", toastAfter(() -> clickText(dialog(), "是")));
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() == null);
        assertEquals("LoginActivity", screen(shadowOf(user).getNextStartedActivity()));
        // After deletion, the old phone and password no longer log in.
        assertNull(serverUser(user, "13835201001", "zm123456"));
    }

    @Test
    public void passwordChecksThenWrongAndRightOldPassword() {
        loginWithLists("13835201002", "lf123456");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, R.id.user_info_update_psw_btn);
        // old, new and repeated password typed; the field with the error (0 old, 1 new, 2 repeat) and the error, or the toast
        String[] cases = {",,,0请输入原密码", "lf123456,,,1请输入新密码", "lf123456,abc,,2请再次输入新密码", "lf123456,abc,abd,2两次输入的新密码不一致",
                "lf123456,abc,abc,1新密码不能少于6位", "lf123456,lf123456,lf123456,1新密码不能与原密码相同", "xx123456,lfnew789,lfnew789,原密码错误",
                "lf123456,lfnew789,lfnew789,修改成功"};
        int[] ids = {R.id.user_info_update_user_psw_old_psw, R.id.user_info_update_user_psw_new_psw, R.id.user_info_update_user_psw_repeat_new_psw};
        for (String c : cases) {
            // The limit -1 keeps empty fields, so every case splits into four parts: three
            // passwords and the expected result.
            String[] typed = c.split(",", -1);
            // A field error leaves the dialog open, so it is reopened only when the previous case
            // closed it.
            if (!ShadowDialog.getLatestDialog().isShowing()) {
                click(user, R.id.user_info_update_psw_btn);
            }
            for (int i = 0; i < 3; i++) {
                type(ids[i], typed[i]);
            }
            // A leading digit picks the field whose error is expected. For example,
            // "lf123456,abc,,2请再次输入新密码" expects "请再次输入新密码" on field 2, the repeat. Otherwise the
            // whole text is the expected toast.
            if (Character.isDigit(typed[3].charAt(0))) {
                clickText(dialog(), "保存");
                assertEquals(typed[3].substring(1), ((EditText) dialog().findViewById(ids[typed[3].charAt(0) - '0'])).getError().toString());
            } else {
                assertEquals(typed[3], toastAfter(() -> clickText(dialog(), "保存")));
            }
        }
        // Once changed, the old password no longer logs in.
        assertNull(serverUser(user, "13835201002", "lf123456"));
        assertEquals("1002", serverUser(user, "13835201002", "lfnew789").getUser_uid());
    }

    @Test
    public void aboutPagesByLanguageMailAndShare() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String clauses = about.getString(R.string.server_base_url) + "/safelq/clause/";
        assertEquals(clauses + "agreement.html", ActivityNavigator.getWebExtras(click(about, R.id.main_about_terms_conditions)).get(0));
        // The locale is set to China so the _cn privacy page is chosen. It is restored in finally
        // so later tests keep the default.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals("[" + clauses + "privacy_cn.html, 隐私政策, true]", ActivityNavigator.getWebExtras(click(about, R.id.main_about_privacy_policy)).toString());
        } finally {
            Locale.setDefault(locale);
        }
        // Sharing starts a chooser. The ACTION_SEND intent is inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) click(about, R.id.main_about_tumblr).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        SendMailActivity mail = Robolectric.buildActivity(SendMailActivity.class, click(about, R.id.main_about_mail)).setup().get();
        assertEquals("意见反馈", mail.getTitle().toString());
        // Sending with empty content puts an error on the content field.
        mail.findViewById(R.id.send_mail_send).performClick();
        assertEquals("内容不可为空", ((EditText) mail.findViewById(R.id.send_mail_content)).getError().toString());
        ((EditText) mail.findViewById(R.id.send_mail_subject)).setText("地图");
        ((EditText) mail.findViewById(R.id.send_mail_content)).setText("希望增加离线地图");
        Intent send = click(mail, R.id.send_mail_send).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes through a chooser around an ACTION_SENDTO "mailto:" intent with no
        // address, carrying the subject and text.
        assertEquals(Intent.ACTION_SENDTO + " mailto: 地图 希望增加离线地图", send.getAction() + " " + send.getDataString() + " "
                + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // The mail screen finishes once the mail is handed off.
        assertTrue(mail.isFinishing());
    }

    @Test
    public void webPageMorePopupAndBack() {
        // A plain Activity serves only as the context for building the web intent.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        String url = app.getString(R.string.server_base_url) + "/safelq/clause/privacy_cn.html";
        CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, ActivityNavigator.createWebIntent(app, url, "隐私政策", false)).setup().get();
        assertEquals("隐私政策", web.getTitle().toString());
        WebView page = web.findViewById(R.id.common_web_view2_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        View more = ((CustomeTitleBar) web.findViewById(R.id.common_web_view_activity_titleBar)).getRightGeneralButton();
        more.performClick();
        clickText(popup(), "重新加载");
        assertEquals(1, shadowOf(page).getReloadInvocations());
        more.performClick();
        assertEquals("链接已复制", toastAfter(() -> clickText(popup(), "复制链接")));
        assertEquals(url, web.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        more.performClick();
        clickText(popup(), "在浏览器中打开");
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, browser.getAction() + " " + browser.getDataString());
        // Back goes back in the page history while it can; otherwise it finishes the screen.
        shadowOf(page).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // With the last argument true, the popup leaves out "复制链接" and "在浏览器中打开".
        web = Robolectric.buildActivity(CommonWebActivity2.class, ActivityNavigator.createWebIntent(app, url, "隐私政策", true)).setup().get();
        ((CustomeTitleBar) web.findViewById(R.id.common_web_view_activity_titleBar)).getRightGeneralButton().performClick();
        assertNull(findByText(popup(), "复制链接"));
        assertNull(findByText(popup(), "在浏览器中打开"));
    }
}
