/*
 * Caches articles fetched from the server in one shared observable list and hands out per-type
 * views of it. A refresh, either blocking through refreshArticles or in the background through
 * loadArticlesAsync, replaces the whole list via setArticles, and setArticles notifies observers
 * of the newest entry. The filter methods build new observables each time, so a filtered result
 * does not change on later refreshes. countUnread combines a refresh with the per-sub-type limit
 * to count unread type-1 articles.
 */
package cc.freetimes.emerman.client.cache;

import android.content.Context;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.article.ArticleSubTypeComparator;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.ArticleListTask;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * 资讯缓存，向服务器请求资讯数据供界面显示和交互处理。
 *
 */
@SuppressWarnings("all")
public class ArticleTypeResources {
    /**
     * disasterTypeNames and badgeResIds are parallel arrays of six entries each: the name at an
     * index goes with the drawable at the same index.
     */
    public static final String[] disasterTypeNames = {"气象", "森林火灾", "地质", "洪涝", "地震", "道路"};
    public static final int[] badgeResIds = new int[]{
            R.drawable.badge_qixiang, R.drawable.badge_huozai, R.drawable.badge_dizhizaihai, R.drawable.badge_honglao, R.drawable.badge_dizhen, R.drawable.badge_daolushigong
    };

    public static final String[] categoryNames = {"自然灾害", "事故灾难", "安全与生活", "自救互救常识", "应急避险标识"};
    public static final String[] planTypeNames = {"专项预案", "部门预案"};

    /**
     * Uses the logged-in user's uid, or an empty id when nobody is set, and returns the server
     * reply as is, which may be a failure.
     */
    public static DataFromServer requestArticles(Context context) {
        UserElementEntity currentUser = MyApplication.getInstance(context).getCurrentUser();
        String userid = currentUser != null ? currentUser.getUser_uid() : "";
        return EmergencyRemote.queryArticles(userid);
    }

    /**
     * 统计类型1资讯中的未读数量.
     */
    public int countUnread(Context context) {
        /*每个子类型最多取5条类型1的资讯，计算未读条数*/
        int myType = 1;
        // Passes refresh=true, so every count first re-fetches from the server. For example, if
        // one sub-type has 7 articles and the first 5 after sorting include 2 with i_read 0, only
        // those 2 count toward the total.
        int limit = 5;
        int unread = 0;
        for (ArticleEntity ae : getLimitedArticlesByType(context, myType, true, limit).getDataList()) {
            if (ae.getI_read() < 1)
                unread++;
        }
        return unread;
    }

    /**
     * 获得每种类别内按照结构排序的列表，以满足UI特殊展示需要
     */
    private static void limitPerSubType(ArrayListObservable<ArticleEntity> instances, int numPerType) {
        //1，分别按类排序
        ArticleSubTypeComparator comparator = new ArticleSubTypeComparator();
        // The loop below counts consecutive runs, so articles sharing a sub-type must be adjacent
        // after this sort for the limit to apply per sub-type.
        Collections.sort(instances.getDataList(), comparator);
        //2，分别按类别截取数量
        ArrayList<ArticleEntity> resultList = new ArrayList<ArticleEntity>();
        int numInCurrType = 0;
        // Tracks the sub-type of the current run and how many of its articles have been seen. Each
        // run starts when the sub-type differs from the previous article's.
        String currType = "x";
        for (ArticleEntity ae : instances.getDataList()) {
            // Articles without a sub-type form a group of their own.
            if (Objects.equals(ae.getSub_type(), currType)) {//相同
                // With numPerType 5 and a run of 7, the first is added in the else branch with
                // count 1, the next four are added at counts 1 to 4, and the last two are dropped,
                // so 5 remain. The first of each run is always kept, even when numPerType is 0.
                if (numInCurrType < numPerType) {
                    resultList.add(ae);
                }
                numInCurrType++;
            } else {//不同
                currType = ae.getSub_type();
                numInCurrType = 1;
                resultList.add(ae);
            }
        }
        // The observable passed in was freshly built by getArticlesByType, so trimming it leaves
        // the shared articles list untouched.
        instances.setDataList(resultList, false);
    }

    /*所有资讯的数据模型*/
    private ArrayListObservable<ArticleEntity> articles = new ArrayListObservable<ArticleEntity>();

    //获得指定类型的资讯供界面绑定显示

    /**
     * @param type    int类型的资讯类型代码
     * @param refresh 是否需要先从服务器刷新资讯数据
     * @return 返回一个指定类型的资讯集合
     */
    public ArrayListObservable<ArticleEntity> getArticlesByType(Context context, int type, boolean refresh) {
        if (refresh) {
            // If the refresh fails, the previously cached articles are filtered instead.
            refreshArticles(context);
        }

        ArrayList<ArticleEntity> selectedItems = new ArrayList<ArticleEntity>();
        for (ArticleEntity item : articles.getDataList()) {
            // The type code is compared as text, so type 1 matches only items whose type is
            // exactly "1".
            if (String.valueOf(type).equals(item.getType())) {
                selectedItems.add(item);
            }
        }
        // A new observable wraps a new list. Observers of the shared model are not attached, and
        // later refreshes do not update this result.
        ArrayListObservable<ArticleEntity> result = new ArrayListObservable<ArticleEntity>();
        result.setDataList(selectedItems, false);
        return result;
    }

    /**
     * 功能同上，在返回的资讯列表中每个子类型最多截取指定数量.
     */
    public ArrayListObservable<ArticleEntity> getLimitedArticlesByType(Context context, int type, boolean refresh, int limit) {
        ArrayListObservable<ArticleEntity> dataList = getArticlesByType(context, type, refresh);
        limitPerSubType(dataList, limit);
        return dataList;
    }

    public void setArticles(ArrayList<ArticleEntity> newSet) {
        // The whole list is replaced. Observers are notified only when the new list is non-empty,
        // and they receive its last element; an empty set produces no notification.
        articles.setDataList(newSet, false);

        //通知观察者最新的是哪条。
        if (articles.getDataList().size() > 0)
            articles.notifyObservers(
                    new ArrayListObservable.UpdateDataToObserver<ArticleEntity>(
                            ArrayListObservable.UpdateTypeToObserver.unknow,
                            articles.get(articles.getDataList().size() - 1)));
    }

    public void loadArticlesAsync(Context context) {
        // Each call starts a new task whose callback installs the loaded list through setArticles.
        // Nothing prevents two loads from overlapping.
        ArticleListTask task = new ArticleListTask(context) {
            @Override
            protected void onArticlesLoaded(ArrayList<ArticleEntity> instances) {
                setArticles(instances);
            }
        };
        task.execute();
    }

    /**
     * Returns true only when a reply arrived and reports success. On failure the cached list is
     * kept as it was.
     */
    public boolean refreshArticles(Context context) {
        DataFromServer df = requestArticles(context);
        boolean result = false;
        if (df != null && df.isSuccess()) {
            result = true;
        }

        if (result) {//成功
            setArticles(EmergencyRemote.parseArticleList((String) df.getReturnValue()));
        }
        return result;
    }
}
