// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages that swipe sideways with a row of indicators, one per page. The layout holds an androidx
 * ViewPager and the container for the indicators; initPages fills them.
 */
public class SimpleViewPager extends LinearLayout {

    /** A page indicator: shows whether its page is the current one. */
    public interface PagerIndicator {
        void setIndicatorSelected(boolean selected);
    }

    /** An ImageView indicator; subclasses choose the image for each state. */
    public static class DefaultPaggerIndicatorImageView extends ImageView implements PagerIndicator {
        public DefaultPaggerIndicatorImageView(Context context) {
            super(context);
        }

        @Override
        public void setIndicatorSelected(boolean selected) {
            setSelected(selected);
        }
    }

    private final ViewGroup indicatorContainer;
    private final ViewPager viewPager;

    public SimpleViewPager(Activity activity, int layoutResId, int indicatorContainerId, int viewPagerId) {
        super(activity);
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(layoutResId, this, true);
        indicatorContainer = (ViewGroup) findViewById(indicatorContainerId);
        viewPager = (ViewPager) findViewById(viewPagerId);
    }

    /** Shows the pages and their indicators; the indicator of the current page is selected. */
    protected void initPages(final ArrayList<View> pages, final ArrayList<PagerIndicator> indicators) {
        indicatorContainer.removeAllViews();
        for (PagerIndicator indicator : indicators) {
            indicatorContainer.addView((View) indicator);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(indicators, position);
            }
        });
        selectIndicator(indicators, viewPager.getCurrentItem());
    }

    private static void selectIndicator(ArrayList<PagerIndicator> indicators, int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setIndicatorSelected(i == position);
        }
    }
}
