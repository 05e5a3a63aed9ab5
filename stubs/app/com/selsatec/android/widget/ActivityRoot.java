// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.View;

/**
 * Base of the ordinary screens. A screen with a title bar puts a {@link CustomeTitleBar} in its layout
 * and sets {@link #customTitleBarResId} to its id before setContentView; the title bar is then looked up,
 * shows the activity's title and its back button goes back. A top-level screen (a tab of the portal)
 * passes Back on to the activity that hosts it.
 */
public class ActivityRoot extends BaseActivity {

    /** Id of the layout's title bar; 0 for a screen without one. Must be set before setContentView. */
    protected int customTitleBarResId = 0;

    /** True on a top-level screen: Back goes to the hosting activity instead of closing this screen. */
    protected boolean isTopLevel = false;

    private CustomeTitleBar customTitleBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findCustomTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findCustomTitleBar();
    }

    private void findCustomTitleBar() {
        customTitleBar = null;
        if (customTitleBarResId == 0) {
            return;
        }
        View view = findViewById(customTitleBarResId);
        if (view instanceof CustomeTitleBar) {
            customTitleBar = (CustomeTitleBar) view;
            customTitleBar.setTitle(getTitle());
            customTitleBar.getLeftBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** The title bar found by customTitleBarResId, or null. */
    protected CustomeTitleBar getCustomTitleBar() {
        return customTitleBar;
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (customTitleBar != null) {
            customTitleBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        Activity parent = getParent();
        if (isTopLevel && parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
