/*
 * Entry screen for reporting an emergency, with buttons for a popup of rescue phone numbers, a new
 * report, and the user's report history. Report and history both need a logged-in user and send
 * anyone else to the login screen first. The report screen is started for a result, and
 * onActivityResult turns a successful one into the user's own report list.
 */
package cc.freetimes.emerman.client.logic.emer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.logic.home.HomeActivity2;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.BasePopupWindow;

public class EmerReportGuideActivity extends ActivityRoot {

	Button phonesButton;
	Button reportButton;
	Button historyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
		// Flags the screen as top level for ActivityRoot; its title bar back button is hidden in
		// initViews.
		isTopLevel = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 is a finished report: the list of the user's own reports opens.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			startActivity(ActivityNavigator.createEmerListIntent(this, 2));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		customTitleBarResId = R.id.emer_report_guide_title_bar;
		setContentView(R.layout.activity_emer_report_guide);
		getCustomTitleBar().setLeftBackButtonVisible(false);

		setTitle("报警");

		phonesButton = (Button) findViewById(R.id.goto_phones_Btn);
		reportButton = (Button) findViewById(R.id.goto_report_Btn);
		historyButton = (Button) findViewById(R.id.goto_history_reports_Btn);
	}

	private void bindListeners() {
		// The popup is built once, when the listeners are bound, and reused on every click.
		final BasePopupWindow popup = HomeActivity2.buildRescuePhonesPopup(this);
		phonesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown anchored at the bottom and centred horizontally, with no offset.
				popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserElementEntity ue = MyApplication.getInstance(EmerReportGuideActivity.this)
						.getCurrentUser();
				if (ue == null) {
					Intent intent = ActivityNavigator.createLoginIntent(EmerReportGuideActivity.this);
					// Login uses request code 1, which onActivityResult here does not act on.
					startActivityForResult(intent, 1);
				} else {
					// No event id is passed; request code 2 is what lets a successful result open
					// the history list.
					Intent intent = ActivityNavigator.createEmerEditIntent(EmerReportGuideActivity.this, null, true);
					startActivityForResult(intent, 2);
				}
			}
		});

		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserElementEntity ue = MyApplication.getInstance(EmerReportGuideActivity.this)
						.getCurrentUser();
				if (ue == null) {
					Intent intent = ActivityNavigator.createLoginIntent(EmerReportGuideActivity.this);
					startActivityForResult(intent, 1);
				} else {
					// History opens list mode 2, the same list a finished report leads to, without
					// waiting for a result.
					Intent intent = ActivityNavigator.createEmerListIntent(EmerReportGuideActivity.this, 2);
					EmerReportGuideActivity.this.startActivity(intent);
				}
			}
		});
	}
}
