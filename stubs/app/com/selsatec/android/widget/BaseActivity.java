// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.selsatec.android.AppManager;

/**
 * Base of every screen: keeps the activity in the application's activity stack while it lives.
 */
public class BaseActivity extends FragmentActivity {

    /** Window setup before onCreate: the screen gets no system title bar. */
    protected void c() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
