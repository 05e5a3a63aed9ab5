/*
 * Lists emergency events from the application's cache, picking the subset from the "__for_what__"
 * extra and the user's type, and swaps in an empty-state layout when there are no items. onCreate
 * sets up the views, the adapter and an observer. Every onResume fetches the chosen observable
 * list, hands its data to the adapter and registers the observer, so later changes to the cached
 * list redraw the view. onDestroy unregisters the observer from the list that was loaded last.
 */
package cc.freetimes.emerman.client.logic.emer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.article.ArticleListAdapter;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.epc.common.util.TextUtil;

import java.util.Observable;
import java.util.Observer;

public class EmerListActivity extends ActivityRoot {

	LinearLayout emptyLayout;
	ListView listView;

	ArticleListAdapter adapter;

	/**
	 * Picks the list: 0 uses the cache's getEmergencies, 2 the events matching the current user's
	 * phone, and any other value the pending or handled list depending on user type. It defaults
	 * to 1 when the extra is absent.
	 */
	int forWhat = 1;
	UserElementEntity currentUser = null;

	// 事件列表模型是个Observable对象，当里面的内容有变化时，它会通知各个观察者（持有人）。
	ArrayListObservable<EmergencyEntity> emergencies = null;
	Observer dataObserver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initAdapter();
		initPlaceholder();
	}

	@Override
	protected void onDestroy() {
		// Detaches the observer so the cached list stops calling into this destroyed screen.
		if (dataObserver != null) {
			emergencies.unregisterObserver(dataObserver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadEmergencies();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		customTitleBarResId = R.id.emer_list_title_bar;
		setContentView(R.layout.activity_emer_list);
		setTitle("应急事件");
		emptyLayout = (LinearLayout) findViewById(R.id.emer_list_no_data_LL);
		listView = (ListView) findViewById(R.id.emer_list_LV);
	}

	private void initAdapter() {
		Intent intent = this.getIntent();
		this.forWhat = intent.getIntExtra("__for_what__", 1);
		currentUser = MyApplication.getInstance(this).getCurrentUser();

		// The adapter's data-changed hook keeps the empty layout and the list's visibility in step
		// with its contents.
		adapter = new ArticleListAdapter(this, 0, false) {
			@Override
			protected void onDataChanged() {
				updateEmptyState();
			}
		};
		listView.setAdapter(adapter);

		// Links cache changes to the list: when the observable list notifies, the adapter redraws.
		dataObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				adapter.notifyDataSetChanged();
			}
		};
	}

	private void initPlaceholder() {
	}

	private void loadEmergencies() {
		if (forWhat == 0) {
			this.emergencies = MyApplication.getInstance(this).getEmergencyCache().getEmergencies(this, true);
		} else if (forWhat == 2) {
			this.emergencies = MyApplication.getInstance(this).getEmergencyCache()
					.getByReporterPhone(this, this.currentUser.getUser_phone(), true);
		} else {
			// A user type above 1, such as "2", gets the pending list; lower types, non-numeric
			// types (read as 0) and no user get the handled list.
			if ((this.currentUser != null) && (TextUtil.getIntValue(this.currentUser.getUserType(), 0) > 1)) {
				this.emergencies = MyApplication.getInstance(this).getEmergencyCache().getPending(this, true);
			} else {
				this.emergencies = MyApplication.getInstance(this).getEmergencyCache().getHandled(this, true);
			}
		}
		adapter.setDataList(this.emergencies.getDataList());

		// 在特定的数据对象上注册观察者
		this.emergencies.registerObserver(dataObserver);

		// Redraws now with the data just set, without waiting for a notification.
		adapter.notifyDataSetChanged();
	}

	public void updateEmptyState() {
		// Reached through the adapter hook; an empty data list hides the ListView and shows the
		// placeholder.
		if (adapter.getDataList().size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
}
