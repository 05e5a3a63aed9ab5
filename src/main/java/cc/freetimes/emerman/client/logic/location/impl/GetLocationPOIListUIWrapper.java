/*
 * Drives the activity's location-result area: a RecyclerView of PoiItem rows, a spinning progress
 * image, and a no-data panel with a hint. The constructor looks the views up in the activity, so
 * the activity's layout must already be set. The wrapper owns one list shared by reference with
 * the adapter. Callers fill it through getPoiItems and switch views with setContentType, which
 * clears the list and the selection when moving to progress or noData. Selection changes in the
 * adapter are forwarded to the abstract onSelectionChanged.
 */
package cc.freetimes.emerman.client.logic.location.impl;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.freetimes.emerman.client.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取位置信息结果的包装
 */
public abstract class GetLocationPOIListUIWrapper {
    private Activity activity;
    private RecyclerView recyclerView;
    private ImageView progressView;

    private Animation loadingAnimation;
    private View noDataLayout;
    private TextView noDataHintView;
    /**
     * Created once in the constructor and never replaced, so the adapter and getPoiItems callers
     * see the same instance.
     */
    private List<PoiItem> poiItems;
    protected GetLocationPOIListAdapter adapter;

    /**
     * 构造窗口操作对象的实例
     */
    public GetLocationPOIListUIWrapper(Activity activity) {
        this.activity = activity;
        poiItems = new ArrayList<>();
        initViews();
    }

    /**
     * 初始化控件及数据适配器
     */
    private void initViews() {
        this.recyclerView = activity.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
        this.loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.widget_loading_big1);
        this.progressView = activity.findViewById(R.id.chatting_get_location_activity_progress_view);
        this.noDataLayout = activity.findViewById(R.id.chatting_get_location_activity_nodata_LL);
        this.noDataHintView = activity.findViewById(R.id.chatting_get_location_activity_nodata_hintView);

        //适配器
        adapter = new GetLocationPOIListAdapter(activity, poiItems) {
            @Override
            protected void onSelectionChanged() {
                GetLocationPOIListUIWrapper.this.onSelectionChanged();
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * 当选择项发生改变时，回调该方法后在适当的地方可以获取到新的选中的地址
     */
    protected abstract void onSelectionChanged();

    public GetLocationPOIListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the live list, not a copy. After changing it, the adapter must be notified for the
     * rows to update.
     */
    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    /**
     * 清空当前的选中信息
     */
    public void clearSelection() {
        //清空适配器中的选中信息
        adapter.clearSelection();

        //滚动到顶部
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * 设置无数据时的提示信息
     */
    public GetLocationPOIListUIWrapper setNoDataHint(String noDataMessage) {
        // Returns this so calls can chain, as showNoData does.
        noDataHintView.setText(noDataMessage);
        return this;
    }

    /**
     * 根据内容类型切换显示不同的视图
     *
     * @param type 要切换的内容
     */
    public GetLocationPOIListUIWrapper setContentType(ContentType type) {
        // Each case sets all three views so exactly one of the list, spinner and no-data panel is
        // visible. The animation is started only for progress and cleared in the other cases.
        switch (type) {
            case data:
                recyclerView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                progressView.clearAnimation();
                noDataLayout.setVisibility(View.GONE);
                break;
            case progress:
                recyclerView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation(loadingAnimation);
                noDataLayout.setVisibility(View.GONE);
                // Entering progress empties the previous results and selection, so a new query
                // starts from no rows.
                clearData();
                break;
            case noData:
                recyclerView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                progressView.clearAnimation();
                noDataLayout.setVisibility(View.VISIBLE);
                clearData();
                break;
        }

        return this;
    }

    /**
     * 显示没有数据的提示信息
     */
    public void showNoData(String message) {
        // The hint text is set first, then the panel is shown and the data cleared.
        this.setNoDataHint(message).setContentType(ContentType.noData);
    }

    /**
     * 清空数据
     */
    private void clearData() {
        poiItems.clear();
        // Resetting through setSelectedPosition also notifies the adapter, which redraws the
        // now-empty list and fires onSelectionChanged.
        adapter.setSelectedPosition(-1);
    }

    /**
     * 当前的查询活动包含的显示内容的类型
     */
    public enum ContentType {
        /**
         * 有有效数据显示
         */
        data,
        /**
         * 没有数据显示，显示提示信息
         */
        noData,
        /**
         * 显示查询进度
         */
        progress
    }
}
