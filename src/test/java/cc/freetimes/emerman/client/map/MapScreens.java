package cc.freetimes.emerman.client.map;

import static cc.freetimes.emerman.client.AppTestBase.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.worker.PeopleSteps;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.robolectric.RuntimeEnvironment;

/** The map tests' steps: a user who allows location, taps on the map screens, what the map holds. */
public final class MapScreens {
    public static void allowLocation() {
        // Both are granted so that a check for either passes without the system's request screen
        // appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void loginAllowingLocation(String account, String password) {
        allowLocation();
        // The permission comes first, so the screens the login opens already find it granted.
        loginWithLists(account, password);
    }

    public static AMap map(Activity screen, int mapViewId) {
        return ((MapView) screen.findViewById(mapViewId)).getMap();
    }

    /** The cluster markers; my location and the event lie above them at zIndex 999. */
    public static List<Marker> clusters(AMap map) {
        // Exact position equality is used later, so a cluster is found only by the very
        // coordinates it is drawn at.
        return map.getMapScreenMarkers().stream().filter(m -> m.getOptions().getZIndex() < 999).collect(Collectors.toList());
    }

    public static List<LatLng> pins(AMap map) {
        // This uses the same 999 bound as clusters(), so every marker on screen lands in exactly
        // one of the two lists.
        return map.getMapScreenMarkers().stream().filter(m -> m.getOptions().getZIndex() >= 999)
                .map(Marker::getPosition).collect(Collectors.toList());
    }

    /** Waits for my location's marker: the permission check and the fix come in the background. */
    public static void located(AMap map) {
        // This is the location stub's default amap.location ("114.23,39.44", longitude first),
        // turned to latitude, longitude. Equality is exact, so a different setting makes this wait
        // never end.
        waitUntil(() -> pins(map).contains(new LatLng(39.44, 114.23)));
    }

    public static List<Object> camera(AMap map) {
        // The zoom is a float, so expected lists must hold 14f, not 14, to be equal.
        return Arrays.asList(map.getCameraPosition().target, map.getCameraPosition().zoom);
    }

    public static boolean townsShown(AMap map) {
        // An empty list would pass allMatch on its own, so having no polygons counts as towns not
        // shown.
        return !map.getPolygons().isEmpty() && map.getPolygons().stream().allMatch(p -> p.isVisible());
    }

    public static void tapCluster(AMap map, double lat, double lng) {
        // get() throws NoSuchElementException when no cluster sits at exactly that position.
        map.performMarkerClick(clusters(map).stream().filter(m -> m.getPosition().equals(new LatLng(lat, lng))).findFirst().get());
    }

    public static void tapShortcut(View grid, String title) {
        View v = findByText(grid, title);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> items = (AdapterView<?>) v.getParent();
        items.performItemClick(v, items.getPositionForView(v), 0);
        // Runs what the click posted to the main looper before the caller asserts.
        idle();
    }

    /** The rows of a worker or goods list as "name distance". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.worker_list_item_nameTV)).getText() + " "
                    + ((TextView) row.findViewById(R.id.worker_list_item_distanceTV)).getText());
        }
        return rows;
    }

    public static void tapRow(ListView list, int i) {
        PeopleSteps.tapRow(list, i);
    }

    /** "title|snippet" of the info window the screens open 300 ms after the camera moved, or null. */
    public static String infoWindow(AMap map) {
        // Advances the looper clock past the 300 ms delay so the posted info window runs; a plain
        // idle() would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Marker m = map.getInfoWindowMarker();
        return m == null ? null : m.getTitle() + "|" + m.getSnippet();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
