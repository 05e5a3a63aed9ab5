package cc.freetimes.emerman.client.logic.goods;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTest extends AppTestBase {

    private ActivityController<GoodsListActivity> openList() {
        login("13835202002", "sz123456"); // 赵丽, type 1, 上寨镇
        ActivityController<GoodsListActivity> c = Robolectric.buildActivity(GoodsListActivity.class).setup();
        ListView list = c.get().findViewById(R.id.goods_list_listView);
        waitUntil(() -> list.getAdapter().getCount() >= 8);
        return c;
    }

    /** J17: goods in pinyin order, contacts of other towns masked, search by type or contact, map and + menu. */
    @Test
    public void goodsListInPinyinOrderWithSearchMapAndAddMenu() throws Exception {
        GoodsListActivity a = openList().get();
        ListView list = a.findViewById(R.id.goods_list_listView);
        assertEquals("柴油发电机 冲锋舟 单帐篷 防汛沙袋 急救药箱 棉被 桶装饮用水 挖掘机", rows(list, R.id.worker_list_item_nameTV));
        assertEquals("东河南镇唐河路3号 孙*", text(list.getAdapter().getView(1, null, list), R.id.worker_list_item_addrTV));
        assertEquals("上寨镇上寨村 赵丽", text(list.getAdapter().getView(7, null, list), R.id.worker_list_item_addrTV));
        screenshot(a, "goods_list");
        type(a, R.id.main_search, "生活物资");
        assertEquals("棉被 桶装饮用水", rows(list, R.id.worker_list_item_nameTV));
        type(a, R.id.main_search, "sunqiang");
        assertEquals("冲锋舟 防汛沙袋", rows(list, R.id.worker_list_item_nameTV));
        type(a, R.id.main_search, "");
        a.findViewById(R.id.widget_title_left_generalBtn).performClick();
        assertEquals(GoodsMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapPlusMenu(a.findViewById(R.id.goods_list_view_titleBar));
        GoodsInfoActivity form = follow(a, GoodsInfoActivity.class).get();
        assertEquals("保存", text(form.getWindow().getDecorView(), R.id.goods_info_bottom_btn_TV));
    }

    /** J18: add goods in the own town, edit goods of the own town, only view another town's with the contact masked. */
    @Test
    public void goodsFormAddsEditsAndViews() throws Exception {
        ActivityController<GoodsListActivity> c = openList();
        GoodsListActivity a = c.get();
        tapPlusMenu(a.findViewById(R.id.goods_list_view_titleBar));
        c.pause();
        GoodsInfoActivity form = follow(a, GoodsInfoActivity.class).get();
        assertEquals("上寨镇", ((Spinner) form.findViewById(R.id.goods_info_town_spinner)).getSelectedItem());
        type(form, R.id.goods_info_type_ET, "照明设备");
        type(form, R.id.goods_info_name_ET, "移动照明灯");
        type(form, R.id.goods_info_model_ET, "6");
        type(form, R.id.goods_info_note_ET, "台");
        type(form, R.id.goods_info_addr_ET, "镇政府仓库");
        type(form, R.id.goods_info_contact_name_ET, "赵丽");
        type(form, R.id.goods_info_contact_phone_ET, "13835202002");
        type(form, R.id.goods_info_format_addr_ET, "山西省大同市灵丘县上寨镇上寨村");
        screenshot(form, "goods_form_add");
        form.findViewById(R.id.goods_info_bottom_btn_TV).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        GoodsEntity added = serverGoods().get(0);
        assertEquals("移动照明灯 6台 上寨镇 赵丽", added.getName() + " " + added.getAmount() + added.getUnit() + " " + added.getTown() + " " + added.getContact_name());
        assertNotNull(MyApplication.getInstance().getGoodsProvider().findById(added.getId()));
        c.resume();
        ListView list = a.findViewById(R.id.goods_list_listView);
        assertEquals(9, list.getAdapter().getCount());
        tapRow(list, 7); // 挖掘机, 上寨镇
        GoodsInfoActivity own = follow(a, GoodsInfoActivity.class).get();
        TextView button = own.findViewById(R.id.goods_info_bottom_btn_TV);
        assertEquals("挖掘机 编辑", text(own.getWindow().getDecorView(), R.id.goods_info_name_ET) + " " + button.getText());
        button.performClick();
        type(own, R.id.goods_info_model_ET, "2");
        button.performClick();
        waitUntil(() -> "编辑".contentEquals(button.getText()));
        for (GoodsEntity g : serverGoods()) {
            if (g.getId().equals("g2005")) assertEquals("挖掘机 2 赵丽", g.getName() + " " + g.getAmount() + " " + g.getContact_name());
        }

        tapRow(list, 1); // 冲锋舟, 东河南镇
        GoodsInfoActivity other = follow(a, GoodsInfoActivity.class).get();
        assertEquals("孙* 关闭", text(other.getWindow().getDecorView(), R.id.goods_info_contact_name_ET) + " "
                + text(other.getWindow().getDecorView(), R.id.goods_info_bottom_btn_TV));
        other.findViewById(R.id.goods_info_bottom_btn_TV).performClick();
        assertTrue(other.isFinishing());
    }
}
