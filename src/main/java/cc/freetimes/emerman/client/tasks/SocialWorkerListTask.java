/*
 * Loads social workers in the background through SocialWorkerCache, using the Context given to the
 * constructor. onPostExecute runs on the UI thread; if the result is non-null and marked
 * successful, it parses the return value as a string into SocialWorkerEntity objects and calls
 * onSocialWorkersLoaded. Otherwise the subclass hook is never called and the failure appears only
 * in the error log.
 */
package cc.freetimes.emerman.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.SocialWorkerCache;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 加载社工表
 *
 */
public abstract class SocialWorkerListTask  extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = SocialWorkerListTask.class.getSimpleName();
	
	private Context context = null;
	
	public SocialWorkerListTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return SocialWorkerCache.requestWorkers(context);
	}

	protected abstract void onSocialWorkersLoaded (ArrayList<SocialWorkerEntity> workerEntities);

	@Override
	protected void onPostExecute(DataFromServer result) {
		ArrayList<SocialWorkerEntity> listForForm = null;
		if ( (result != null) && (result.isSuccess()) ) {
			listForForm = EmergencyRemote.parseSocialWorkerList((String)result.getReturnValue());
			onSocialWorkersLoaded(listForForm);
			Log.d(logTag, "好友列表读取成功，共有好友数："+(listForForm!=null?listForForm.size():0));
		} else {
			Log.e(logTag, "好友列表从服务端获取失败.");
		}
	}
}
