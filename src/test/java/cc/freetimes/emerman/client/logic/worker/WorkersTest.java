package cc.freetimes.emerman.client.logic.worker;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.selsatec.android.ArrayListObservable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WorkersTest extends AppTestBase {

    private ListView list;

    private ActivityController<WorkersListActivity> openList(String account, String password) {
        loginWithLists(account, password);
        ActivityController<WorkersListActivity> c = Robolectric.buildActivity(WorkersListActivity.class).setup();
        list = c.get().findViewById(R.id.workers_list_listView);
        // The list loads after the screen starts; 8 rows are the seeded workers.
        waitUntil(() -> list.getAdapter().getCount() >= 8);
        return c;
    }

    /** J15: pinyin order, names of other towns masked for a town administrator; map button, + menu. */
    @Test
    public void workersList() {
        WorkersListActivity a = openList("13835202001", "wl123456").get(); // 王建国, type 1, 武灵镇
        // Pinyin order of the surname; workers of other towns keep only the surname and a star.
        assertEquals("冯* 韩* 何* 李* 吴敏 许* 郑* 周海", rows(list));
        a.findViewById(R.id.widget_title_left_generalBtn).performClick();
        assertEquals(WorkersMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapPlusMenu(a);
        assertEquals("保存", text(follow(a, WorkerInfoActivity.class).get(), R.id.worker_info_bottom_btn_TV));
    }

    /** J16: add (the phone needs 11 digits), edit a worker of the own town, only view another town's. */
    @Test
    public void workerForm() {
        ActivityController<WorkersListActivity> c = openList("13835202001", "wl123456");
        tapPlusMenu(c.get());
        // Paused so that the resume below makes the list show the added worker.
        c.pause();
        WorkerInfoActivity form = follow(c.get(), WorkerInfoActivity.class).get();
        Spinner towns = form.findViewById(R.id.worker_info_town_spinner);
        // 16 towns, with the officer's own town preselected.
        assertEquals("16 武灵镇", towns.getCount() + " " + towns.getSelectedItem());
        fill(form, R.id.worker_info_type_ET, "志愿人员", R.id.worker_info_name_ET, "孟凡",
                R.id.worker_info_usual_addr_ET, "东关村", R.id.worker_info_phone_ET, "1390000000",
                R.id.worker_info_format_addr_ET, "山西省大同市灵丘县武灵镇东关村");
        form.findViewById(R.id.worker_info_female_RB).performClick();
        clickText(form.getWindow().getDecorView(), "保存");
        assertNotNull(((TextView) form.findViewById(R.id.worker_info_phone_ET)).getError());
        type(form, R.id.worker_info_phone_ET, "13900000001");
        clickText(form.getWindow().getDecorView(), "保存");
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        SocialWorkerEntity added = serverWorkers().get(0);
        // Female is saved as sex 0, and the new worker gets status 1.
        assertEquals("孟凡 武灵镇 0 1", added.getName() + " " + added.getTown() + " " + added.getSex() + " " + added.getStatus());
        assertNotNull(MyApplication.getInstance().getWorkerCache().findById(added.getId()));
        c.resume();
        // 孟 sorts between 李 and 吴, so the new worker is row 4 and every later row moves down by
        // one.
        assertEquals("孟凡", text(list, 4, R.id.worker_list_item_nameTV));

        // After the insert 周海 is row 8 and 郑* row 7.
        tapRow(list, 8);
        WorkerInfoActivity own = follow(c.get(), WorkerInfoActivity.class).get();
        assertEquals("周海", text(own, R.id.worker_info_name_ET));
        clickText(own.getWindow().getDecorView(), "编辑");
        type(own, R.id.worker_info_skill_ET, "高空救援");
        clickText(own.getWindow().getDecorView(), "保存");
        waitUntil(() -> "编辑".equals(text(own, R.id.worker_info_bottom_btn_TV)));
        assertTrue(serverWorkers().stream().anyMatch(w -> w.getId().equals("w3001") && w.getSkill().equals("高空救援")));

        tapRow(list, 7);
        WorkerInfoActivity other = follow(c.get(), WorkerInfoActivity.class).get();
        // A worker of another town has a masked name and only a 关闭 button.
        assertEquals("郑* 关闭", text(other, R.id.worker_info_name_ET) + " " + text(other, R.id.worker_info_bottom_btn_TV));
        clickText(other.getWindow().getDecorView(), "关闭");
        assertTrue(other.isFinishing());
    }

    /** Search by name, skill, sex, town or address, in text or pinyin; an empty result keeps the list; the search stays on return. */
    @Test
    public void searchFilter() {
        ActivityController<WorkersListActivity> c = openList("13835203001", "yj123456"); // 刘志刚, type 2
        // A type 2 user sees full names; each pair is the query and the expected rows.
        String[][] cases = {{"周", "周海"}, {"ZhouHai", "周海"}, {"急救", "吴敏"}, {"jijiu", "吴敏"}, {"女", "冯雪 李芳 吴敏"},
                {"上寨", "郑磊"}, {"hongshileng", "何刚"}, {"振华街", "周海"}, {"xyz", ""}};
        for (String[] q : cases) {
            type(c.get(), R.id.main_search, q[0]);
            assertEquals(q[0], q[1], rows(list));
        }
        // A query with no rows leaves the list visible.
        assertEquals(View.VISIBLE, list.getVisibility());
        type(c.get(), R.id.main_search, "wumin");
        c.pause().resume();
        assertEquals("吴敏", rows(list));
        // After a pause and resume the query is kept with the cursor at its end, after the 5
        // letters of wumin.
        assertEquals(5, ((TextView) c.get().findViewById(R.id.main_search)).getSelectionStart());
        // a worker without sex is searched as well
        MyApplication.getInstance().getWorkerCache().getWorkers(c.get(), false).add(new Gson().fromJson("{id:w9,name:孟凡}", SocialWorkerEntity.class));
        type(c.get(), R.id.main_search, "孟");
        assertEquals("孟凡", rows(list));
    }

    /** A letter heads the first row of its group; the side bar jumps to the first row of a letter, not for a letter without rows. */
    @Test
    public void sectionLetters() {
        WorkersListActivity a = openList("13835203001", "yj123456").get();
        StringBuilder heads = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View tag = list.getAdapter().getView(i, null, list).findViewById(R.id.sort_index_tag);
            heads.append(tag.getVisibility() == View.VISIBLE ? ((TextView) tag).getText() : "-");
        }
        // One mark per row: the letter where a group starts, - where a row shares the letter of
        // the row above.
        assertEquals("FH-LWXZ-", heads.toString());
        View bar = a.findViewById(R.id.side_view);
        // The side bar has 7 letters: # F H L W X Z.
        for (int letter : new int[] {3, 0}) { // of # F H L W X Z: L, then #
            // The middle of the letter's slot; for a bar 700 high, L gives 700 * 3.5 / 7 = 350.
            float y = bar.getHeight() * (letter + 0.5f) / 7;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
            // L's first row is 3; # has no rows, so the selection stays at 3.
            assertEquals(3, list.getSelectedItemPosition());
        }
    }

    /** Each adapter shows the workers it was given, also when another one is made before it shows; no address shows empty. */
    @Test
    public void adaptersKeepTheirOwnWorkers() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayListObservable<SocialWorkerEntity> mine = new ArrayListObservable<>();
        mine.add(new Gson().fromJson("{name:周海,sex:'1'}", SocialWorkerEntity.class));
        WorkerListAdapter first = adapter(a, mine);
        // An adapter made later must not change the rows of the first one.
        adapter(a, new ArrayListObservable<>());
        assertEquals(1, first.getCount());
        assertEquals("", ((TextView) first.getView(0, null, null).findViewById(R.id.worker_list_item_addrTV)).getText().toString());
    }

    static WorkerListAdapter adapter(Activity a, ArrayListObservable<SocialWorkerEntity> workers) {
        // No location is needed, since every distance is -1; the callbacks do nothing.
        return new WorkerListAdapter(a, false, workers) {
            @Override
            protected float distanceTo(LatLng location) {
                return -1;
            }

            @Override
            protected void onDataChanged() {
            }

            @Override
            protected void onItemClick(SocialWorkerEntity worker) {
            }
        };
    }

    /** A worker missing from the cache is not saved. */
    @Test
    public void missingWorkerIsNotSaved() {
        loginWithLists("13835203001", "yj123456"); // 刘志刚, type 2
        int count = serverWorkers().size();
        // w9999 is a worker id the cache does not hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkerInfoActivity.class).putExtra("__worker_id__", "w9999");
        WorkerInfoActivity form = Robolectric.buildActivity(WorkerInfoActivity.class, intent).setup().get();
        clickText(form.getWindow().getDecorView(), "编辑");
        fill(form, R.id.worker_info_type_ET, "志愿人员", R.id.worker_info_name_ET, "孟凡", R.id.worker_info_usual_addr_ET, "东关村",
                R.id.worker_info_phone_ET, "13900000001", R.id.worker_info_format_addr_ET, "山西省大同市灵丘县武灵镇东关村");
        clickText(form.getWindow().getDecorView(), "保存");
        // The button still reads 保存, so the form is still editing, and the server's worker count
        // is unchanged.
        assertEquals("保存", text(form, R.id.worker_info_bottom_btn_TV));
        assertEquals(count, serverWorkers().size());
    }
}
