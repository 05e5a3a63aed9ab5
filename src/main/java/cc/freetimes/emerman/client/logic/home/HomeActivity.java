/*
 * Home screen with shortcut tiles, external links and four article lists: disasters, alarms, news
 * and study material. initViews inflates the layout and gives each list an adapter whose
 * onDataChanged hook resizes the list or swaps it with an empty tip; initListeners wires the tiles
 * and links. refreshToView then replaces the four lists with those held by the application caches
 * and registers observers on the disaster and alarm lists so their changes refresh the adapters,
 * and onDestroy removes those observers. News and study lists are refreshed only in refreshToView
 * and onResume.
 */
package cc.freetimes.emerman.client.logic.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lib.ui.listview.util.ListViewHeightUtil;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.logic.article.ArticleListAdapter;
import cc.freetimes.emerman.client.logic.goods.GoodsMapActivity;
import cc.freetimes.emerman.client.logic.worker.WorkersMapActivity;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;

import java.util.Observable;
import java.util.Observer;

public class HomeActivity extends DataLoadableActivity {

    LinearLayout alarmLayout; /// 报警
    LinearLayout workersLayout; /// 人员
    LinearLayout goodsLayout; /// 物资
    LinearLayout joinLayout; /// 加入

    TextView lingqiuLink; // 灵丘县政府
    TextView dtLink; // 大同市应急管理局
    TextView shanxiLink; // 山西省应急厅
    TextView cnLink; // 中华人民共和国应急管理部

    /**
     * Shown instead of emergenciesList when it has no rows.
     */
    TextView emergenciesEmptyTip;
    private ListView emergenciesList;
    private ArticleListAdapter emergenciesAdapter;

    TextView alarmsEmptyTip;
    private ListView alarmsList;
    private ArticleListAdapter alarmsAdapter;

    private ListView newsList;
    private ArticleListAdapter newsAdapter;

    private ListView studyList;
    private ArticleListAdapter studyAdapter;

    /**
     * Each list field starts null; initViews fills it with an empty list and refreshToView
     * replaces it with the cache's list.
     */
    private ArrayListObservable<EmergencyEntity> emergencies = null;
    /**
     * Created in refreshToView and kept so onDestroy can unregister the same instance from the
     * cache list.
     */
    private Observer emergenciesObserver = null;
    private ArrayListObservable<ArticleEntity> alarmArticles = null;
    private Observer alarmArticlesObserver = null;
    private ArrayListObservable<ArticleEntity> newsArticles = null;
    private ArrayListObservable<ArticleEntity> studyArticles = null;

    /**
     * 查看灾情报告。
     *
     * @param view View
     */
    public void clickEmers(View view) {
        // Opens the disaster list with argument 1, while onActivityResult opens it with 2 after a
        // successful report.
        startActivity(ActivityNavigator.createEmerListIntent(this, 1));
    }

