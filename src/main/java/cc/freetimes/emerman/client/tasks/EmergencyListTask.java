/*
 * Loads emergency measures in the background through EmergencyService and passes the parsed list
 * to the subclass hook. doInBackground returns the raw server result. onPostExecute runs on the UI
 * thread; it parses the return value as a string and calls onEmergencyLoaded only when that result
 * is non-null and successful. If the request fails, the hook is never invoked and the failure is
 * only logged.
 */
package cc.freetimes.emerman.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.EmergencyService;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 加载应急措施
 *
 */
public abstract class EmergencyListTask extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = EmergencyListTask.class.getSimpleName();
	
	private Context context = null;
	
	public EmergencyListTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return EmergencyService.requestEmergencies(context);
	}

	protected abstract void onEmergencyLoaded (ArrayList<EmergencyEntity> emergencyEntities);

	@Override
	protected void onPostExecute(DataFromServer result) {
		ArrayList<EmergencyEntity> listForForm = null;
		if ( (result != null) && (result.isSuccess()) ) {
			listForForm = EmergencyRemote.parseEmergencyList((String)result.getReturnValue());
			onEmergencyLoaded(listForForm);
			Log.d(logTag, "好友列表读取成功，共有好友数："+(listForForm!=null?listForForm.size():0));
		} else {
			Log.e(logTag, "好友列表从服务端获取失败.");
		}
	}
}
