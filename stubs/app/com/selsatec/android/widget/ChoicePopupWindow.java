// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.freetimes.emerman.client.R;

import java.util.ArrayList;

/**
 * A popup listing choices: the window layout holds a container, and each choice is inflated into it from
 * the item layout (icon and title in the TextView choice_popup_item_title, the optional subtitle in
 * choice_popup_item_subtitle). Tapping a choice calls onItemSelected with its id; the popup stays open
 * until the subclass dismisses it. A touch outside the container closes it.
 */
public abstract class ChoicePopupWindow extends BasePopupWindow {

    public static class ChoiceItem {
        private final String title;
        private final String subtitle;
        private final Drawable icon;
        private final int id;

        /**
         * @param subtitle may be null
         * @param icon shown left of the title with the bounds it already has; may be null
         */
        public ChoiceItem(String title, String subtitle, Drawable icon, int id) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.id = id;
        }
    }

    public ChoicePopupWindow(Activity activity, int windowLayoutResId, int itemContainerId, int itemLayoutResId,
            ArrayList<ChoiceItem> items) {
        super(activity, null, windowLayoutResId, itemContainerId);
        ViewGroup container = (ViewGroup) getContentView().findViewById(itemContainerId);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final ChoiceItem item : items) {
            View itemView = inflater.inflate(itemLayoutResId, container, false);
            TextView titleView = (TextView) itemView.findViewById(R.id.choice_popup_item_title);
            titleView.setText(item.title);
            titleView.setCompoundDrawables(item.icon, null, null, null);
            TextView subtitleView = (TextView) itemView.findViewById(R.id.choice_popup_item_subtitle);
            if (subtitleView != null) {
                subtitleView.setText(item.subtitle);
                subtitleView.setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected(item.id);
                }
            });
            container.addView(itemView);
        }
    }

    /** The choices are added by the constructor, once the items are known. */
    @Override
    protected void initViews(View contentView) {
    }

    /** A choice was tapped; id is the ChoiceItem's id. */
    protected abstract void onItemSelected(int id);
}
