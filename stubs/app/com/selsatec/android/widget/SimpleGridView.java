// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A grid of items, each an icon with a title, inflated from the given layouts. Tapping a cell calls the
 * item's listener.
 */
public class SimpleGridView extends LinearLayout {

    /** Told when its grid item is tapped. */
    public abstract static class ItemClickListener {
        private final int index;

        public ItemClickListener(int index) {
            this.index = index;
        }

        /** @param data the GridItem that was tapped */
        public abstract void onItemClick(Object data);
    }

    public static class GridItem {
        private final ItemClickListener listener;
        private final String title;
        private final Drawable icon;

        public GridItem(ItemClickListener listener, String title, Drawable icon) {
            this.listener = listener;
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }
    }

    private final GridView gridview;

    public SimpleGridView(Activity activity, int gridLayoutResId, int gridViewId, final int itemLayoutResId,
            final int itemNameViewId, final int itemImageViewId, final ArrayList<GridItem> items) {
        super(activity);
        setOrientation(VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(gridLayoutResId, this, true);
        gridview = (GridView) findViewById(gridViewId);
        gridview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = (convertView != null) ? convertView : inflater.inflate(itemLayoutResId, parent, false);
                GridItem item = items.get(position);
                ((TextView) cell.findViewById(itemNameViewId)).setText(item.title);
                ((ImageView) cell.findViewById(itemImageViewId)).setImageDrawable(item.icon);
                return cell;
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridItem item = items.get(position);
                if (item.listener != null) {
                    item.listener.onItemClick(item);
                }
            }
        });
    }

    public GridView getGridview() {
        return gridview;
    }
}
