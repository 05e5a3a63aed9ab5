package cc.freetimes.emerman.client.logic.home;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.goods.GoodsInfoActivity;
import cc.freetimes.emerman.client.logic.worker.WorkerInfoActivity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinTest extends AppTestBase {

    /** J19: a member sees the goods registered under the own phone, edits them with the real contact name, and joins as a worker. */
    @Test
    public void joinShowsOwnGoodsAndAddsAWorker() throws Exception {
        login("13835201001", "zm123456"); // 张明, type 0, contact of g2007
        ActivityController<JoinActivity> c = Robolectric.buildActivity(JoinActivity.class).setup();
        JoinActivity join = c.get();
        View addWorker = join.findViewById(R.id.join_add_worker_Btn);
        assertEquals("您当前已登记1条物资信息", text(join.getWindow().getDecorView(), R.id.join_current_goods_tipTV));
        assertEquals(View.VISIBLE, join.findViewById(R.id.join_noWorkerLL).getVisibility());
        assertEquals(View.VISIBLE, addWorker.getVisibility());
        screenshot(join, "join");

        tapRow(join.findViewById(R.id.join_current_goods_listView), 0);
        c.pause();
        GoodsInfoActivity goods = follow(join, GoodsInfoActivity.class).get();
        TextView button = goods.findViewById(R.id.goods_info_bottom_btn_TV);
        assertEquals("张明 编辑", text(goods.getWindow().getDecorView(), R.id.goods_info_contact_name_ET) + " " + button.getText());
        button.performClick();
        type(goods, R.id.goods_info_model_ET, "40");
        button.performClick();
        waitUntil(() -> "编辑".contentEquals(button.getText()));
        GoodsEntity g2007 = serverGoods().stream().filter(g -> g.getId().equals("g2007")).findFirst().get();
        assertEquals("40 张明", g2007.getAmount() + " " + g2007.getContact_name());
        c.resume();

        addWorker.performClick();
        c.pause();
        WorkerInfoActivity form = follow(join, WorkerInfoActivity.class).get();
        Spinner towns = form.findViewById(R.id.worker_info_town_spinner);
        assertEquals(11, towns.getCount());
        towns.setSelection(3); // 落水河乡
        type(form, R.id.worker_info_type_ET, "志愿人员");
        type(form, R.id.worker_info_name_ET, "张明");
        type(form, R.id.worker_info_usual_addr_ET, "落水河村");
        type(form, R.id.worker_info_phone_ET, "13835201001");
        type(form, R.id.worker_info_format_addr_ET, "山西省大同市灵丘县落水河乡落水河村");
        form.findViewById(R.id.worker_info_bottom_btn_TV).performClick();
        waitUntil(() -> !"保存".contentEquals(((TextView) form.findViewById(R.id.worker_info_bottom_btn_TV)).getText()));
        SocialWorkerEntity added = serverWorkers().get(0);
        assertEquals("张明 落水河乡 0", added.getName() + " " + added.getTown() + " " + added.getStatus());
        c.resume();
        ListView workers = join.findViewById(R.id.join_current_workers_listView);
        assertEquals(1, workers.getAdapter().getCount());
        assertEquals(View.GONE, addWorker.getVisibility());
    }
}
