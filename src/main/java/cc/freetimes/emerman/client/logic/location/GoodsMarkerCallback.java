/*
 * Waits for the map camera animation it is given, then shows a goods marker's details. onFinish
 * posts a GoodsMarkerUpdater after 300 ms and passes this object, so the updater can read the
 * activity and entity kept here.
 */
package cc.freetimes.emerman.client.logic.location;

import android.os.Handler;

import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.amap.api.maps.AMap;

/**
 * cc.freetimes.emerman.client.logic.location
 * Function: 生活必需品对象标注动画回调
 */

class GoodsMarkerCallback implements AMap.CancelableCallback {
    final ViewLocationActivity activity;
    final GoodsEntity entity;
    GoodsMarkerCallback( ViewLocationActivity activity, GoodsEntity entity ){
        this.activity = activity;
        this.entity = entity;
    }
    @Override
    public void onFinish() {
        Handler handler = new Handler();
        // 延时300毫秒再更新样式
        handler.postDelayed(new GoodsMarkerUpdater( this ), 300L);
    }

    /**
     * A cancelled animation posts nothing, so no info window opens for it.
     */
    @Override
    public void onCancel() {
    }
}
