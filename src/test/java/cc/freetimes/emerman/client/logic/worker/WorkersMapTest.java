package cc.freetimes.emerman.client.logic.worker;

import static cc.freetimes.emerman.client.map.MapScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.home.HomeActivity2;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J20 workers map, opened from the home page by a town officer (type 1, 武灵镇). */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WorkersMapTest extends AppTestBase {
    @Test
    public void workersMap() {
        // The map needs my location, so location is allowed at login.
        loginAllowingLocation("13835202001", "wl123456");
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        home.findViewById(R.id.home_goto_workers_map_LL).performClick();
        WorkersMapActivity screen = Robolectric.buildActivity(WorkersMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AMap map = map(screen, R.id.workers_map_activity_MV);
        located(map);
        // The first pin lies where the my-location button centres the camera at the end.
        assertEquals(asList("人员分布", 7, new LatLng(39.44, 114.23)), asList(screen.getTitle().toString(), clusters(map).size(), pins(map).get(0)));

        // a skill: the worker, her distance from me; her row opens her info window, a tap closes it
        tapShortcut(screen.findViewById(R.id.workers_map_shortcuts_FL), "急救护理");
        ListView results = screen.findViewById(R.id.workers_map_result_listView);
        // As the rows show, a distance under a kilometre is given in m and a longer one in km,
        // both with two decimals.
        assertEquals(asList("吴敏 260.92m"), rows(results));
        tapRow(results, 0);
        assertEquals("吴敏|医护人员\n急救护理\n县医院家属院", infoWindow(map));
        // A tap on the open info window closes it.
        map.performInfoWindowClick();
        assertNull(map.getInfoWindowMarker());
        // a town in pinyin: a worker of another town has a masked name
        ((EditText) screen.findViewById(R.id.main_search)).setText("shangzhai");
        screen.findViewById(R.id.search_btn).performClick();
        // The officer belongs to 武灵镇, so a worker of another town shows only the surname and a
        // star.
        assertEquals(asList("郑* 32.60km"), rows(results));

        screen.findViewById(R.id.workers_map_overview_IV).performClick();
        assertTrue(screen.findViewById(R.id.workers_map_shortcuts_FL).isShown());
        // The overview brings back the same 7 clusters as at the start.
        assertEquals(7, clusters(map).size());
        screen.findViewById(R.id.workers_map_myself_location_IV).performClick();
        assertEquals(asList(new LatLng(39.44, 114.23), 14f), camera(map));
    }
}
