package cc.freetimes.emerman.client.logic.location;

import static cc.freetimes.emerman.client.map.MapScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.emer.RescueCenterActivity;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J21 resource / rescue map, J22 pick a place, J23 distribution map, as a user runs them. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocationJobsTest extends AppTestBase {
    /**
     * Opens the map the way a user does, from the rescue centre's button, using the intent that
     * button starts.
     */
    static ViewLocationActivity fromRescueCentre() {
        RescueCenterActivity centre = Robolectric.buildActivity(RescueCenterActivity.class).setup().get();
        centre.findViewById(R.id.goto_rescue_map_Btn).performClick();
        return open(shadowOf(centre).getNextStartedActivity());
    }

    /**
     * After located(...), the map shows my position, 39.44, 114.23, as its pin.
     */
    static ViewLocationActivity open(Intent intent) {
        ViewLocationActivity screen = Robolectric.buildActivity(ViewLocationActivity.class, intent).setup().get();
        located(map(screen, R.id.chatting_view_location_activity_map));
        return screen;
    }

    /**
     * The distance is set first, and the test idles because changing it starts a search of its
     * own. The list returned is the goods list when the goods panel shows, else the workers list.
     */
    static ListView search(ViewLocationActivity screen, String text, int distance) {
        ((Spinner) screen.findViewById(R.id.res_map_tool_search_distance_limit_Spinner)).setSelection(distance);
        idle();
        ((EditText) screen.findViewById(R.id.main_search)).setText(text);
        screen.findViewById(R.id.search_btn).performClick();
        return screen.findViewById(screen.findViewById(R.id.res_map_goods_LL).isShown()
                ? R.id.res_map_goods_result_listView : R.id.res_map_workers_result_listView);
    }

    // J21 without an event: around me
    @Test
    public void resourceMap() {
        loginAllowingLocation("13835203001", "yj123456");
        ViewLocationActivity screen = fromRescueCentre();
        AMap map = map(screen, R.id.chatting_view_location_activity_map);
        // With no event, the title is "资源分布" and there is no destination panel. There are 7
        // clusters and one pin, mine.
        assertEquals(asList("资源分布", false, 7, asList(new LatLng(39.44, 114.23))), asList(screen.getTitle().toString(),
                screen.findViewById(R.id.res_map_dest_loc_info_LL).isShown(), clusters(map).size(), pins(map)));

        // goods: a type shortcut searches; the row opens the info window; back to the shortcuts
        screen.findViewById(R.id.res_map_tool_search_goods_TV).performClick();
        idle();
        // Goods mode shows 6 clusters.
        assertEquals(6, clusters(map).size());
        tapShortcut(screen.findViewById(R.id.res_map_goods_shortcuts_FL), "医疗物资");
        ListView goods = screen.findViewById(R.id.res_map_goods_result_listView);
        // 22.12 km is measured from my position, since there is no event.
        assertEquals(asList("急救药箱 22.12km"), rows(goods));
        tapRow(goods, 0);
        // The info window's lines are "name|type", then amount, then place.
        assertEquals("急救药箱|医疗物资\n15箱\n乡卫生院", infoWindow(map));
        screen.findViewById(R.id.bottom_back_TV).performClick();
        // Back returns to the shortcuts and keeps the 6 goods clusters.
        assertEquals(asList(true, 6), asList(screen.findViewById(R.id.res_map_goods_shortcuts_FL).isShown(), clusters(map).size()));
        // workers: a cluster of one
        screen.findViewById(R.id.res_map_tool_search_worker_TV).performClick();
        // A cluster at these coordinates holds a single worker, so tapping it opens that worker's
        // info window.
        tapCluster(map, 39.5388, 114.4137);
        assertEquals("韩伟|水上救援人员\n冲锋舟驾驶\n东河南村", infoWindow(map));

        screen.findViewById(R.id.widget_title_right_generalBtn).performClick();
        // The right title button opens a popup menu, not a screen.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(findByText(menu, "救援联系表"));
        clickText(menu, "物资列表");
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith(".GoodsListActivity"));

        // a user type that is no number counts as 0
        MyApplication.getInstance().getCurrentUser().setUserType("");
        assertEquals("资源分布", open(ActivityNavigator.createViewLocationIntent(screen, null)).getTitle().toString());
    }

    // J21: a search keeps what lies within the chosen distance of the event, or of me without one.
    @Test
    public void distanceFilter() {
        loginAllowingLocation("13835202003", "dh123456");
        ViewLocationActivity screen = fromRescueCentre();
        // At spinner index 0, all 8 workers are found.
        assertEquals(8, search(screen, "人员", 0).getAdapter().getCount());
        ((Spinner) screen.findViewById(R.id.res_map_tool_search_distance_limit_Spinner)).setSelection(1); // 5公里: searches again
        idle();
        // The rows are not sorted by distance here: 591.67 m comes before 260.92 m.
        assertEquals(asList("周* 591.67m", "吴* 260.92m"), rows(screen.findViewById(R.id.res_map_workers_result_listView)));
        assertEquals(2, search(screen, "人员", 2).getAdapter().getCount()); // 10公里: 李芳 at 10.71 km is out

        // With an event, the distances are measured from the event instead of from me.
        LocationMeta event = LocationMeta.fromJSON("{\"latitude\":39.5402,\"longitude\":114.4155,\"locationTitle\":\"唐河东河南段\"}");
        screen = open(ActivityNavigator.createViewLocationIntent(screen, event));
        AMap map = map(screen, R.id.chatting_view_location_activity_map);
        // With an event, the title changes, the event's title is shown, and the event gets its own
        // pin.
        assertEquals(asList("应急救援图", "唐河东河南段", true), asList(screen.getTitle().toString(),
                ((TextView) screen.findViewById(R.id.res_map_dest_location_title_TV)).getText().toString(),
                pins(map).contains(new LatLng(39.5402, 114.4155))));
        // Within 5 km of the event, only one worker is left, at 219.22 m.
        assertEquals(asList("韩伟 219.22m"), rows(search(screen, "人员", 1)));
        screen.findViewById(R.id.res_map_tool_search_goods_TV).performClick();
        search(screen, "生活", 3); // 20公里: the nearest is 20.63 km away
        assertTrue(screen.findViewById(R.id.res_map_search_goods_noResultLL).isShown());
    }

    /**
     * Measuring and laying out make the RecyclerView create its rows. Without that,
     * getChildCount() is 0. 5000 px is tall enough for all 16 rows.
     */
    static List<String> titles(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.chatting_get_location_pio_item_tv_title)).getText().toString());
        return titles;
    }

    // J22
    @Test
    public void pickAPlace() {
        // Picking a place needs location but no login.
        allowLocation();
        ActivityController<GetLocationActivity> controller = Robolectric.buildActivity(GetLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetLocationActivity.class)).setup();
        GetLocationActivity pick = controller.get();
        View ok = pick.findViewById(R.id.widget_title_right_generalBtn);
        // OK stays disabled until the screen has a location, so the test waits for it.
        waitUntil(ok::isEnabled);
        AMap map = map(pick, R.id.chatting_get_location_activity_map);
        // The camera starts on my position at zoom 14.
        assertEquals(asList(new LatLng(39.44, 114.23), 14f), camera(map));
        // my location, then the 15 places within 10 km, nearest first
        RecyclerView places = pick.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
        List<String> near = titles(places);
        assertEquals(asList(16, "在灵丘县中医医院附近", "灵丘县中医医院"), asList(near.size(), near.get(0), near.get(1)));

        // the user drags the map to another town: the address there, then its places
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.4160, 114.1515), 15));
        idle();
        assertEquals(asList("落水河乡", "落水河乡卫生院", "落水河乡人民政府"), titles(places));

        // a search finds only what lies within 10 km of the saved location
        pick.findViewById(R.id.widget_title_left_generalBtn).performClick();
        Intent searchIntent = shadowOf(pick).getNextStartedActivity();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.chatting_location_search_activity_et_search)).setText("卫生院");
        // The search runs as text changes, with no button, so the test idles after typing.
        idle();
        RecyclerView found = search.findViewById(R.id.chatting_location_search_activity_recyclerview);
        assertEquals(asList("落水河乡卫生院"), titles(found));
        found.getChildAt(0).performClick();
        // The result is delivered between pause and resume, in the order a device uses.
        controller.pause();
        shadowOf(pick).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        controller.resume();
        idle();
        // The chosen place becomes the camera target and heads the list.
        assertEquals(asList(new LatLng(39.4162, 114.1521), "落水河乡卫生院"), asList(map.getCameraPosition().target, titles(places).get(0)));

        ok.performClick();
        // The picked place is returned under "selected_location".
        LocationMeta place = (LocationMeta) shadowOf(pick).getResultIntent().getSerializableExtra("selected_location");
        assertEquals(asList("落水河乡卫生院", 39.4162, 114.1521, "山西省大同市灵丘县落水河乡政府街"),
                asList(place.getLocationTitle(), place.getLatitude(), place.getLongitude(), place.getLocationContent()));
    }

    // J23 (nothing in the app starts it)
    @Test
    public void distributionMap() {
        loginAllowingLocation("13835203001", "yj123456");
        DistributionMapActivity screen = Robolectric.buildActivity(DistributionMapActivity.class).setup().get();
        AMap map = map(screen, R.id.chatting_view_location_activity_map);
        located(map);
        // The worker points are added in the background, so the test waits for the overlay.
        waitUntil(() -> !map.getMultiPointOverlays().isEmpty());
        List<MultiPointItem> points = map.getMultiPointOverlays().get(0).getItems();
        // The screen shows 11 polygons and 8 points, the first being 周海, and my position as the
        // only pin.
        assertEquals(asList("位置信息", 11, true, 8, new LatLng(39.4431, 114.2356), "周海", "消防人员", asList(new LatLng(39.44, 114.23))),
                asList(screen.getTitle().toString(), map.getPolygons().size(), townsShown(map), points.size(),
                        points.get(0).getLatLng(), points.get(0).getTitle(), points.get(0).getSnippet(), pins(map)));
        screen.findViewById(R.id.chatting_view_location_activity_iv_back_myself_location).performClick();
        // The back-to-me button centres on my position at zoom 14.
        assertEquals(asList(new LatLng(39.44, 114.23), 14f), camera(map));

        // a fix leaves a viewed place where it is; my location's button still goes to me
        LocationMeta place = new LocationMeta();
        place.setLatitude(39.2536);
        place.setLongitude(114.5048);
        // A place passed as "__locationMeta__" is shown instead of my position.
        DistributionMapActivity viewing = Robolectric.buildActivity(DistributionMapActivity.class,
                new Intent(screen, DistributionMapActivity.class).putExtra("__locationMeta__", place)).setup().get();
        AMap viewed = map(viewing, R.id.chatting_view_location_activity_map);
        waitForQueuedTasks(); // the permission check
        idle();
        // The pin and camera stay on the given place, at zoom 10, even once my location is known.
        assertEquals(asList(asList(new LatLng(39.2536, 114.5048)), asList(new LatLng(39.2536, 114.5048), 10f)), asList(pins(viewed), camera(viewed)));
        viewing.findViewById(R.id.chatting_view_location_activity_iv_back_myself_location).performClick();
        // After the button, my position replaces the place's pin and the camera returns to zoom
        // 14.
        assertEquals(asList(asList(new LatLng(39.44, 114.23)), asList(new LatLng(39.44, 114.23), 14f)), asList(pins(viewed), camera(viewed)));
    }
}
