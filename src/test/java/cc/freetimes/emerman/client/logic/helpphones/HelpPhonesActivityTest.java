package cc.freetimes.emerman.client.logic.helpphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.contacts.PageViewModel;
import cc.freetimes.emerman.client.logic.home.PhonesActivity;
import cc.freetimes.emerman.client.logic.home.RescuePhoneListActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics so that the screenshots show rendered pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpPhonesActivityTest extends AppTestBase {

    @Test
    public void fourTabsOfHelpPhonesFromTheServer() throws Exception {
        HelpPhonesActivity activity = Robolectric.setupActivity(HelpPhonesActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("求救报警", activity.getTitle().toString());

        // 部门电话
        assertNotNull(findByText(root, "灵丘县应急管理局值班室"));
        assertNotNull(findByText(root, "03528522110"));
        // The vehicle entry is not on the first tab; each tab lists only its own phones.
        assertNull(findByText(root, "吊车（郑师傅）"));
        screenshot(activity, "help_phones");

        clickText(root, "乡镇电话");
        assertNotNull(findByText(root, "落水河乡应急办"));

        clickText(root, "服务电话");
        assertNotNull(findByText(root, "急救中心"));
        assertNotNull(findByText(root, "120"));
        // the page swiped out of reach keeps no observer for its gone view
        Fragment department = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Three tabs away, the department page is beyond the pager's offscreen limit, so its view
        // is destroyed.
        assertNull(department.getView());
        // The page index must be observed with the view's lifecycle; observed with the fragment's,
        // an observer would remain here.
        assertFalse(new ViewModelProvider(department).get(PageViewModel.class).getPageIndex().hasObservers());

        clickText(root, "工程车辆");
        assertNotNull(findByText(root, "吊车（郑师傅）"));
        assertNotNull(findByText(root, "13835205003"));
    }

    @Test
    public void phoneScreensOpenWithTheirTitles() throws Exception {
        PhonesActivity phones = Robolectric.setupActivity(PhonesActivity.class);
        assertNotNull(findByText(phones.getWindow().getDecorView(), "求救报警"));
        RescuePhoneListActivity list = Robolectric.setupActivity(RescuePhoneListActivity.class);
        assertNotNull(findByText(list.getWindow().getDecorView(), "应急救援电话"));
        screenshot(list, "rescue_phone_list");
    }
}
