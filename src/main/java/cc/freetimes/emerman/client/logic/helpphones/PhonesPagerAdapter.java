/*
 * Supplies the four tabs of the phone pager: each title comes from titles and each page is a
 * PhonesFragment built with its position, which selects the category it shows.
 */
package cc.freetimes.emerman.client.logic.helpphones;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 求救电话数据页。
 */
public class PhonesPagerAdapter extends FragmentPagerAdapter {
    private final static String[] titles = {"部门电话", "乡镇电话", "服务电话", "工程车辆"};

    public PhonesPagerAdapter( Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The page count follows the title array; PhonesFragment maps positions 0 to 3 to
        // categories.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return PhonesFragment.newInstance(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
