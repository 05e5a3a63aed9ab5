package cc.freetimes.emerman.client.logic.worker;

import static cc.freetimes.emerman.client.AppTestBase.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the people tests share: logging in as the app does, reading rows, asking the server. */
public class PeopleSteps {

    /** Logs in on LoginActivity and waits until the user, the workers, the goods and the towns are loaded. */
    public static void login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_form_accountET, account);
        type(login, R.id.login_form_passwordET, password);
        login.findViewById(R.id.login_form_submigBtn).performClick();
        MyApplication app = MyApplication.getInstance();
        waitUntil(() -> app.getCurrentUser() != null && app.getWorkersProvider().getWorkers(login, false).getDataList().size() > 0
                && app.getGoodsProvider().getGoods(login, false).getDataList().size() > 0 && townsLoaded(app));
    }

    private static boolean townsLoaded(MyApplication app) {
        try {
            return app.getTownProvider().getDepartmentNames(-1, false).size() > 0;
        } catch (NullPointerException notYet) {
            return false;
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Opens the + menu of a list screen and taps its only item. */
    public static void tapPlusMenu(ViewGroup titleBar) {
        View plus = titleBar.findViewById(R.id.widget_title_right_generalBtn);
        if (plus.getVisibility() != View.VISIBLE) {
            throw new AssertionError("no + button");
        }
        plus.performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
    }

    /** The texts of one view in every row the list's adapter gives, joined by spaces. */
    public static String rows(ListView list, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? " " : "").append(text(list.getAdapter().getView(i, null, list), id));
        }
        return sb.toString();
    }

    /** Taps row i of the list. */
    public static void tapRow(ListView list, int i) {
        list.getAdapter().getView(i, null, list).findViewById(R.id.worker_list_item_infoFL).performClick();
    }

    public static List<SocialWorkerEntity> serverWorkers() {
        return EmergencyRemote.parseSocialWorkerList((String) EmergencyRemote.querySocialWorkers(1, 1000).getReturnValue());
    }

    public static List<GoodsEntity> serverGoods() {
        return EmergencyRemote.parseGoodsList((String) EmergencyRemote.queryGoods(1, 1000).getReturnValue());
    }
}
