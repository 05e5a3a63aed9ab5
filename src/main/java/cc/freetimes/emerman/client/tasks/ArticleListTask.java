/*
 * Loads articles in the background through ArticleTypeResources and hands the parsed list to a
 * subclass. doInBackground returns the raw server result. onPostExecute runs on the UI thread;
 * only when that result is non-null and marked successful does it parse the return value as a JSON
 * string and call onArticlesLoaded. On any failure the callback is skipped, so subclasses get no
 * signal and the failure appears only in the log.
 */
package cc.freetimes.emerman.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cc.freetimes.emerman.client.cache.ArticleTypeResources;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;

import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 文章类型加载
 *
 */
public abstract class ArticleListTask  extends AsyncTask<String, Integer, DataFromServer> {
	private static final String logTag = ArticleListTask.class.getSimpleName();
	
	private Context context = null;
	
	public ArticleListTask (Context context) {
		this.context = context;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return ArticleTypeResources.requestArticles(context);
	}

	protected abstract void onArticlesLoaded (ArrayList<ArticleEntity> articleEntities);

	@Override
	protected void onPostExecute(DataFromServer result) {
		ArrayList<ArticleEntity> listForForm = null;
		if ( (result != null) && (result.isSuccess()) ) {
			listForForm = EmergencyRemote.parseArticleList((String)result.getReturnValue());
			onArticlesLoaded(listForForm);
			Log.d(logTag, "好友列表读取成功，共有好友数："+(listForForm!=null?listForForm.size():0));
		} else {
			Log.e(logTag, "好友列表从服务端获取失败.");
		}
	}
}
