/*
 * Abstract pager that lays a subclass's function items out as pages of grids with a page
 * indicator, then adds itself to a container. The constructor stores activity and container, calls
 * populate, and only then attaches the view. populate asks the subclass for its items, splits them
 * into pages of 8 shown as 4-column grids, and builds an indicator per page. Because populate runs
 * inside this constructor, a subclass's getFunctionItems is called before that subclass's own
 * field initializers and constructor body have run.
 */
package cc.freetimes.emerman.client.functions;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.DisplayUtils;

import com.selsatec.android.widget.SimpleGridView;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.epc.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * 所有向SimpleViewPager添加GridView的模版基类。
 *
 */
public abstract class FunctionGridBase extends SimpleViewPager {

    // 始终记录这个实例不会为null
    protected Activity activity = null;

    // 始终记录这个实例不会为null
    protected FrameLayout container = null; // 要往里添加的容器


    /**
     * 注意： activity、container仍然不能为空！
     * @param activity 此activity实例保证不会为null。
     * @param container 此container保证不会为null。
     */
    public FunctionGridBase(Activity activity, FrameLayout container) {
        super(activity, R.layout.plus_functions_viewpager, R.id.plus_functions_viewpager_layoutBottom, R.id.plus_functions_viewpager_viewPager);
        // Both fields are set before populate, which reads activity when it builds the grids and
        // the indicators.
        this.activity = activity;
        this.container = container;

        populate();

        // Attached only after the pages exist, filling the container in both directions.
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    protected SimpleGridView.ItemClickListener createItemClickListener(Activity activity, final int functionIndex) {
        // The listener ignores the clicked item's data and reports the functionIndex captured when
        // it was created.
        return new SimpleGridView.ItemClickListener(functionIndex) {
            @Override
            public void onItemClick(Object data) {
                onFunctionClicked(functionIndex);
            }
        };
    }

    /**
     * 返回所有可用拓展功能的集合。
     */
    protected abstract ArrayList<SimpleGridView.GridItem> getFunctionItems();

    /**
     * 此方法返回GridView实例，它将显示在一页中。
     *
     * @param functionItems 将要显示在一页中的功能描述。
     */
    protected SimpleGridView createGridView(Activity activity, ArrayList<SimpleGridView.GridItem> functionItems) {
        SimpleGridView gv = new SimpleGridView(activity,
                R.layout.plus_functions_gridview //  gridview的布局
                , R.id.plus_functions_gridview_id // gridview的id资源
                , R.layout.plus_functions_gridview_item //gridview的item布局
                , R.id.plus_functions_gridview_item_nameView, R.id.plus_functions_gridview_item_imageView
                , functionItems);

        // A transparent selector removes the grid's default highlight on touched items.
        gv.getGridview().setSelector(new ColorDrawable(Color.TRANSPARENT));
        // With 8 items per page, 4 columns give two rows of four.
        gv.getGridview().setNumColumns(4);

        return gv;
    }

    /**
     * 在点击GridView网格中的某个Item后，这个方法将被调用。
     *
     * @param index 用户点击的Item索引位置，可用于区分点击的是哪个功能。
     */
    protected abstract void onFunctionClicked(int index);



    protected Drawable getTintedDrawable(int resId, ColorStateList tint) {
        // mutate() keeps the tint off the state that other views of the same icon share.
        Drawable drawable = activity.getResources().getDrawable(resId).mutate();
        drawable.setTintList(tint);
        return drawable;
    }
    
    /**
     * 创建与页数对应的指示器。
     *
     * @param activity 此activity实例保证不会为null。
     * @param propertiesCount 属性个数
     * @param propertiesCountPerPage 每页显示的项目（属性）个数。
     */
    protected ArrayList<PagerIndicator> createIndicators(Activity activity, int propertiesCount, int propertiesCountPerPage) {
        ArrayList indicators = new ArrayList();

        // One indicator is created for each page that getPageCount reports for this item count and
        // page size.
        int totalPages = CommonUtils.getPageCount(propertiesCount, propertiesCountPerPage);

        for (int i = 0; i < totalPages; i++) {
            // 使用一个内部类来指定Selected 与 unSelected时的图片
            ImageView indicator = new SimpleViewPager.DefaultPaggerIndicatorImageView(activity) {
                @Override
                public void setIndicatorSelected(boolean selected) {
                    // Each indicator switches between the selected and the unselected icon
                    // according to the flag it is given.
                    this.setImageResource(selected ? R.drawable.func_pager_indicator_selected_icon
                                                        : R.drawable.func_pager_indicator_unselected_icon);
                }
            };

            // 5dp of padding on the left and right spaces the indicators apart; the vertical
            // padding is 0.
            indicator.setPadding(DisplayUtils.dpToPx(activity, 5), DisplayUtils.dpToPx(activity, 0), DisplayUtils.dpToPx(activity, 5), DisplayUtils.dpToPx(activity, 0));

            indicators.add(indicator);
        }
        return indicators;
    }

    /**
     * 将传进来的功能描述项目集合按每页的项数分到对应的GridView中去。
     *
     * @param activity 此activity实例保证不会为null。
     * @param functionItems 所有有可用功能的集合。
     * @param propertiesCountPerPage 每页显示的项目个数。
     */
    protected ArrayList<View> splitIntoPages(Activity activity, ArrayList<SimpleGridView.GridItem> functionItems, int propertiesCountPerPage) {
        ArrayList<View> ret = new ArrayList<View>();
        ArrayList<SimpleGridView.GridItem> page = null;
        // 按每页项数分发到gridview中
        for (int i = 0; i < functionItems.size(); i++) {
            // A new page starts at every index that is a multiple of the page size, and the
            // previous page is flushed first. For example, 10 items at 8 per page flush items 0 to
            // 7 at i=8, then items 8 and 9 at the last index, giving 2 grids. A page size of 0
            // throws ArithmeticException here, and an empty list returns no pages.
            if (i % propertiesCountPerPage == 0) {
                if (page != null) {
                    ret.add(createGridView(activity, page));
                }
                page = new ArrayList<SimpleGridView.GridItem>();
            }
            page.add(functionItems.get(i));
            // 找到了集合的底部
            if (i == functionItems.size() - 1) {
                ret.add(createGridView(activity, page));
            }
        }

        return ret;
    }

    // 将gridview和指示器放入容器中
    public void populate() {

        // The same list feeds both the pages and the indicator count, so it must not be null.
        ArrayList<SimpleGridView.GridItem> functionItems = getFunctionItems();

        // Both calls must use the same page size so that the grids and the indicators line up.
        initPages(splitIntoPages(activity, functionItems, 8),
                createIndicators(activity, functionItems.size(), 8));
    }
}