    /**
     * 查看管理应急和避险常用电话。
     *
     * @param view View
     */
    public void clickPhones(View view) {
        Intent intent = new Intent(this, RescuePhoneListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        isTopLevel = true;
        customTitleBarResId = R.id.main_home_title_bar;

        setContentView(R.layout.home_activity_layout);
        getCustomTitleBar().setLeftBackButtonVisible(false);
        setTitle("首页");

        //报警和应急调度信息
        alarmLayout = findViewById(R.id.home_baojingLL);
        workersLayout = findViewById(R.id.home_renyuanLL);
        goodsLayout = findViewById(R.id.home_wuziLL);
        joinLayout = findViewById(R.id.home_jiaruLL);

        //热点链接
        lingqiuLink = findViewById(R.id.home_link_lingqiugov);
        dtLink = findViewById(R.id.home_link_dtyjj);
        shanxiLink  = findViewById(R.id.home_link_shanxiyjt);
        cnLink  = findViewById(R.id.home_link_cnyjb);

        //灾情
        emergenciesEmptyTip = findViewById(R.id.home_emergencies_empty_tipTV);
        emergenciesList = (ListView)findViewById(R.id.home_emergencies_listView);
        //报警
        alarmsEmptyTip = findViewById(R.id.home_alarms_empty_tipTV);
        alarmsList = (ListView)findViewById(R.id.home_alarms_listView);
        //新闻
        newsList = (ListView)findViewById(R.id.home_news_listView);
        //学习、宣传
        studyList = (ListView)findViewById(R.id.home_study_listView);

        // 灾情清单
        if (emergencies == null) {
            emergencies = new ArrayListObservable<EmergencyEntity>();
        }
        // The second argument is the list type: 0 emergencies, 1 alarms, 2 news, 3 study, the same
        // numbers used in refreshToView.
        emergenciesAdapter = new ArticleListAdapter(HomeActivity.this, 0, true){
            @Override
            protected void onDataChanged() {
                // Each adapter's hook is overridden to drive its own list: disasters and alarms
                // swap with an empty tip, news and study only get their height recomputed.
                showEmergencies();
            }
        };
        emergenciesList.setAdapter(emergenciesAdapter);

        // 紧急通告
        if (alarmArticles == null){
            alarmArticles = new ArrayListObservable<ArticleEntity>();
        }
        alarmsAdapter = new ArticleListAdapter(HomeActivity.this, 1, true){
            @Override
            protected void onDataChanged() {
                showAlarms();
            }
        };
        alarmsList.setAdapter(alarmsAdapter);

        // 新闻信息
        if (newsArticles == null){
            newsArticles = new ArrayListObservable<ArticleEntity>();
        }
        newsAdapter = new ArticleListAdapter(HomeActivity.this, 2, true){
            @Override
            protected void onDataChanged() {
               refreshNews();
            }
        };
        newsList.setAdapter(newsAdapter);

        // 学习宣传
        if (studyArticles == null){
            studyArticles = new ArrayListObservable<ArticleEntity>();
        }
        studyAdapter = new ArticleListAdapter(HomeActivity.this, 3, true){
            @Override
            protected void onDataChanged() {
                refreshStudy();
            }
        };
        studyList.setAdapter(studyAdapter);
    }

    @Override
    protected void initListeners() {
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting needs a signed-in user; without one the login screen opens with
                // request code 1, which onActivityResult does not act on, so the user taps the
                // tile again after logging in.
                if (MyApplication.getInstance(HomeActivity.this).getCurrentUser() == null) {
                    Intent intent = ActivityNavigator.createLoginIntent(HomeActivity.this);
                    startActivityForResult(intent, 1);
                    return;
                }
                // Request code 2 makes onActivityResult open the disaster list once this edit
                // screen returns RESULT_OK.
                Intent intent = ActivityNavigator.createEmerEditIntent(HomeActivity.this, null, true);
                startActivityForResult(intent, 2);
            }
        });

        workersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing people and supplies needs no login.
                Intent intent = new Intent(HomeActivity.this, WorkersMapActivity.class);
                startActivity(intent);
            }
        });

        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, GoodsMapActivity.class);
                startActivity(intent);
            }
        });

        joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining has the same login gate as reporting, but the join screen opens without
                // waiting for a result.
                if (MyApplication.getInstance(HomeActivity.this).getCurrentUser() == null) {
                    Intent intent = ActivityNavigator.createLoginIntent(HomeActivity.this);
                    startActivityForResult(intent, 1);
                    return;
                }
                Intent intent = new Intent(HomeActivity.this, JoinActivity.class);
                startActivity(intent);
            }
        });

        lingqiuLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.lingqiu.gov.cn/";
                // The page title is the link's own text, so the web screen shows the same label
                // the user tapped.
                String title = ((TextView)v).getText().toString();
                Intent intent = ActivityNavigator.createWebIntent(HomeActivity.this, url, title, false);
                startActivity(intent);
            }
        });

        dtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://yjj.dt.gov.cn";
                String title = ((TextView)v).getText().toString();
                Intent intent = ActivityNavigator.createWebIntent(HomeActivity.this, url, title, false);
                startActivity(intent);
            }
        });

        shanxiLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://yjt.shanxi.gov.cn/";
                String title = ((TextView)v).getText().toString();
                Intent intent = ActivityNavigator.createWebIntent(HomeActivity.this, url, title, false);
                startActivity(intent);
            }
        });

        cnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.mem.gov.cn";
                String title = ((TextView)v).getText().toString();
                Intent intent = ActivityNavigator.createWebIntent(HomeActivity.this, url, title, false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful report from request code 2 is handled; a login result with code 1
        // falls through. Example: a saved report returns RESULT_OK with code 2, and the disaster
        // list opens with argument 2.
        if (resultCode == RESULT_OK && requestCode == 2){
            // 上报灾情，显示列表。
            startActivity(ActivityNavigator.createEmerListIntent(this, 2));
        }
        // The superclass gets every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy(){
        // The observers exist only after refreshToView, so each is checked before being
        // unregistered from the shared lists.
        if (emergenciesObserver != null){
            // Unregistering stops later changes to the cache's list from calling this activity's
            // adapter after it is destroyed.
            emergencies.unregisterObserver(emergenciesObserver);
        }

        if (alarmArticlesObserver != null){
            alarmArticles.unregisterObserver(alarmArticlesObserver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The adapters must exist here, so initViews has to run before the first onResume;
        // notifying on every resume redraws all four lists from their current data, e.g. after
        // returning from a report.
        emergenciesAdapter.notifyDataSetChanged();
        alarmsAdapter.notifyDataSetChanged();
        newsAdapter.notifyDataSetChanged();
        studyAdapter.notifyDataSetChanged();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // No server data is fetched here; refreshToView reads the lists from the application
        // providers.
        return null;
    }

    @Override
    protected void refreshToView(Object data) {
        // Each cache call returns an observable list that replaces the empty list made in
        // initViews.
        emergencies = MyApplication.getInstance(this).getEmergencyCache().getTopEmergencies(this, 2, true);
        alarmArticles = MyApplication.getInstance(this).getArticleCache().getArticlesByType(this, 1, true);
        newsArticles = MyApplication.getInstance(this).getArticleCache().getArticlesByType(this, 2, true);
        studyArticles = MyApplication.getInstance(this).getArticleCache().getArticlesByType(this, 3, true);

        // Observers exist only for disasters and alarms, so only those two lists update while the
        // screen is showing; news and study wait for the next resume or refresh.
        emergenciesObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                emergenciesAdapter.notifyDataSetChanged();
            }
        };

        alarmArticlesObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                alarmsAdapter.notifyDataSetChanged();
            }
        };

        emergencies.registerObserver(emergenciesObserver);
        // The adapter is handed the list's data and then notified, so rows appear at once without
        // waiting for an observer call.
        emergenciesAdapter.setDataList( emergencies.getDataList());
        emergenciesAdapter.notifyDataSetChanged();

        alarmArticles.registerObserver(alarmArticlesObserver);
        alarmsAdapter.setDataList( alarmArticles.getDataList());
        alarmsAdapter.notifyDataSetChanged();

        newsAdapter.setDataList(newsArticles.getDataList());
        newsAdapter.notifyDataSetChanged();

        studyAdapter.setDataList( studyArticles.getDataList());
        studyAdapter.notifyDataSetChanged();
    }

    public void showAlarms(){
        // Example: zero alarms hides the list and shows alarmsEmptyTip; one or more shows the list
        // and adjusts its height to the current rows.
        if (alarmsAdapter.getDataList().size() > 0){
            alarmsEmptyTip.setVisibility(View.GONE);
            alarmsList.setVisibility(View.VISIBLE);

            ListViewHeightUtil.adjustHeight(alarmsList);
        } else {
            alarmsEmptyTip.setVisibility(View.VISIBLE);
            alarmsList.setVisibility(View.GONE);
        }
    }

    public void showEmergencies(){
        // Same rule as showAlarms, applied to the disaster list and its tip.
        if (emergenciesAdapter.getDataList().size() > 0){
            emergenciesEmptyTip.setVisibility(View.GONE);
            emergenciesList.setVisibility(View.VISIBLE);

            ListViewHeightUtil.adjustHeight(emergenciesList);
        } else {
            emergenciesEmptyTip.setVisibility(View.VISIBLE);
            emergenciesList.setVisibility(View.GONE);
        }
    }

    public void refreshNews(){
        // News has no empty tip, so only the height is adjusted, even for zero rows.
        ListViewHeightUtil.adjustHeight(newsList);
    }

    public void refreshStudy(){
        // Same as refreshNews, for the study list.
        ListViewHeightUtil.adjustHeight(studyList);
    }
}
