/*
 * Lists the volunteer and goods entries that the logged-in user has registered, and offers buttons
 * to add more. onCreate captures the user, binds views and sets up the add buttons. Each onResume
 * reloads both lists from the application caches by the user's phone number and gives them to new
 * adapters. Those adapters call refreshViews on data changes to switch between each list and its
 * empty layout.
 */
package cc.freetimes.emerman.client.logic.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.goods.GoodsInfoActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsListAdapter;
import cc.freetimes.emerman.client.logic.worker.WorkerInfoActivity;
import cc.freetimes.emerman.client.logic.worker.WorkerListAdapter;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.amap.api.maps.model.LatLng;
import com.selsatec.android.widget.ActivityRoot;

import java.text.MessageFormat;
import java.util.ArrayList;

public class JoinActivity extends ActivityRoot {
    /**
     * Read once in onCreate. When it is null, loadLists returns early and both adapters stay
     * unset.
     */
    UserElementEntity user;
    ArrayList<SocialWorkerEntity> workers;
    ArrayList<GoodsEntity> goods;

    TextView goodsTipView;
    ListView workersListView;
    ListView goodsListView;
    LinearLayout noWorkersLayout;
    LinearLayout noGoodsLayout;

    WorkerListAdapter workersAdapter;
    GoodsListAdapter goodsAdapter;
    Button addWorkerButton;
    Button addGoodsButton;

    /**
     * Finds the workers and goods whose phone number matches the user's and wraps each list in a
     * newly created adapter on every call. Items open their info screen with an id and the join
     * flag.
     */
    private void loadLists() {
        if (user == null) {
            return;
        }

        // Workers are matched by phone and goods by contact phone, both using the same user_phone
        // value.
        workers = MyApplication.getInstance(this).getWorkerCache().findByPhone(user.getUser_phone());
        goods = MyApplication.getInstance(this).getGoodsCache().getByContactPhone(user.getUser_phone());

        workersAdapter = new WorkerListAdapter(this, false, null) {
            @Override
            protected float distanceTo(LatLng location) {
                // Every worker gets -1.0 as its distance, whatever its location; the goods adapter
                // below does the same.
                return -1.0f;
            }

            @Override
            protected void onDataChanged() {
                refreshViews();
            }

            @Override
            protected void onItemClick(SocialWorkerEntity item) {
                Intent intent = new Intent(JoinActivity.this, WorkerInfoActivity.class);
                // The id extra lets the info screen show this entry; "__for_join__" is set on
                // every route into the info screens from here.
                intent.putExtra("__worker_id__", item.getId());
                intent.putExtra("__for_join__", true);
                startActivity(intent);
            }
        };

        goodsAdapter = new GoodsListAdapter(this, false, null) {
            @Override
            protected void onDataChanged() {
                refreshViews();
            }

            @Override
            protected float getDistance(LatLng location) {
                return -1.0f;
            }

            @Override
            protected void onItemClick(GoodsEntity item) {
                Intent intent = new Intent(JoinActivity.this, GoodsInfoActivity.class);
                intent.putExtra("__goods_id__", item.getId());
                intent.putExtra("__for_join__", true);
                startActivity(intent);
            }
        };
        // The lists go into the adapters before the adapters are attached to the list views.
        workersAdapter.setDataList(workers);
        goodsAdapter.setDataList(goods);

        workersListView.setAdapter(workersAdapter);
        goodsListView.setAdapter(goodsAdapter);
    }

    private void bindButtons() {
        addWorkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinActivity.this, WorkerInfoActivity.class);
                // The add buttons pass only the join flag and no id, unlike item clicks.
                intent.putExtra("__for_join__", true);
                startActivity(intent);
            }
        });

        addGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinActivity.this, GoodsInfoActivity.class);
                intent.putExtra("__for_join__", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the widgets that refreshViews and loadLists use, so it must run before the first
     * onResume; onCreate makes sure of that.
     */
    private void initViews() {
        customTitleBarResId = R.id.user_join_title_bar;
        setContentView(R.layout.activity_join);
        setTitle("加入");
        TextView workerTipView = (TextView) findViewById(R.id.join_current_worker_tipTV);
        goodsTipView = (TextView) findViewById(R.id.join_current_goods_tipTV);
        addWorkerButton = (Button) findViewById(R.id.join_add_worker_Btn);
        addGoodsButton = (Button) findViewById(R.id.join_add_goods_Btn);
        workersListView = (ListView) findViewById(R.id.join_current_workers_listView);
        goodsListView = (ListView) findViewById(R.id.join_current_goods_listView);
        noWorkersLayout = (LinearLayout) findViewById(R.id.join_noWorkerLL);
        noGoodsLayout = (LinearLayout) findViewById(R.id.join_noGoodsLL);

    }

    /**
     * Reads the lists that loadLists last stored. The add-worker button hides once one or more
     * workers exist, and the add-goods button stays visible.
     */
    private void refreshViews() {
        addWorkerButton.setVisibility(workers.size() > 0 ? View.GONE : View.VISIBLE);
        // MessageFormat groups digits: 3 goods gives "您当前已登记3条物资信息", and 1234 would show as
        // "1,234".
        goodsTipView.setText(MessageFormat.format("您当前已登记{0}条物资信息", goods.size()));
        workersListView.setVisibility(workers.size() > 0 ? View.VISIBLE : View.GONE);
        goodsListView.setVisibility(goods.size() > 0 ? View.VISIBLE : View.GONE);
        noWorkersLayout.setVisibility(workers.size() > 0 ? View.GONE : View.VISIBLE);
        noGoodsLayout.setVisibility(goods.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is captured before initViews and bindButtons. onResume depends on this value
        // later.
        user = MyApplication.getInstance(this).getCurrentUser();
        initViews();
        bindButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists are read from the caches again, so what was just added shows up.
        loadLists();
        // The same null check as loadLists; without a user, neither adapter exists to notify.
        if (user != null) {
            workersAdapter.notifyDataSetChanged();
            goodsAdapter.notifyDataSetChanged();
        }
    }
}
