package cc.freetimes.emerman.client.logic.worker;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cc.freetimes.common.SortAndSearch.WaveSideBarView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkersTest extends AppTestBase {

    private ActivityController<WorkersListActivity> openList() {
        ActivityController<WorkersListActivity> c = Robolectric.buildActivity(WorkersListActivity.class).setup();
        ListView list = c.get().findViewById(R.id.workers_list_listView);
        waitUntil(() -> list.getAdapter().getCount() >= 8);
        return c;
    }

    /** J15: a town administrator sees the workers in pinyin order, other towns' names masked; map and + menu. */
    @Test
    public void workersListInPinyinOrderWithMaskedNamesMapAndAddMenu() throws Exception {
        login("13835202001", "wl123456"); // 王建国, type 1, 武灵镇
        WorkersListActivity a = openList().get();
        ListView list = a.findViewById(R.id.workers_list_listView);
        assertEquals("冯* 韩* 何* 李* 吴敏 许* 郑* 周海", rows(list, R.id.worker_list_item_nameTV));
        screenshot(a, "workers_list");
        a.findViewById(R.id.widget_title_left_generalBtn).performClick();
        assertEquals(WorkersMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapPlusMenu(a.findViewById(R.id.workers_list_view_titleBar));
        WorkerInfoActivity form = follow(a, WorkerInfoActivity.class).get();
        assertEquals("保存", text(form.getWindow().getDecorView(), R.id.worker_info_bottom_btn_TV));
    }

    /** J16: add a worker (the phone must have 11 digits), edit one of the own town, only view another town's. */
    @Test
    public void workerFormAddsEditsAndViews() throws Exception {
        login("13835202001", "wl123456");
        ActivityController<WorkersListActivity> c = openList();
        WorkersListActivity a = c.get();
        tapPlusMenu(a.findViewById(R.id.workers_list_view_titleBar));
        c.pause();
        WorkerInfoActivity form = follow(a, WorkerInfoActivity.class).get();
        Spinner towns = form.findViewById(R.id.worker_info_town_spinner);
        assertEquals(16, towns.getCount());
        assertEquals("武灵镇", towns.getSelectedItem());
        type(form, R.id.worker_info_type_ET, "志愿人员");
        type(form, R.id.worker_info_name_ET, "孟凡");
        type(form, R.id.worker_info_usual_addr_ET, "东关村");
        type(form, R.id.worker_info_phone_ET, "1390000000");
        type(form, R.id.worker_info_format_addr_ET, "山西省大同市灵丘县武灵镇东关村");
        form.findViewById(R.id.worker_info_female_RB).performClick();
        TextView button = form.findViewById(R.id.worker_info_bottom_btn_TV);
        button.performClick();
        assertNotNull(((TextView) form.findViewById(R.id.worker_info_phone_ET)).getError());
        type(form, R.id.worker_info_phone_ET, "13900000001");
        screenshot(form, "worker_form_add");
        button.performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        SocialWorkerEntity added = serverWorkers().get(0);
        assertEquals("孟凡 武灵镇 0 1", added.getName() + " " + added.getTown() + " " + added.getSex() + " " + added.getStatus());
        assertEquals(added.getId(), MyApplication.getInstance().getWorkersProvider().findByPhone("13900000001").get(0).getId());
        c.resume();
        ListView list = a.findViewById(R.id.workers_list_listView);
        assertEquals("孟凡", text(list.getAdapter().getView(4, null, list), R.id.worker_list_item_nameTV));
        tapRow(list, 8); // 周海, 武灵镇
        WorkerInfoActivity own = follow(a, WorkerInfoActivity.class).get();
        TextView ownButton = own.findViewById(R.id.worker_info_bottom_btn_TV);
        assertEquals("周海 编辑", text(own.getWindow().getDecorView(), R.id.worker_info_name_ET) + " " + ownButton.getText());
        ownButton.performClick();
        type(own, R.id.worker_info_skill_ET, "高空救援");
        ownButton.performClick();
        waitUntil(() -> "编辑".contentEquals(ownButton.getText()));
        for (SocialWorkerEntity w : serverWorkers()) {
            if (w.getId().equals("w3001")) assertEquals("周海 高空救援", w.getName() + " " + w.getSkill());
        }

        tapRow(list, 7); // 郑磊, 上寨镇
        WorkerInfoActivity other = follow(a, WorkerInfoActivity.class).get();
        assertEquals("郑* 关闭", text(other.getWindow().getDecorView(), R.id.worker_info_name_ET) + " "
                + text(other.getWindow().getDecorView(), R.id.worker_info_bottom_btn_TV));
        other.findViewById(R.id.worker_info_bottom_btn_TV).performClick();
        assertTrue(other.isFinishing());
    }

    /** The search matches name, skill, sex, town and address in text or pinyin; it survives a return to the screen. */
    @Test
    public void searchByNameSkillSexTownOrAddress() {
        login("13835203001", "yj123456"); // 刘志刚, type 2: names in full
        ActivityController<WorkersListActivity> c = openList();
        WorkersListActivity a = c.get();
        ListView list = a.findViewById(R.id.workers_list_listView);
        String[][] cases = {{"周", "周海"}, {"ZhouHai", "周海"}, {"急救", "吴敏"}, {"jijiu", "吴敏"}, {"女", "冯雪 李芳 吴敏"},
                {"上寨", "郑磊"}, {"hongshileng", "何刚"}, {"振华街", "周海"}, {"", "冯雪 韩伟 何刚 李芳 吴敏 许亮 郑磊 周海"}};
        for (String[] q : cases) {
            type(a, R.id.main_search, q[0]);
            assertEquals(q[0], q[1], rows(list, R.id.worker_list_item_nameTV));
        }
        type(a, R.id.main_search, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.workers_list_view_noWorkerLL).getVisibility());
        type(a, R.id.main_search, "wumin");
        c.pause().resume();
        assertEquals("吴敏", rows(list, R.id.worker_list_item_nameTV));
    }

    /** A letter heads the first row of its group; the side bar jumps to a letter's first row and ignores letters without rows. */
    @Test
    public void sectionLettersHeadGroupsAndSideBarJumps() {
        login("13835203001", "yj123456");
        WorkersListActivity a = openList().get();
        ListView list = a.findViewById(R.id.workers_list_listView);
        StringBuilder heads = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View tag = list.getAdapter().getView(i, null, list).findViewById(R.id.sort_index_tag);
            heads.append(tag.getVisibility() == View.VISIBLE ? ((TextView) tag).getText() : "-");
        }
        assertEquals("FH-LWXZ-", heads.toString());
        WaveSideBarView bar = a.findViewById(R.id.side_view);
        touch(bar, 3, 7); // letters # F H L W X Z: L
        assertEquals(3, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
        touch(bar, 0, 7); // #: no row
        assertEquals(3, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
    }

    private static void touch(View bar, int index, int count) {
        float y = bar.getHeight() * (index + 0.5f) / count;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        waitUntil(() -> true);
    }
}
