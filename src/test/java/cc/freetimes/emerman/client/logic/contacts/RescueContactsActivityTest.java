package cc.freetimes.emerman.client.logic.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RescueContactsActivityTest extends AppTestBase {

    @Test
    public void threeTabsOfTheRosterFromTheServer() throws Exception {
        // No login; the roster comes straight from the replacement server.
        RescueContactsActivity activity = Robolectric.setupActivity(RescueContactsActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("应急救援联系表", activity.getTitle().toString());

        // 本乡: the town contacts, with organisation, post, phone and note
        assertNotNull(findByText(root, "王建国"));
        assertNotNull(findByText(root, "武灵镇人民政府"));
        assertNotNull(findByText(root, "13835202001"));
        assertNotNull(findByText(root, "24小时开机"));
        // The third tab's entries are not in the hierarchy while the first tab shows.
        assertNull(findByText(root, "何刚"));
        screenshot(activity, "rescue_contacts");

        clickText(root, "专业队伍");
        assertNotNull(findByText(root, "灵丘县消防救援大队"));

        clickText(root, "协助机构");
        assertNotNull(findByText(root, "何刚"));
        assertNotNull(findByText(root, "冯雪"));
        // the page swiped out of reach keeps no observer for its gone view, and shows again on return
        Fragment town = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // On the third tab, page 0 is out of the pager's adjacent range, so its view is destroyed.
        assertNull(town.getView());
        assertFalse(new ViewModelProvider(town).get(PageViewModel.class).getPageIndex().hasObservers());
        clickText(root, "本乡");
        assertNotNull(findByText(root, "王建国"));

        clickText(root, "返回");
        // Back finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
