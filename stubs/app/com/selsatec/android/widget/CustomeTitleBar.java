// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.freetimes.emerman.client.R;

/**
 * The screens' own title bar, placed in a layout as a view of this class: a back button and a general
 * button on the left, the title in the middle and a general button on the right. It builds its children
 * itself; the two general buttons start hidden, the back button starts visible.
 */
public class CustomeTitleBar extends RelativeLayout {

    private Button leftBackButton;
    private Button leftGeneralButton;
    private Button rightGeneralButton;
    private TextView titleView;

    public CustomeTitleBar(Context context) {
        this(context, null);
    }

    public CustomeTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildChildren(context);
    }

    private void buildChildren(Context context) {
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
        }
        setMinimumHeight(dp(48));
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);

        leftBackButton = createButton(context, R.id.widget_title_left_backBtn);
        leftBackButton.setText("返回");
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(leftBackButton, backParams);

        leftGeneralButton = createButton(context, R.id.widget_title_left_generalBtn);
        leftGeneralButton.setVisibility(View.GONE);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RIGHT_OF, R.id.widget_title_left_backBtn);
        leftParams.addRule(CENTER_VERTICAL);
        leftParams.alignWithParent = true;
        leftParams.leftMargin = dp(4);
        addView(leftGeneralButton, leftParams);

        rightGeneralButton = createButton(context, R.id.widget_title_right_generalBtn);
        rightGeneralButton.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightGeneralButton, rightParams);

        titleView = new TextView(context);
        titleView.setId(R.id.widget_title_titleTV);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    private Button createButton(Context context, int id) {
        Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dp(8), 0, dp(8), 0);
        button.setAllCaps(false);
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public View getLeftBackButton() {
        return leftBackButton;
    }

    public Button getLeftGeneralButton() {
        return leftGeneralButton;
    }

    public Button getRightGeneralButton() {
        return rightGeneralButton;
    }

    public void setLeftBackButtonVisible(boolean visible) {
        leftBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
