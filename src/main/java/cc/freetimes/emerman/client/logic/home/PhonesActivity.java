/*
 * Opens a screen titled 求救报警 from the static activity_phones layout. onCreate sets up the view
 * first, then the listener and data steps, whose bodies are empty.
 */
package cc.freetimes.emerman.client.logic.home;

import android.os.Bundle;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.ActivityRoot;

/**
 * 求救报警页面.
 */
public class PhonesActivity extends ActivityRoot {


    private void prepareData() {

    }

    private void setupListeners() {

    }

    private void initView() {
        // The title bar id is assigned before setContentView, in the same order used by the other
        // activities in this package.
        customTitleBarResId = R.id.main_about_titleBar;
        setContentView(R.layout.activity_phones);
        setTitle("求救报警");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupListeners();
        prepareData();
    }
}
