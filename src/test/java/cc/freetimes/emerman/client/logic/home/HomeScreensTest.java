package cc.freetimes.emerman.client.logic.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import cc.freetimes.emerman.client.*;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.tasks.AppVersions;
import com.selsatec.android.widget.CustomeTitleBar;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends AppTestBase {

    /** Clicks the view; the intent it started, or null. */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Consumes the started intent; null when the click started no screen, e.g. when it opened
        // a popup.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The started screen's class name and its list type, e.g. "ArticleListActivity2". */
    public static String screen(Intent intent) {
        // __for_what__ wins over __for_type__; neither set gives 0, and no number is appended.
        int type = intent.getIntExtra("__for_what__", intent.getIntExtra("__for_type__", 0));
        // Drops the package: "...logic.emer.EmerListActivity" with type 1 gives
        // "EmerListActivity1".
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + (type > 0 ? type : "");
    }

    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static Intent choose(Activity activity, int index) {
        ((ViewGroup) popup().findViewById(R.id.choice_popup_LL)).getChildAt(index).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void home2TilesPopupsAndLogin() {
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        int[] tiles = {R.id.home_goto_report_emer_LL, R.id.home_goto_join_LL, R.id.home_goto_workers_map_LL, R.id.home_goto_goods_map_LL,
                R.id.home_goto_resource_map_RL, R.id.home_goto_emers_RL, R.id.home_goto_alarms_RL, R.id.home_goto_news_RL, R.id.home_goto_study_RL};
        StringBuilder screens = new StringBuilder();
        for (int tile : tiles) {
            screens.append(screen(click(home, tile))).append(' ');
        }
        // Logged out, the report and join tiles both lead to the login screen.
        assertEquals("LoginActivity LoginActivity WorkersMapActivity GoodsMapActivity ViewLocationActivity EmerListActivity1 "
                + "ArticleListActivity1 ArticleListActivity2 ArticleListActivity3 ", screens.toString());
        // null here means a choice popup opened; choose then picks from it.
        assertNull(click(home, R.id.home_goto_rescue_contacts_RL));
        assertNull(click(home, R.id.home_goto_rescue_phones_RL));
        assertEquals("tel:0352-8651119", choose(home, 2).getDataString());
        assertNull(click(home, R.id.home_goto_links_RL));
        assertTrue(choose(home, 1).getExtras().toString().contains("__url__=http://yjj.dt.gov.cn,"));

        loginWithLists("13835201001", "zm123456");
        assertNull(click(home, R.id.home_goto_rescue_contacts_RL));
        assertEquals("JoinActivity", screen(click(home, R.id.home_goto_join_LL)));
        // Logged out before logging in as the next user.
        MyApplication.getInstance().setCurrentUser(null);
        loginWithLists("13835202001", "wl123456");
        // This user opens rescue contacts directly, where the previous one started nothing.
        assertEquals("RescueContactsActivity", screen(click(home, R.id.home_goto_rescue_contacts_RL)));
        Intent report = click(home, R.id.home_goto_report_emer_LL);
        assertEquals("EmerEditActivity", screen(report));
        // A report that returns RESULT_OK goes on to the list of own reports.
        shadowOf(home).receiveResult(report, Activity.RESULT_OK, new Intent());
        assertEquals("EmerListActivity2", screen(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void homeOrphanTilesListsAndLinks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView emergencies = home.findViewById(R.id.home_emergencies_listView);
        ListView study = home.findViewById(R.id.home_study_listView);
        // Both lists fill later than setup; rows exist only after the wait.
        waitUntil(() -> emergencies.getCount() > 0 && study.getCount() > 0);
        assertEquals("LoginActivity", screen(click(home, R.id.home_baojingLL)));
        assertEquals("GoodsMapActivity", screen(click(home, R.id.home_wuziLL)));
        assertTrue(click(home, R.id.home_link_cnyjb).getExtras().toString().contains("https://www.mem.gov.cn"));
        clickText(home.getWindow().getDecorView(), "应急救援电话");
        assertEquals("RescuePhoneListActivity", screen(shadowOf(home).getNextStartedActivity()));
        // Clicks the row view's own listener, not the list's item click.
        emergencies.getAdapter().getView(0, null, emergencies).performClick();
        assertEquals("EmerListActivity1", screen(shadowOf(home).getNextStartedActivity()));
        study.getAdapter().getView(0, null, study).performClick();
        assertEquals("ArticleListActivity3", screen(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void home3MenuTilesAndBadge() {
        loginWithLists("13835201001", "zm123456");
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        assertEquals("6", ((TextView) home.findViewById(R.id.home_goto_alarms_flagNumView)).getText().toString());
        assertEquals("HelpPhonesActivity", screen(click(home, R.id.home_goto_rescue_phones_RL)));
        assertEquals("RescueCenterActivity", screen(click(home, R.id.home_goto_emers_RL)));
        View menu = ((CustomeTitleBar) home.findViewById(R.id.main_home3_title_bar)).getRightGeneralButton();
        String[] items = {"个人中心\n(张明)", "UserActivity", "关于我们", "AboutActivity"};
        // items holds pairs of menu text and expected screen, hence the step of 2.
        for (int i = 0; i < 4; i += 2) {
            menu.performClick();
            clickText(popup(), items[i]);
            assertEquals(items[i + 1], screen(shadowOf(home).getNextStartedActivity()));
        }
        menu.performClick();
        // The menu text is built from the version name and code, so any change to that format
        // breaks the lookup.
        clickText(popup(), "版本:" + AppVersions.getVersionName() + "(" + AppVersions.getVersionCode() + ")");
        waitUntil(() -> findByText(dialog(), "当前已是最新版本") != null);
        clickText(dialog(), "确定");
        menu.performClick();
        clickText(popup(), "退出登录");
        clickText(dialog(), "确定");
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() == null);
        assertEquals("LoginActivity", screen(shadowOf(home).getNextStartedActivity()));
        menu.performClick();
        clickText(popup(), items[0]);
        // After logout, the personal centre leads to the login screen.
        assertEquals("LoginActivity", screen(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void unreadWarningsCountAndBadges() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven unread when nobody is logged in, five for this user.
        assertEquals(7, MyApplication.getInstance().getArticleCache().countUnread(app));
        loginWithLists("13835203001", "yj123456");
        assertEquals(5, MyApplication.getInstance().getArticleCache().countUnread(app));
        waitUntil(() -> launcherBadge() == 5);
        String page = app.getString(R.string.server_base_url) + "/safelq/admin/article-info.html?id=";
        // Reading as user 1001 leaves this user's count at 5, so read marks are kept per user.
        new URL(page + "a102&local_uid=1001").openStream().close();
        assertEquals(5, MyApplication.getInstance().getArticleCache().countUnread(app));
        for (String id : new String[] {"a102", "a104", "a105", "a106", "a107"}) {
            new URL(page + id + "&local_uid=3001").openStream().close();
        }
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        // With all five read the badge is INVISIBLE, not GONE, and the launcher count is 0.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_goto_alarms_flagNumView).getVisibility());
        assertEquals(0, launcherBadge());
    }

    static int launcherBadge() {
        // -1 when no badge broadcast was sent; the last broadcast wins.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }
}
