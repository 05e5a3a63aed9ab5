// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selsatec.android.widget.alert.AlertDialog;

/**
 * Toasts by type, a plain message dialog and two layout helpers.
 */
public class WidgetUtils {

    /** Set by the application when its class loads. */
    public static int a;

    public enum ToastType {
        INFO, OK, WARN, ERROR
    }

    /** A toast; warnings and errors stay long, information and confirmations short. */
    public static void showToast(Context context, CharSequence text, ToastType type) {
        int duration = (type == ToastType.WARN || type == ToastType.ERROR) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        showToast(context, text, duration, type);
    }

    /** A toast shown for the given duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG). */
    public static void showToast(Context context, CharSequence text, int duration, ToastType type) {
        Toast.makeText(context, text, duration).show();
    }

    /** A dialog with a title, a message and an OK button. */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
