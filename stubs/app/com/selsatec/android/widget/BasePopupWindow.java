// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-window popup built from a layout: the part with the pop layout id holds the choices, and a touch
 * outside that part closes the popup. Subclasses find their views in initViews(View), which runs while the popup
 * is being built.
 */
public abstract class BasePopupWindow extends PopupWindow {

    /** The listener given to the constructor, for the subclass's buttons. */
    protected View.OnClickListener onClickListener;

    public BasePopupWindow(Activity activity, View.OnClickListener listener, int layoutResId, final int popLayoutId) {
        super(activity);
        this.onClickListener = listener;
        final View contentView = LayoutInflater.from(activity).inflate(layoutResId, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0, 0, 0)));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isOutsidePopLayout(contentView, popLayoutId, event)) {
                    dismiss();
                }
                return true;
            }
        });
        initViews(contentView);
    }

    private static boolean isOutsidePopLayout(View contentView, int popLayoutId, MotionEvent event) {
        View popLayout = contentView.findViewById(popLayoutId);
        if (popLayout == null) {
            return true;
        }
        if (popLayout == contentView) {
            return false;
        }
        Rect area = new Rect();
        popLayout.getDrawingRect(area);
        ((ViewGroup) contentView).offsetDescendantRectToMyCoords(popLayout, area);
        return !area.contains((int) event.getX(), (int) event.getY());
    }

    /** Finds and sets up the popup's views. */
    protected abstract void initViews(View contentView);

    /** A listener that closes the popup (for a Cancel button). */
    protected View.OnClickListener createDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
