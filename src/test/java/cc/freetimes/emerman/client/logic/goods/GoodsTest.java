package cc.freetimes.emerman.client.logic.goods;

import static cc.freetimes.emerman.client.logic.worker.PeopleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import com.amap.api.maps.model.LatLng;
import com.selsatec.android.ArrayListObservable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Goods list and form, seen by a town admin (type 1) and a county admin (type 2).
 */
public class GoodsTest extends AppTestBase {

    /**
     * Set by openList; the tests read rows and counts through it.
     */
    private ListView list;

    private ActivityController<GoodsListActivity> openList() {
        loginWithLists("13835202002", "sz123456"); // 赵丽, type 1, 上寨镇
        ActivityController<GoodsListActivity> c = Robolectric.buildActivity(GoodsListActivity.class).setup();
        list = c.get().findViewById(R.id.goods_list_listView);
        // The eight seeded goods arrive later than setup, so wait for all of them before reading
        // rows.
        waitUntil(() -> list.getAdapter().getCount() >= 8);
        return c;
    }

    /** J17: pinyin order, contacts of other towns masked, search by type or contact, map button, + menu. */
    @Test
    public void goodsList() {
        GoodsListActivity a = openList().get();
        // Pinyin order: chai, chong, dan, fang, ji, mian, tong, wa.
        assertEquals("柴油发电机 冲锋舟 单帐篷 防汛沙袋 急救药箱 棉被 桶装饮用水 挖掘机", rows(list));
        // Row 1 belongs to another town, so its contact shows as surname plus *.
        assertEquals("东河南镇唐河路3号 孙*", text(list, 1, R.id.worker_list_item_addrTV));
        assertEquals("上寨镇上寨村 赵丽", text(list, 7, R.id.worker_list_item_addrTV));
        type(a, R.id.main_search, "生活物资");
        assertEquals("棉被 桶装饮用水", rows(list));
        // Search also matches the contact's pinyin, here the two goods whose contact is 孙*.
        type(a, R.id.main_search, "sunqiang");
        assertEquals("冲锋舟 防汛沙袋", rows(list));
        a.findViewById(R.id.widget_title_left_generalBtn).performClick();
        assertEquals(GoodsMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tapPlusMenu(a);
        assertEquals("保存", text(follow(a, GoodsInfoActivity.class).get(), R.id.goods_info_bottom_btn_TV));
    }

    /** J18: add goods in the own town, edit goods of the own town, only view another town's. */
    @Test
    public void goodsForm() {
        ActivityController<GoodsListActivity> c = openList();
        tapPlusMenu(c.get());
        // The list is paused while the form is open; the resume below is what shows the ninth row.
        c.pause();
        GoodsInfoActivity form = follow(c.get(), GoodsInfoActivity.class).get();
        assertEquals("上寨镇", ((Spinner) form.findViewById(R.id.goods_info_town_spinner)).getSelectedItem());
        fill(form, R.id.goods_info_type_ET, "照明设备", R.id.goods_info_name_ET, "移动照明灯",
                R.id.goods_info_model_ET, "6", R.id.goods_info_note_ET, "台",
                R.id.goods_info_addr_ET, "镇政府仓库", R.id.goods_info_contact_name_ET, "赵丽",
                R.id.goods_info_contact_phone_ET, "13835202002", R.id.goods_info_format_addr_ET, "山西省大同市灵丘县上寨镇上寨村");
        clickText(form.getWindow().getDecorView(), "保存");
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        GoodsEntity added = serverGoods().get(0);
        // The model field gives the amount and the note field the unit: "6" and "台" make "6台".
        assertEquals("移动照明灯 6台 上寨镇", added.getName() + " " + added.getAmount() + added.getUnit() + " " + added.getTown());
        assertNotNull(MyApplication.getInstance().getGoodsCache().findById(added.getId()));
        c.resume();
        assertEquals(9, list.getAdapter().getCount());

        // 移动照明灯 (yi) sorts after 挖掘机 (wa), so rows 1 and 7 still hold the same goods as before the
        // add.
        tapRow(list, 7);
        GoodsInfoActivity own = follow(c.get(), GoodsInfoActivity.class).get();
        assertEquals("挖掘机", text(own, R.id.goods_info_name_ET));
        clickText(own.getWindow().getDecorView(), "编辑");
        type(own, R.id.goods_info_model_ET, "2");
        clickText(own.getWindow().getDecorView(), "保存");
        // The button turns back to 编辑 once the save is done, so waiting on it orders the server
        // check after the save.
        waitUntil(() -> "编辑".equals(text(own, R.id.goods_info_bottom_btn_TV)));
        assertTrue(serverGoods().stream().anyMatch(g -> g.getId().equals("g2005") && g.getAmount().equals("2")));

        tapRow(list, 1);
        GoodsInfoActivity other = follow(c.get(), GoodsInfoActivity.class).get();
        // Another town's goods open read-only: contact masked, and the button only closes.
        assertEquals("孙* 关闭", text(other, R.id.goods_info_contact_name_ET) + " " + text(other, R.id.goods_info_bottom_btn_TV));
        clickText(other.getWindow().getDecorView(), "关闭");
        assertTrue(other.isFinishing());
    }

    /** The form opens before the towns have loaded; goods missing from the cache are not saved. */
    @Test
    public void formWithoutCachedData() {
        // Built before login and with no goods id, the town spinner is empty and the screen still
        // opens.
        GoodsInfoActivity early = Robolectric.buildActivity(GoodsInfoActivity.class).setup().get();
        assertEquals(0, ((Spinner) early.findViewById(R.id.goods_info_town_spinner)).getCount());

        loginWithLists("13835203001", "yj123456"); // 刘志刚, type 2
        int count = serverGoods().size();
        // g9999 is not in the cache, so saving leaves the form in edit mode and the server count
        // unchanged.
        Intent intent = new Intent(early, GoodsInfoActivity.class).putExtra("__goods_id__", "g9999");
        GoodsInfoActivity form = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
        clickText(form.getWindow().getDecorView(), "编辑");
        fill(form, R.id.goods_info_type_ET, "照明设备", R.id.goods_info_name_ET, "移动照明灯",
                R.id.goods_info_addr_ET, "县仓库", R.id.goods_info_contact_name_ET, "刘志刚",
                R.id.goods_info_contact_phone_ET, "13835203001", R.id.goods_info_format_addr_ET, "山西省大同市灵丘县武灵镇");
        clickText(form.getWindow().getDecorView(), "保存");
        assertEquals("保存", text(form, R.id.goods_info_bottom_btn_TV));
        assertEquals(count, serverGoods().size());
    }

    /** Each adapter shows the goods it was given, also when another one is made before it shows. */
    @Test
    public void adaptersKeepTheirOwnGoods() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayListObservable<GoodsEntity> mine = new ArrayListObservable<>();
        mine.add(new GoodsEntity());
        GoodsListAdapter first = adapter(a, mine);
        // A second adapter must not take over the first one's goods.
        adapter(a, new ArrayListObservable<>());
        assertEquals(1, first.getCount());
    }

    static GoodsListAdapter adapter(Activity a, ArrayListObservable<GoodsEntity> goods) {
        return new GoodsListAdapter(a, false, goods) {
            @Override
            protected float getDistance(LatLng location) {
                // Stubbed so that no location is needed.
                return -1;
            }

            @Override
            protected void onDataChanged() {
            }

            @Override
            protected void onItemClick(GoodsEntity item) {
            }
        };
    }
}
