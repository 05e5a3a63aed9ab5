package cc.freetimes.emerman.client.cache;

import android.content.Context;
import android.os.AsyncTask;

import base.android.util.common.BadgeUtil;
import cc.freetimes.emerman.client.MyApplication;

/**
 * 未读预警信息数：在后台统计，显示为桌面图标上的角标。
 */
public class UnreadCountProvider {
    private final Context context;

    public UnreadCountProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 从服务器重新统计未读数，完成后更新角标。
     */
    public void refresh() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return MyApplication.getInstance(context).getArticleCache().countUnread(context);
            }

            @Override
            protected void onPostExecute(Integer count) {
                BadgeUtil.setBadgeCount(context, count);
            }
        }.execute();
    }
}
