/*
 * Opens a screen titled 应急救援电话 from the activity_rescue_phone_list layout. onCreate builds the
 * view and then calls prepareData, whose body is empty.
 */
package cc.freetimes.emerman.client.logic.home;

import android.os.Bundle;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.ActivityRoot;

public class RescuePhoneListActivity extends ActivityRoot {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        prepareData();
    }

    private void prepareData() {

    }

    private void initView() {
        // The title bar id is set before the layout is inflated, and setTitle comes after it.
        customTitleBarResId = R.id.rescue_phone_list_title_bar;
        setContentView(R.layout.activity_rescue_phone_list);
        setTitle("应急救援电话");
    }
}
