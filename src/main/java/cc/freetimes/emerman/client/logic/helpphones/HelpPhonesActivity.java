/*
 * Shows the emergency phone screen: a tab strip tied to a pager of four phone-list pages, with the
 * title bar back button closing the screen. onCreate runs setupContent before bindBackButton,
 * because the back button is reached through the custom title bar that setupContent configures and
 * inflates.
 */
package cc.freetimes.emerman.client.logic.helpphones;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.ActivityRoot;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class HelpPhonesActivity extends ActivityRoot {
    /**
     * onCreate。
     * @param savedInstanceState    Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContent();

        bindBackButton();
    }

    /**
     * 设置页面内容。
     */
    private void setupContent(){
        customTitleBarResId = R.id.help_phones_title_bar;

        setContentView(R.layout.activity_help_phones);
        setTitle("求救报警");

        PhonesPagerAdapter sectionsPagerAdapter = new PhonesPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Linking the tabs to the pager takes the tab labels from the adapter's page titles and
        // keeps tab selection and swiping in step.
        tabs.setupWithViewPager(viewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The floating button is hidden right after its listener is set, so the snackbar can
        // appear only if later code makes the button visible.
        fab.setVisibility(View.GONE);
    }

    /**
     * 绑定回退事件。
     */
    private void bindBackButton(){
        getCustomTitleBar().getLeftBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
