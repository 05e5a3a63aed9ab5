/*
 * Fetches server configuration through DepartmentCache in the background. If the result is
 * non-null and successful, onPostExecute passes its return value to onConfigLoaded as an unparsed
 * string. On failure it only logs, and the subclass hook is not called.
 */
package cc.freetimes.emerman.client.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.DepartmentCache;

import com.selsatec.framework.dto.DataFromServer;

/**
 * 加载服务端配置信息
 *
 */
public abstract class ServerConfigTask  extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = ServerConfigTask.class.getSimpleName();
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return DepartmentCache.fetchDepartments();
	}

	protected abstract void onConfigLoaded (String infoAll);

	@Override
	protected void onPostExecute(DataFromServer result) {
		if ( (result != null) && (result.isSuccess()) ) {
			onConfigLoaded((String)result.getReturnValue());
			Log.d(logTag, "获取服务端配置信息成功.");
		} else {
			Log.e(logTag, "获取服务端配置信息失败.");
		}
	}
}
