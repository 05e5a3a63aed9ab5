package cc.freetimes.emerman.client.logic.home;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.goods.GoodsInfoActivity;
import cc.freetimes.emerman.client.logic.worker.WorkerInfoActivity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class JoinTest extends AppTestBase {

    /** J19: the goods under my phone, edited with my real name; joining as a worker, which then shows. */
    @Test
    public void join() {
        // With no user logged in, the join screen shows only the panel for having no worker.
        JoinActivity none = Robolectric.buildActivity(JoinActivity.class).setup().get(); // no one logged in
        assertEquals(View.VISIBLE, none.findViewById(R.id.join_noWorkerLL).getVisibility());
        loginWithLists("13835201001", "zm123456"); // 张明, type 0, contact of g2007
        ActivityController<JoinActivity> c = Robolectric.buildActivity(JoinActivity.class).setup();
        JoinActivity join = c.get();
        assertEquals("您当前已登记1条物资信息", text(join, R.id.join_current_goods_tipTV));
        assertEquals(View.VISIBLE, join.findViewById(R.id.join_noWorkerLL).getVisibility());

        tapRow(join.findViewById(R.id.join_current_goods_listView), 0);
        // The join screen is paused while the screen it started runs, as on a device, and is
        // resumed once that screen is done.
        c.pause();
        GoodsInfoActivity goods = follow(join, GoodsInfoActivity.class).get();
        assertEquals("张明", text(goods, R.id.goods_info_contact_name_ET));
        clickText(goods.getWindow().getDecorView(), "编辑");
        type(goods, R.id.goods_info_model_ET, "40");
        clickText(goods.getWindow().getDecorView(), "保存");
        // Saving runs in the background. The bottom button reads "编辑" again once the save has
        // finished, so the server check only follows that.
        waitUntil(() -> "编辑".equals(text(goods, R.id.goods_info_bottom_btn_TV)));
        assertTrue(serverGoods().stream().anyMatch(g -> g.getId().equals("g2007") && g.getAmount().equals("40") && g.getContact_name().equals("张明")));
        c.resume();

        clickText(join.getWindow().getDecorView(), "添加人员");
        c.pause();
        WorkerInfoActivity form = follow(join, WorkerInfoActivity.class).get();
        Spinner towns = form.findViewById(R.id.worker_info_town_spinner);
        assertEquals(11, towns.getCount());
        towns.setSelection(3); // 落水河乡
        fill(form, R.id.worker_info_type_ET, "志愿人员", R.id.worker_info_name_ET, "张明",
                R.id.worker_info_usual_addr_ET, "落水河村", R.id.worker_info_phone_ET, "13835201001",
                R.id.worker_info_format_addr_ET, "山西省大同市灵丘县落水河乡落水河村");
        clickText(form.getWindow().getDecorView(), "保存");
        // The bottom button stops reading "保存" once the worker has been stored.
        waitUntil(() -> !"保存".equals(text(form, R.id.worker_info_bottom_btn_TV)));
        // This takes the new worker to be the first one the server lists.
        SocialWorkerEntity added = serverWorkers().get(0);
        // A newly added worker is stored with status 0 and the town picked in the spinner.
        assertEquals("张明 落水河乡 0", added.getName() + " " + added.getTown() + " " + added.getStatus());
        c.resume();
        // After resuming, the join screen lists the one worker just added.
        assertEquals(1, ((ListView) join.findViewById(R.id.join_current_workers_listView)).getAdapter().getCount());
        // Once a worker is registered, the add button is hidden.
        assertEquals(View.GONE, join.findViewById(R.id.join_add_worker_Btn).getVisibility());
    }
}
