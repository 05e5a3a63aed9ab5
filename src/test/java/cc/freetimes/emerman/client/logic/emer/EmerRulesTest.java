package cc.freetimes.emerman.client.logic.emer;

import static cc.freetimes.emerman.client.logic.emer.EmerJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.cache.EmergencyService;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The detail screen's stage rules, and who may edit or review an event. */
public class EmerRulesTest extends AppTestBase {
    /**
     * Set by loginAndLoad, and detail builds its intent from it, so a test must log in before it
     * opens a detail screen.
     */
    Activity host;

    /** Logs in and loads the events as the list screen does. */
    EmergencyService loginAndLoad(String account, String password) {
        host = login(account, password);
        // Events added to this cache later (x1, x2, x3, x9) open by id in detail, so the detail
        // screen finds its event here.
        MyApplication.getInstance().getEmergencyCache().getEmergencies(host, true);
        return MyApplication.getInstance().getEmergencyCache();
    }

    ActivityController<EmerInfoActivity> detail(String id) {
        return Robolectric.buildActivity(EmerInfoActivity.class, new Intent(host, EmerInfoActivity.class).putExtra("__emer_id__", id)).setup();
    }

    /**
     * The numbers of the visible stage blocks in order, e.g. "134" when blocks 1, 3 and 4 show; ""
     * when none show.
     */
    static String stages(ActivityController<EmerInfoActivity> info) {
        String s = "";
        int[] ids = {R.id.emer_info_s1_LL, R.id.emer_info_s2_LL, R.id.emer_info_s3_LL, R.id.emer_info_s4_LL};
        for (int i = 0; i < 4; i++) s += info.get().findViewById(ids[i]).getVisibility() == View.VISIBLE ? i + 1 : "";
        return s;
    }

    /** An event from lenient JSON, with what every event has. */
    static EmergencyEntity event(String json) {
        // The given fields come after the base fields, so json must not start with a comma. Gson
        // reads the unquoted keys and values here leniently.
        return new com.google.gson.Gson().fromJson("{type:1,level:1,report_time:'2025-06-01 08:00:00',reporter_phone:''," + json + "}", EmergencyEntity.class);
    }

    static boolean editable(Activity a) {
        // The single | evaluates both lookups, so a missing spinner fails the test even when the
        // other is enabled.
        return a.findViewById(R.id.report_emer_form_status_spinner).isEnabled() | a.findViewById(R.id.report_emer_form_level_spinner).isEnabled();
    }

    @Test
    public void stagesFollowStatusAndTimes() {
        EmergencyService events = loginAndLoad("13835203001", "yj123456");
        assertEquals("1", stages(detail("e1004")));
        assertEquals("12", stages(detail("e1005")));
        assertEquals("123", stages(detail("e1006")));
        assertEquals("1234", stages(detail("e1008")));
        // A stage shows only with its own time; a status that is no number shows no later stage.
        events.add(event("id:x1,status:4,s3_time:'2025-06-01 09:00',complete_time:'2025-06-01 10:00',happen_location:石家田乡村口"));
        events.add(event("id:x2,status:'?',rescue_time:'2025-06-01 09:00'"));
        ActivityController<EmerInfoActivity> info = detail("x1");
        assertEquals("134", stages(info));
        assertEquals("1", stages(detail("x2")));
        // Level 1 shows as 特别重大.
        assertEquals("特别重大", text(info.get(), R.id.emer_info_emer_level_TV));
        // A place that is no location shows as text, and its map link only warns.
        assertEquals("石家田乡村口", text(info.get(), R.id.emer_info_emer_addr_TV));
        assertNull(click(info.get(), R.id.emer_info_addr_map_link_IV));
        assertEquals("位置数据无效", ShadowToast.getTextOfLatestToast());

        // A review that sets the status back hides the stages when the open detail shows again.
        info = detail("e1006");
        EmerEditActivity edit = start(EmerEditActivity.class, click(info.get(), EDIT));
        select(edit, R.id.report_emer_form_status_spinner, 0);
        submit(edit);
        // Only the pause and resume refreshes the open detail; without it the stages would stay at
        // "123".
        info.pause().resume();
        assertEquals("-1", onServer("e1006").getStatus());
        assertEquals("1", stages(info));
    }

    @Test
    public void whoMayEditAndReview() {
        // A town admin (type 1) reviews nothing: another's report shows no phone, no edit; his own
        // report past 待确认 shows the phone only.
        loginAndLoad("13835202001", "wl123456");
        EmerInfoActivity info = detail("e1003").get();
        assertFalse(info.findViewById(R.id.emer_info_phone_LL).isShown() || info.findViewById(EDIT).isShown());
        info = detail("e1005").get();
        assertTrue(info.findViewById(R.id.emer_info_phone_LL).isShown());
        assertFalse(info.findViewById(EDIT).isShown());
        EmergencyEntity noPhone = event("id:x3,status:0");
        // This overrides the empty phone that event() gives every event.
        noPhone.setReporter_phone(null);
        MyApplication.getInstance().getEmergencyCache().add(noPhone);
        assertFalse(detail("x3").get().findViewById(R.id.emer_info_phone_LL).isShown());


        // A county admin (type 2) reviews any event, whatever its status; his own new report is a plain report.
        EmergencyService events = loginAndLoad("13835203001", "yj123456");
        info = detail("e1007").get();
        assertTrue(info.findViewById(R.id.emer_info_phone_LL).isShown());
        EmerEditActivity edit = start(EmerEditActivity.class, click(info, EDIT));
        assertEquals("审核事件", edit.getTitle().toString());
        assertTrue(editable(edit));
        edit = start(EmerEditActivity.class, ActivityNavigator.createEmerEditIntent(host, null, true));
        assertEquals("应急报警", edit.getTitle().toString());
        assertFalse(editable(edit));

        // A review the server refuses keeps the form open for another try, and the cache unchanged.
        events.add(event("id:x9,status:0,title:x9,happen_location:'{\"locationTitle\":\"南山村\"}'"));
        edit = start(EmerEditActivity.class, ActivityNavigator.createEmerEditIntent(host, "x9", false));
        select(edit, R.id.report_emer_form_status_spinner, 2);
        edit.findViewById(R.id.report_emer_form_submit_Btn).performClick();
        // The refusal is seen only as a toast, so the test polls for it before checking that the
        // form stayed open.
        waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertTrue(edit.findViewById(R.id.report_emer_form_submit_Btn).isEnabled());
        // Still "0": a refused review must not write status 2 into the cache.
        assertEquals("0", events.findById("x9").getStatus());
    }
}
