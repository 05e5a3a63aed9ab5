package cc.freetimes.emerman.client.logic.goods;

import static cc.freetimes.emerman.client.map.MapScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import com.amap.api.maps.AMap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J20 goods map, opened from the goods list. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GoodsMapTest extends AppTestBase {
    @Test
    public void goodsMap() {
        loginAllowingLocation("13835203001", "yj123456");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        list.findViewById(R.id.widget_title_left_generalBtn).performClick();
        // The map screen is built from the intent the list's title button started, so it gets the
        // same extras as in use.
        GoodsMapActivity screen = Robolectric.buildActivity(GoodsMapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        AMap map = map(screen, R.id.workers_map_activity_MV);
        // Located before counting, because the row distances are measured from this location.
        located(map);
        assertEquals(asList("物资分布", 6), asList(screen.getTitle().toString(), clusters(map).size())); // two pairs in towns

        // a cluster of two lists them; a row opens its info window
        tapCluster(map, 39.5371, 114.4163);
        ListView results = screen.findViewById(R.id.workers_map_result_listView);
        assertEquals(asList("冲锋舟 19.29km", "防汛沙袋 18.65km"), rows(results));
        tapRow(results, 0);
        assertEquals("冲锋舟|水上救援\n2艘\n镇防汛物资库", infoWindow(map));
        // back to all; a cluster of one opens its info window; a type shortcut
        screen.findViewById(R.id.bottom_back_TV).performClick();
        // Back brings the shortcuts and all six clusters back.
        assertEquals(asList(true, 6), asList(screen.findViewById(R.id.workers_map_shortcuts_FL).isShown(), clusters(map).size()));
        tapCluster(map, 39.3735, 114.4726);
        assertEquals("急救药箱|医疗物资\n15箱\n乡卫生院", infoWindow(map));
        tapShortcut(screen.findViewById(R.id.workers_map_shortcuts_FL), "生活物资");
        assertEquals(asList("棉被 10.88km", "桶装饮用水 10.65km"), rows(results));
        // The shortcut leaves only the two 生活物资 goods, each still its own cluster.
        assertEquals(2, clusters(map).size());
    }
}
