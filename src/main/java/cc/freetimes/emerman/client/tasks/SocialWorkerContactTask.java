/*
 * Loads rescue contacts through SocialWorkerContactService, which needs no Context. onPostExecute
 * runs on the UI thread; it parses the return value with the same social-worker parser as
 * SocialWorkerListTask and calls onContactsLoaded only when the result is non-null and successful.
 * A failed request skips the hook and is only logged.
 */
package cc.freetimes.emerman.client.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.SocialWorkerContactService;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 加载社工联系人
 *
 */
public abstract class SocialWorkerContactTask  extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = SocialWorkerContactTask.class.getSimpleName();
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return SocialWorkerContactService.requestRoster();
	}

	protected abstract void onContactsLoaded (ArrayList<SocialWorkerEntity> contactEntities);

	@Override
	protected void onPostExecute(DataFromServer result) {
		ArrayList<SocialWorkerEntity> listForForm = null;
		if ( (result != null) && (result.isSuccess()) ) {
			listForForm = EmergencyRemote.parseSocialWorkerList((String)result.getReturnValue());
			onContactsLoaded(listForForm);
			Log.d(logTag, "救援联系表读取成功，共有联系人数："+(listForForm!=null?listForForm.size():0));
		} else {
			Log.e(logTag, "救援联系表表从服务端获取失败.");
		}
	}
}
