package cc.freetimes.emerman.client.logic.emer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginHelper;
import cc.freetimes.emerman.client.logic.location.GetLocationActivity;
import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.client.logic.location.ViewLocationActivity;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The event jobs J10-J14, run as a user runs them, against the replacement server. */
public class EmerJobsTest extends AppTestBase {
    /**
     * The title bar's right button opens the edit screen from the detail screen.
     */
    static final int EDIT = R.id.widget_title_right_generalBtn;

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Consumes the started intent. It returns null when the click starts nothing, which some
     * checks rely on.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Activity login(String account, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared first, so the wait below sees the new user and not the one left by an earlier
        // login.
        MyApplication.getInstance().setCurrentUser(null);
        // Logs in without the login screen; only the current user matters to these tests.
        new LoginHelper.LoginTask(host, LoginHelper.buildLoginInfo(host, account, password), null).execute();
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() != null);
        return host;
    }

    static Activity list(int forWhat) {
        return start(EmerListActivity.class, new Intent(RuntimeEnvironment.getApplication(), EmerListActivity.class).putExtra("__for_what__", forWhat));
    }

    /**
     * Reads the server directly, bypassing the client cache. It returns null when no event has
     * that id.
     */
    static EmergencyEntity onServer(String id) {
        for (EmergencyEntity e : EmergencyRemote.parseEmergencyList((String) EmergencyRemote.queryEmergencies().getReturnValue()))
            if (e.getId().equals(id)) return e;
        return null;
    }

    /** Each row as "title|status badge". */
    static List<String> rows(Activity list) {
        ListView lv = list.findViewById(R.id.emer_list_LV);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.article_item_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.article_item_badge_after)).getText());
        }
        return rows;
    }

    /** Taps the row of this title; returns the detail screen it opens. */
    static ActivityController<EmerInfoActivity> openRow(Activity list, String title) {
        ListView lv = list.findViewById(R.id.emer_list_LV);
        // The title must be the full "title|badge" row string.
        lv.getAdapter().getView(rows(list).indexOf(title), null, lv).performClick();
        return Robolectric.buildActivity(EmerInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    static void submit(EmerEditActivity edit) {
        edit.findViewById(R.id.report_emer_form_submit_Btn).performClick();
        // A failed save never finishes the screen, so it ends in a timeout.
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    // J10 (and the 求救 tab's report): title required, place from the location, then picked on the map; stored; my reports show it.
    @Test
    public void reportEvent() throws Exception {
        // Location permissions let the screen fill the address from the current location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login("13835201002", "lf123456");
        EmerReportGuideActivity guide = start(EmerReportGuideActivity.class, null);
        Intent editIntent = click(guide, R.id.goto_report_Btn);
        ActivityController<EmerEditActivity> editCtl = Robolectric.buildActivity(EmerEditActivity.class, editIntent).setup();
        EmerEditActivity edit = editCtl.get();
        // Waits for the location to fill the address, so the title check below runs first.
        waitUntil(() -> !text(edit, R.id.report_emer_form_addr_ET).isEmpty());
        // An empty title sets an error and does not save.
        edit.findViewById(R.id.report_emer_form_submit_Btn).performClick();
        assertEquals("请输入标题", ((EditText) edit.findViewById(R.id.report_emer_form_title_ET)).getError());
        ((EditText) edit.findViewById(R.id.report_emer_form_title_ET)).setText("落水河乡桥面裂缝");
        // Spinner position 2 is stored as type "2".
        select(edit, R.id.report_emer_form_type_spinner, 2);

        Intent pickIntent = click(edit, R.id.report_emer_form_goto_map_IV);
        GetLocationActivity pick = start(GetLocationActivity.class, pickIntent);
        View ok = pick.findViewById(R.id.widget_title_right_generalBtn);
        // OK is enabled only once a place is resolved.
        waitUntil(ok::isEnabled);
        ok.performClick();
        Intent picked = shadowOf(pick).getResultIntent();
        String place = ((LocationMeta) picked.getSerializableExtra("selected_location")).getLocationTitle();
        // Pause, result, resume: the order a real return from the map screen follows.
        editCtl.pause();
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        editCtl.resume();
        assertEquals(place, text(edit, R.id.report_emer_form_addr_ET));
        submit(edit); // with what was typed before the map
        String id = shadowOf(edit).getResultIntent().getStringExtra("emergency_id");
        EmergencyEntity stored = onServer(id);
        // A new report is stored with status "0", and the reporter is the logged-in user.
        assertEquals(asList("落水河乡桥面裂缝", "0", "2", "李芳", place), asList(stored.getTitle(), stored.getStatus(), stored.getType(),
                stored.getReporter(), LocationMeta.fromJSON(stored.getHappen_location()).getLocationTitle()));
        assertNotNull(MyApplication.getInstance().getEmergencyCache().findById(id));

        // Handing the edit result to the guide makes it start the list of my reports.
        shadowOf(guide).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Activity mine = start(EmerListActivity.class, shadowOf(guide).getNextStartedActivity());
        // The new report lists first, before the earlier pending one.
        assertEquals(asList("落水河乡桥面裂缝|待确认", "落水河乡学校多名学生腹泻|待确认"), rows(mine));
    }

    // J11: the reporter edits a pending report; an admin finds it among the pending and reviews status and level.
    @Test
    public void editAndReviewEvent() throws Exception {
        login("13835201001", "zm123456");
        EmerInfoActivity info = openRow(list(2), "上寨镇南山村山体落石|待确认").get();
        EmerEditActivity edit = start(EmerEditActivity.class, click(info, EDIT));
        assertEquals("应急报警", edit.getTitle().toString());
        // The reporter cannot change the status.
        assertFalse(edit.findViewById(R.id.report_emer_form_status_spinner).isEnabled());
        assertEquals("南山村村道", text(edit, R.id.report_emer_form_addr_ET));
        ((EditText) edit.findViewById(R.id.report_emer_form_title_ET)).setText("南山村落石阻断道路");
        submit(edit);
        // The reporter's edit keeps the status "0".
        assertEquals(asList("南山村落石阻断道路", "0"), asList(onServer("e1002").getTitle(), onServer("e1002").getStatus()));

        // This account reviews events.
        login("13835203001", "yj123456");
        Activity pending = list(1);
        assertEquals(asList("落水河乡学校多名学生腹泻|待确认", "南山村落石阻断道路|待确认"), rows(pending));
        ActivityController<EmerInfoActivity> infoCtl = openRow(pending, "南山村落石阻断道路|待确认");
        info = infoCtl.get();
        // The reviewer sees the reporter's phone on the detail screen.
        assertNotNull(findByText(info.findViewById(R.id.emer_info_phone_LL), "13835201001"));
        edit = start(EmerEditActivity.class, click(info, EDIT));
        // Same screen, with a different title for the reviewer.
        assertEquals("审核事件", edit.getTitle().toString());
        // Status position 3 is stored as "2", so positions are not the stored values.
        select(edit, R.id.report_emer_form_status_spinner, 3);
        select(edit, R.id.report_emer_form_level_spinner, 2);
        submit(edit);
        EmergencyEntity stored = onServer("e1002");
        // Reviewing leaves the reporter unchanged.
        assertEquals(asList("2", "2", "张明"), asList(stored.getStatus(), stored.getLevel(), stored.getReporter()));
        // Pausing and resuming makes the detail screen show the reviewed event.
        infoCtl.pause().resume();
        // Stage 2's heading shows the rescue time the review set.
        assertEquals(stored.getRescue_time(), text(info, R.id.emer_info_s2_head_TV));
        assertEquals("重大", text(info, R.id.emer_info_emer_level_TV));
    }

    // J12: handled events for a user; a user with no reports sees the empty page (pending: J11, mine: J10).
    @Test
    public void eventLists() throws Exception {
        login("13835201002", "lf123456");
        assertEquals(asList("唐河东河南段水位上涨|发生中", "国道108线货车侧翻|救援中", "白崖台乡林地火情|善后中",
                "武灵镇集市人员拥挤|已结束", "石家田乡停电抢修|已结束"), rows(list(1)));
        login("13835202002", "sz123456");
        Activity none = list(2);
        // isShown also checks the ancestors.
        assertTrue(none.findViewById(R.id.emer_list_no_data_LL).isShown());
        assertFalse(none.findViewById(R.id.emer_list_LV).isShown());
    }

    // J13: the four stages with their times; the map link opens the rescue map at the event.
    @Test
    public void eventDetail() throws Exception {
        login("13835201002", "lf123456");
        EmerInfoActivity info = openRow(list(1), "武灵镇集市人员拥挤|已结束").get();
        assertEquals(asList("2025-05-18 09:10:00", "2025-05-18 09:20:00", "2025-05-18 10:30:00", "2025-05-18 12:00:00", "社会安全", "一般", "人民路集市"),
                asList(text(info, R.id.emer_info_s1_head_TV), text(info, R.id.emer_info_s2_head_TV), text(info, R.id.emer_info_s3_head_TV),
                        text(info, R.id.emer_info_s4_head_TV), text(info, R.id.emer_info_emer_type_TV),
                        text(info, R.id.emer_info_emer_level_TV), text(info, R.id.emer_info_emer_addr_TV)));
        assertTrue(info.findViewById(R.id.emer_info_s4_LL).isShown());
        // This user sees neither the phone nor the edit button.
        assertFalse(info.findViewById(R.id.emer_info_phone_LL).isShown());
        assertFalse(info.findViewById(EDIT).isShown());
        Intent map = click(info, R.id.emer_info_addr_map_link_IV);
        // Compared to within 1e-9.
        assertEquals(114.2368, ((LocationMeta) map.getSerializableExtra("__locationMeta__")).getLongitude(), 1e-9);
        assertEquals("应急救援图", start(ViewLocationActivity.class, map).getTitle().toString());
    }

    // J14: the 求救 tab's phones popup, login gate and my reports; the rescue centre's buttons by user type.
    @Test
    public void helpTabAndRescueCentre() throws Exception {
        // No user is logged in yet.
        EmerReportGuideActivity guide = start(EmerReportGuideActivity.class, null);
        guide.findViewById(R.id.goto_phones_Btn).performClick();
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choice_popup_LL);
        assertEquals(8, items.getChildCount());
        // The fourth entry dials 12119.
        items.getChildAt(3).performClick();
        assertEquals("tel:12119", shadowOf(guide).getNextStartedActivity().getDataString());
        // Without a login, the history button leads to the login screen.
        assertTrue(click(guide, R.id.goto_history_reports_Btn).getComponent().getClassName().endsWith(".LoginActivity"));
        RescueCenterActivity centre = start(RescueCenterActivity.class, null);
        // Null means nothing started; a notice shows instead.
        assertNull(click(centre, R.id.goto_emers_Btn));
        assertNotNull(findByText(centre.getWindow().getDecorView(), "请登录后查看"));

        login("13835201002", "lf123456");
        // With a login, the history list opens with __for_what__ 2.
        assertEquals(2, click(guide, R.id.goto_history_reports_Btn).getIntExtra("__for_what__", 0));
        centre = start(RescueCenterActivity.class, null);
        assertEquals(1, click(centre, R.id.goto_emers_Btn).getIntExtra("__for_what__", 0));
        assertTrue(click(centre, R.id.goto_rescue_map_Btn).getComponent().getClassName().endsWith(".ViewLocationActivity"));
        assertEquals(2, click(centre, R.id.goto_emer_plan_Btn).getIntExtra("__for_type__", 0));
        // This user cannot open the workers list.
        assertNull(click(centre, R.id.goto_workers_list_Btn));
        assertNotNull(findByText(centre.getWindow().getDecorView(), "限管理员使用"));

        // This account may open the workers and goods lists.
        login("13835202001", "wl123456");
        centre = start(RescueCenterActivity.class, null);
        assertTrue(click(centre, R.id.goto_workers_list_Btn).getComponent().getClassName().endsWith(".WorkersListActivity"));
        assertTrue(click(centre, R.id.goto_goods_list_Btn).getComponent().getClassName().endsWith(".GoodsListActivity"));
        String url = click(centre, R.id.goto_rescue_process_Btn).getStringExtra("__url__");
        // The replacement server must answer the page with HTTP 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }
}
