// Stand-in for the FloatMenu popup menu (com.noober.floatmenu), which is not published: written from its callers.
package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮菜单：一列菜单项，在锚点视图（标题栏右侧按钮）下方弹出，点击某项时通知监听器并收起。
 */
public class FloatMenu extends PopupWindow {

    /**
     * 菜单项点击监听器。
     */
    public interface OnItemClickListener {
        /**
         * @param view 被点击的菜单项视图
         * @param position 菜单项在列表中的位置
         */
        void onClick(View view, int position);
    }

    private final Activity activity;
    private final View anchor;
    private final LinearLayout menuLayout;
    private List<MenuItem> items = new ArrayList<>();
    private int textColor = Color.BLACK;
    private OnItemClickListener listener;

    public FloatMenu(Activity activity, View anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(menuLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setElevation(dp(4));
        // 点击菜单外部时收起
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 设置菜单项。
     */
    public void items(List<MenuItem> items) {
        this.items = items;
        buildItems();
    }

    /**
     * 设置菜单项文字的颜色。
     */
    public void setTextColor(int color) {
        textColor = color;
        buildItems();
    }

    /**
     * 设置菜单项点击监听器。
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 在锚点视图下方（右对齐）弹出菜单；已弹出时收起。
     */
    public void show() {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor, 0, 0, Gravity.END);
        }
    }

    private void buildItems() {
        menuLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            TextView itemView = new TextView(activity);
            itemView.setText(item.item);
            itemView.setTextColor(textColor);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(dp(16), dp(10), dp(16), dp(10));
            if (item.itemResId != 0) {
                itemView.setCompoundDrawablesWithIntrinsicBounds(item.itemResId, 0, 0, 0);
                itemView.setCompoundDrawablePadding(dp(8));
            }
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                }
            });
            menuLayout.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
