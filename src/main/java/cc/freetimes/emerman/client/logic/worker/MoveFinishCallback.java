/*
 * Camera-animation callback that, when a move to a worker finishes, posts a ShowInfoWindowTask on
 * a new Handler 300 ms later to label and open that worker's marker; a cancelled move does
 * nothing.
 */
package cc.freetimes.emerman.client.logic.worker;

import android.os.Handler;

import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.maps.AMap;

class MoveFinishCallback implements AMap.CancelableCallback {

	final WorkersMapActivity activity;
	final SocialWorkerEntity entity;
	
	MoveFinishCallback(WorkersMapActivity workersMapActivity, SocialWorkerEntity entity) {
		activity = workersMapActivity;
		this.entity = entity;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {
		Handler handler = new Handler();
		handler.postDelayed(new ShowInfoWindowTask(this), 300);
	}
}
