/*
 * Loads emergency goods in the background through SectionLetterHelper and gives the parsed list to
 * the subclass. doInBackground returns the raw server result. onPostExecute runs on the UI thread
 * and calls onGoodsLoaded only when the result is non-null and successful, after parsing its
 * return value as a string. On failure the hook is skipped and only an error is logged.
 */
package cc.freetimes.emerman.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.SectionLetterHelper;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 加载应急物资
 *
 */
public abstract class GoodsListTask  extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = GoodsListTask.class.getSimpleName();
	
	private Context context = null;
	
	public GoodsListTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return SectionLetterHelper.requestGoods(context);
	}

	protected abstract void onGoodsLoaded (ArrayList<GoodsEntity> goodsEntities);

	@Override
	protected void onPostExecute(DataFromServer result) {
		ArrayList<GoodsEntity> listForForm = null;
		if ( (result != null) && (result.isSuccess()) ) {
			listForForm = EmergencyRemote.parseGoodsList((String)result.getReturnValue());
			onGoodsLoaded(listForForm);
			Log.d(logTag, "好友列表读取成功，共有好友数："+(listForForm!=null?listForForm.size():0));
		} else {
			Log.e(logTag, "好友列表从服务端获取失败.");
		}
	}
}
