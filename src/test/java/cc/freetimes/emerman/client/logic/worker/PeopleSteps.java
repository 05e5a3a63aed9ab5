package cc.freetimes.emerman.client.logic.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import java.util.List;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps of the workers, goods and join tests. */
public class PeopleSteps {

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types into several fields: id, text, id, text ... */
    public static void fill(Activity activity, Object... idsAndTexts) {
        // Pairs of an Integer id and a String text; an odd count throws at the last id, a wrong
        // type throws ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter, so a row can be read whether it is on screen
        // or not.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The names of all rows, joined by spaces. */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Three rows give "a b c", with no space at either end.
            sb.append(i > 0 ? " " : "").append(text(list, i, R.id.worker_list_item_nameTV));
        }
        return sb.toString();
    }

    public static void tapRow(ListView list, int row) {
        // Clicks the info area of a freshly built row; its click listener is the row's own.
        list.getAdapter().getView(row, null, list).findViewById(R.id.worker_list_item_infoFL).performClick();
    }

    /** Starts the activity that the given one asked for last, which must be of the expected class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // Takes the intent off the queue, so a second call sees the next start; none started
        // throws here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Taps the + button of the title bar and the only item of its menu. */
    public static void tapPlusMenu(Activity list) {
        View plus = list.findViewById(R.id.widget_title_right_generalBtn);
        Assert.assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
    }

    public static List<SocialWorkerEntity> serverWorkers() {
        // One page of 1000 is taken as all workers; a larger server list would be cut.
        return EmergencyRemote.parseSocialWorkerList((String) EmergencyRemote.querySocialWorkers(1, 1000).getReturnValue());
    }

    public static List<GoodsEntity> serverGoods() {
        return EmergencyRemote.parseGoodsList((String) EmergencyRemote.queryGoods(1, 1000).getReturnValue());
    }
}
