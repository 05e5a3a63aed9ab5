// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's message dialog: an optional icon and title, a message, an optional custom view and up to two
 * buttons (negative, positive). A button runs its listener (if any) and then closes the dialog. Built
 * with {@link Builder}.
 */
public class AlertDialog extends Dialog {

    private final TextView messageView;

    private AlertDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int padding = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, dp(context, 8));

        if (builder.title != null || builder.iconResId != 0) {
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            if (builder.iconResId != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(builder.iconResId);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.rightMargin = dp(context, 8);
                header.addView(icon, iconParams);
            }
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            header.addView(titleView);
            root.addView(header);
        }

        messageView = new TextView(context);
        messageView.setText(builder.message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, dp(context, 12), 0, dp(context, 4));
        messageView.setVisibility(builder.message != null ? View.VISIBLE : View.GONE);
        ScrollView messageScroll = new ScrollView(context);
        messageScroll.addView(messageView);
        root.addView(messageScroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (builder.view != null) {
            if (builder.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.view.getParent()).removeView(builder.view);
            }
            FrameLayout custom = new FrameLayout(context);
            custom.addView(builder.view);
            root.addView(custom);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (builder.negativeText != null) {
            buttons.addView(createButton(context, builder.negativeText, builder.negativeListener,
                    DialogInterface.BUTTON_NEGATIVE));
        }
        if (builder.positiveText != null) {
            buttons.addView(createButton(context, builder.positiveText, builder.positiveListener,
                    DialogInterface.BUTTON_POSITIVE));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    private Button createButton(Context context, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                dismiss();
            }
        });
        return button;
    }

    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /** The TextView that shows the message. */
    public TextView getMessageView() {
        return messageView;
    }

    /** Collects the dialog's parts; show() builds and shows it. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int iconResId;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether Back and a touch outside close the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(int titleResId) {
            return setTitle(context.getText(titleResId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(context.getText(messageResId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textResId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textResId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
