/*
 * Shows one or two article lists whose kind comes from the integer intent extra "__for_type__".
 * onCreate installs the view binding, builds the adapters and wires the four link views. Each
 * onResume then pulls the lists from the application's article cache and registers one shared
 * Observer on them. When a list changes, the Observer refreshes the adapters, and their
 * onDataChanged hook calls updateEmptyState to show or hide sections and resize the list views.
 * onDestroy unregisters the Observer from whichever lists were loaded.
 */
package cc.freetimes.emerman.client.logic.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.ui.listview.util.ListViewHeightUtil;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.databinding.ActivityArticleListBinding;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ActivityRoot;

import java.util.Observable;
import java.util.Observer;

public class ArticleListActivity extends ActivityRoot {

    ActivityArticleListBinding binding;
    ArticleListAdapter primaryAdapter;
    ArticleListAdapter secondaryAdapter;

    /**
     * Stays -1 when the intent carries no "__for_type__" extra.
     */
    int articleType = -1;
    ArrayListObservable<ArticleEntity> primaryList  = null;
    ArrayListObservable<ArticleEntity> secondaryList = null;
    /**
     * A single Observer instance is shared by both lists, so a change to either refreshes both
     * adapters.
     */
    Observer observer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initAdapters();
        initClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lists are fetched again each time the screen returns to the foreground, not only on
        // first creation.
        loadArticles();
    }

    private void initViews() {
        customTitleBarResId = R.id.article_list_title_bar;
        // The binding must exist before initAdapters and initClickListeners, because both reach
        // views through it.
        binding = ActivityArticleListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    private void initAdapters() {
        // Types 1, 2 and 3 are handled in loadArticles; any other value, including the -1 default,
        // matches no branch there.
        articleType = getIntent().getIntExtra("__for_type__", -1);
        MyApplication.getInstance(this).getCurrentUser();
        // Passing false for compact selects the full row layout. Each anonymous subclass supplies
        // the onDataChanged hook, so every refresh re-evaluates which sections are visible.
        primaryAdapter = new ArticleListAdapter(this,articleType,false) {
            @Override
            protected void onDataChanged() {
                updateEmptyState();
            }
        };
        // Only type 3 gets a second list, fixed to article type 4; for other types
        // secondaryAdapter stays null, which updateEmptyState checks for explicitly.
        if(articleType==3) {
            secondaryAdapter = new ArticleListAdapter(this, 4, false) {
                @Override
                protected void onDataChanged() {
                    updateEmptyState();
                }
            };
            binding.articleListLV2.setAdapter(secondaryAdapter);
        }
        binding.articleListLV.setAdapter(primaryAdapter);
        observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Notifying the adapter triggers its onDataChanged, so a cache update also updates
                // the empty-state views.
                primaryAdapter.notifyDataSetChanged();
                // Guarded by type because secondaryAdapter is null unless the type is 3.
                if(articleType==3)
                    secondaryAdapter.notifyDataSetChanged();
            }
        };
    }

    private void initClickListeners() {
        binding.linkLingqiugov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityNavigator.createWebIntent(ArticleListActivity.this,"http://www.lingqiu.gov.cn/",((TextView)view).getText().toString(),false));
            }
        });
        binding.linkDtyjj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityNavigator.createWebIntent(ArticleListActivity.this,"http://yjj.dt.gov.cn",((TextView)view).getText().toString(),false));
            }
        });
        binding.linkShanxiyjt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityNavigator.createWebIntent(ArticleListActivity.this,"http://yjt.shanxi.gov.cn/",((TextView)view).getText().toString(),false));
            }
        });
        binding.linkCnyjb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityNavigator.createWebIntent(ArticleListActivity.this,"https://www.mem.gov.cn",((TextView)view).getText().toString(),false));
            }
        });
    }

    private void loadArticles() {
        //加载一级文章列表
        ArrayListObservable<ArticleEntity> list = null;
        // Every cache request below passes true here.
        boolean fromCache = true;
        if(articleType == 1) {
            this.setTitle("预警信息");
            binding.linksLL.setVisibility(View.GONE);

            // Row limits differ per type: 5 for type 1, 50 for type 2, and 10 for type 3, while
            // type 4 is fetched without a limit.
            list = MyApplication.getInstance(this).getArticleCache().getLimitedArticlesByType(this,1,fromCache,5);
            primaryList = list;
        }else if(articleType == 2) {
            this.setTitle("应急预案");
            binding.linksLL.setVisibility(View.GONE);

            list = MyApplication.getInstance(this).getArticleCache().getLimitedArticlesByType(this,2,fromCache,50);
            primaryList = list;
        }else if(articleType == 3){
                this.setTitle("安全知识");

                binding.linksLL.setVisibility(View.VISIBLE);
                binding.articleListTV1.setVisibility(View.VISIBLE);
                binding.articleListLL2.setVisibility(View.VISIBLE);

                //检索前10条
                list = MyApplication.getInstance(this).getArticleCache().getLimitedArticlesByType(this,3,fromCache,10);
                primaryList = list;
                // The local variable is reused, so the type-3 list is already stored in
                // primaryList before it is overwritten.
                list = MyApplication.getInstance(this).getArticleCache().getArticlesByType(this,4,fromCache);
                secondaryList = list;
                // The secondary adapter is given its data, observed and refreshed before the
                // shared primary steps below run.
                secondaryAdapter.setDataList(list.getDataList());
                secondaryList.registerObserver(observer);
                secondaryAdapter.notifyDataSetChanged();
        }
        // This common tail runs for every branch and binds whichever list that branch put in
        // primaryList.
        primaryAdapter.setDataList(primaryList.getDataList());
        primaryList.registerObserver(observer);
        primaryAdapter.notifyDataSetChanged();
    }

    /**
     * Each section is shown only when its adapter has rows. For example, 0 primary rows and 3
     * secondary rows hide the first section, show the second and hide the no-data view; the
     * no-data view appears only when both are empty or the second adapter is absent.
     */
    public void updateEmptyState() {
        binding.articleListLL1.setVisibility(primaryAdapter.getDataList().size()>0?View.VISIBLE:View.GONE);
        binding.articleListLL2.setVisibility(secondaryAdapter!=null&&secondaryAdapter.getDataList().size()>0?View.VISIBLE:View.GONE);
        binding.articleListNoDataLL.setVisibility(primaryAdapter.getDataList().size()<=0&&(secondaryAdapter==null || secondaryAdapter.getDataList().size()<=0)?View.VISIBLE:View.GONE);

        // 列表高度随内容调整
        ListViewHeightUtil.adjustHeight(binding.articleListLV);
        // The second list view is resized even for types without a secondary adapter.
        ListViewHeightUtil.adjustHeight(binding.articleListLV2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The observer is non-null once onCreate has run, and secondaryList is only ever assigned
        // for type 3, hence its separate null check.
        if(observer!=null) {
            primaryList.unregisterObserver(observer);
            if(secondaryList!=null)
                secondaryList.unregisterObserver(observer);
        }
        super.onDestroy();
    }
}
