/*
 * Follows the same flow for a social worker marker. When the camera animation ends, onFinish waits
 * 300 ms and then runs a SocialWorkerMarkerUpdater, which reads the activity and entity kept here.
 * A cancelled animation does nothing.
 */
package cc.freetimes.emerman.client.logic.location;

import android.os.Handler;

import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.maps.AMap;

class SocialWorkerMarkerCallback implements AMap.CancelableCallback {
    final ViewLocationActivity activity;
    final SocialWorkerEntity entity;
    SocialWorkerMarkerCallback( ViewLocationActivity activity, SocialWorkerEntity entity ){
        this.activity = activity;
        this.entity = entity;
    }
    @Override
    public void onFinish() {
        Handler handler = new Handler();
        // 延时300毫秒再更新样式
        handler.postDelayed(new SocialWorkerMarkerUpdater( this ), 300L);
    }

    @Override
    public void onCancel() {
    }
}
