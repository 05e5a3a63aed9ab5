package cc.freetimes.common.SortAndSearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import cc.freetimes.emerman.client.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEditTextTest {

    @Test
    public void enterSearchesTheTextAndTheClearIconEmptiesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.workers_list_view);
        // Runs the layout pass so the view has a size. createBitmap throws for a width or height
        // of 0.
        shadowOf(Looper.getMainLooper()).idle();
        SearchEditText search = activity.findViewById(R.id.main_search);
        List<String> searched = new ArrayList<>();
        search.setOnSearchClickListener((v, text) -> searched.add(text));

        search.setText("张明");
        // This also proves the view was given a non-zero size.
        search.draw(new Canvas(Bitmap.createBitmap(search.getWidth(), search.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down and up together must give exactly one search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, searched.size());
        assertEquals("张明", searched.get(0));

        // a tap on the right end, where the clear icon is
        Rect visible = new Rect();
        search.getGlobalVisibleRect(visible);
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP, 4 px inside the right edge of the visible area and halfway down, sent
        // straight to onTouchEvent.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, visible.right - 4, visible.centerY(), 0));
        assertEquals("", search.getText().toString());
    }
}
