package cc.freetimes.emerman.client.util.map.cluster;

import static cc.freetimes.emerman.client.map.MapScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.widget.ListView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.worker.WorkersMapActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Clustering on the workers map: markers within 50 dp at the camera's zoom merge, towns show below
 * zoom 12, a cluster of several lists them, an item gets its info window only when alone.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClusterRulesTest extends AppTestBase {
    @Test
    public void clustersFollowTheZoom() {
        loginAllowingLocation("13835203001", "yj123456");
        // At xxhdpi one dp is 3 px, so the 50 dp merge radius is 150 px; the metres it covers
        // halve with each zoom step.
        WorkersMapActivity screen = Robolectric.buildActivity(WorkersMapActivity.class).setup().get();
        AMap map = map(screen, R.id.workers_map_activity_MV);
        // The counts below assume the location fix and its marker are already on the map.
        located(map);
        // the county, zoom < 12: 周海 and 吴敏, 354 m apart, share a cluster
        assertEquals(asList(true, true, 7), asList(map.getCameraPosition().zoom < 12, townsShown(map), clusters(map).size()));
        // Exact coordinates of the cluster marker; a cluster drawn elsewhere makes tapCluster
        // throw.
        tapCluster(map, 39.4431, 114.2356);
        ListView results = screen.findViewById(R.id.workers_map_result_listView);
        assertEquals(asList("周海 591.67m", "吴敏 260.92m"), rows(results));
        // fitted to the two: apart, no towns
        assertEquals(asList(true, false, 2), asList(map.getCameraPosition().zoom > 16, townsShown(map), clusters(map).size()));

        // Clusters and towns are asserted right after the move, with no idle in between.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.442, 114.234), 10)); // the user zooms out
        assertEquals(asList(true, 1), asList(townsShown(map), clusters(map).size()));
        // his row moves to zoom 14, where 50 dp are 369 m: still together, so no info window
        tapRow(results, 0);
        // The zoom is compared as a float, hence 14f.
        assertEquals(asList(14f, 1), asList(map.getCameraPosition().zoom, clusters(map).size()));
        // Null here means the row's target is still merged with the other one at zoom 14.
        assertNull(infoWindow(map));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.442, 114.234), 15));
        assertEquals(2, clusters(map).size());
        // At zoom 15 the two are apart, so tapping a single item opens its own info window.
        tapCluster(map, 39.4407, 114.2329);
        assertEquals("吴敏|医护人员\n急救护理\n县医院家属院", infoWindow(map));
    }
}
