/*
 * Hub screen whose buttons all go through onClickBtns, which picks a destination by view id. The
 * current user is read once in onCreate, and with no user every button only shows a login-prompt
 * snackbar. The event list, the rescue map and the plan articles are open to any logged-in user.
 * Workers, goods and the rescue-process web page also require a user type of at least 1.
 */
package cc.freetimes.emerman.client.logic.emer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.databinding.ActivityRescueCenterBinding;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.logic.goods.GoodsListActivity;
import cc.freetimes.emerman.client.logic.worker.WorkersListActivity;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.google.android.material.snackbar.Snackbar;

public class RescueCenterActivity extends ActivityRoot {

	ActivityRescueCenterBinding binding;
	private UserElementEntity currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only here, so logging in elsewhere does not take effect on this screen until it is
		// created again.
		currentUser = MyApplication.getInstance(this).getCurrentUser();
		initViews();
		initData();

		isTopLevel = false;
	}

	private void initData() {

	}

	private void initViews() {
		customTitleBarResId = R.id.rescue_center_title_bar;
		// customTitleBarResId is assigned before the content view is set, the same order the other
		// screens in this package use.
		binding = ActivityRescueCenterBinding.inflate(getLayoutInflater());

		setContentView(binding.getRoot());
		getCustomTitleBar().setLeftBackButtonVisible(true);

		setTitle("应急救援中心");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As on the guide screen, a finished report opens the list of the user's own reports.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			startActivity(ActivityNavigator.createEmerListIntent(this, 2));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClickBtns(View view) {
		Intent intent = null;

		if (this.currentUser == null) {
			Snackbar.make(view, "请登录后查看", Snackbar.LENGTH_SHORT)
					.setAction("Action", null).show();
			return;
		}

		if (view.getId() == R.id.goto_emers_Btn) {
			// Mode 1 is the pending or handled list, chosen inside the list screen by user type.
			intent = ActivityNavigator.createEmerListIntent(this, 1);
		} else if (view.getId() == R.id.goto_rescue_map_Btn) {
			intent = ActivityNavigator.createViewLocationIntent(this, null);
		} else if (view.getId() == R.id.goto_emer_plan_Btn) {
			intent = ActivityNavigator.createArticleListIntent(this, 2);
		} else {
			// Every id not matched above is treated as an admin tool; a user of type "0", for
			// example, is stopped here with a snackbar.
			if (Integer.parseInt(currentUser.getUserType()) < 1) {
				Snackbar.make(view, "限管理员使用", Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
				return;
			}

			if (view.getId() == R.id.goto_workers_list_Btn) {
				intent = new Intent(this, WorkersListActivity.class);
			} else if (view.getId() == R.id.goto_goods_list_Btn) {
				intent = new Intent(this, GoodsListActivity.class);
			} else if (view.getId() == R.id.goto_rescue_process_Btn) {
				// The rescue-process page is a server path appended to the configured base URL
				// string.
				intent = ActivityNavigator.createWebIntent(this, getString(R.string.server_base_url) + "/safelq/admin/rescue_process", "救援流程", true);
			}
		}

		// An id that matches none of the branches leaves intent null, so nothing starts.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
