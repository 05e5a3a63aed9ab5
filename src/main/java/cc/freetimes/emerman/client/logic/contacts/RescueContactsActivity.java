/*
 * Shows the rescue contact lists as three swipeable pages with tabs above them. onCreate first
 * builds the layout, pager and tabs, then wires the title bar's back button to close the screen.
 */
package cc.freetimes.emerman.client.logic.contacts;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.ActivityRoot;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

/**
 * 显示应急救援单位通讯录
 * 分为三个页面，本乡、专业队伍、协助机构
 */
public class RescueContactsActivity extends ActivityRoot {

    private void initListeners() {
        getCustomTitleBar().getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RescueContactsActivity.this.finish();
            }
        });
    }

    private void initViews() {
        customTitleBarResId = R.id.rescue_contacts_title_bar;
        setContentView(R.layout.activity_rescue_contacts);
        setTitle("应急救援联系表");
        // Pages come from SectionsPagerAdapter, which builds one PlaceholderFragment per index.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Tabs take their count and titles from the pager's adapter and follow its page changes.
        tabs.setupWithViewPager(viewPager);

        // The button gets a click action, but it is hidden below, so users cannot trigger it.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // 隐藏右下方浮动按钮
        fab.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initListeners looks up the back button in the title
        // bar that this layout provides.
        initViews();
        initListeners();
    }
}
