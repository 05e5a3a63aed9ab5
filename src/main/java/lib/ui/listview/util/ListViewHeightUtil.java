package lib.ui.listview.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 放在可滚动页面中的 ListView 不能自己滚动，需按全部行的高度设置其高度。
 */
public class ListViewHeightUtil {

    /**
     * 将 ListView 的高度设为所有行与分隔线高度之和；没有适配器时不做处理。
     */
    public static void adjustHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Once the list is laid out, rows may be at most its inner width. Before layout the width
        // is 0, so rows take their natural width instead.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                Math.max(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), 0),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // An unspecified height lets each row report its full height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, and none when there are no rows. For example, 3 rows of
        // 40, divider 1 and padding 8+8 give 120+2+16 = 138.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
