/*
 * Shows the details of one emergency event, looked up by id in the application's emergency cache,
 * with a timeline whose later stages appear as the event advances. onCreate finds the views, reads
 * the event id and the current user, then wires the edit and map buttons. onResume reads the
 * cached event again each time, so changes saved on the edit screen show up on return. Whether the
 * reporter phone row and the edit button appear depends on isAdmin and on whether the user's phone
 * matches the reporter phone. The detail refresh and the map click both parse the stored location
 * as JSON and fall back when parsing fails.
 */
package cc.freetimes.emerman.client.logic.emer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.logic.location.LocationMeta;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.TextUtil;

public class EmerInfoActivity extends ActivityRoot {
	/**
	 * Log tag, used when the stored location cannot be opened on the map.
	 */
	private final String TAG = EmerInfoActivity.class.getSimpleName();
	UserElementEntity currentUser;

	LinearLayout stage2Layout;
	LinearLayout stage3Layout;
	LinearLayout stage4Layout;
	LinearLayout phoneLayout;

	TextView stage1HeadText;
	TextView stage2HeadText;
	TextView stage3HeadText;
	TextView stage4HeadText;

	TextView titleText;
	TextView typeText;
	TextView levelText;
	TextView addressText;
	TextView reporterText;
	TextView phoneText;
	TextView contentText;

	Button editButton;
	ImageView mapLinkImage;
	String emerId;
	/**
	 * Set in initArguments when the user's type parses to a number above 1. It reveals the phone
	 * row and the edit button whatever the event status, and it is passed inverted to the edit
	 * screen.
	 */
	boolean isAdmin;

	/**
	 * Fields start cleared, so with no id extra or no logged-in user the screen acts as a
	 * non-admin viewer.
	 */
	public EmerInfoActivity() {
		currentUser = null;
		emerId = null;
		isAdmin = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before bindListeners, because the listeners attach to the edit button
		// and map image it looks up.
		initViews();
		initArguments();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is rebuilt on every resume rather than once in onCreate, so edits made
		// elsewhere appear when the user comes back.
		refreshDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		customTitleBarResId = R.id.emer_info_title_bar;
		setContentView(R.layout.activity_emer_info);
		setTitle("事件详情");

		// The title bar's right button becomes the edit action, styled as white text with no
		// background.
		editButton = getCustomTitleBar().getRightGeneralButton();
		editButton.setText("修改");
		editButton.setBackground(null);
		editButton.setTextColor(Color.WHITE);

		// Stage 1, the report itself, is never toggled, so it is kept only as a local.
		LinearLayout stage1Layout = (LinearLayout) findViewById(R.id.emer_info_s1_LL);

		stage2Layout = (LinearLayout) findViewById(R.id.emer_info_s2_LL);
		stage3Layout = (LinearLayout) findViewById(R.id.emer_info_s3_LL);
		stage4Layout = (LinearLayout) findViewById(R.id.emer_info_s4_LL);
		phoneLayout = (LinearLayout) findViewById(R.id.emer_info_phone_LL);

		// Stages 2 to 4 and the phone row start hidden; refreshDetail shows the stages the event
		// has reached and never hides the phone row again.
		stage2Layout.setVisibility(View.GONE);
		stage3Layout.setVisibility(View.GONE);
		stage4Layout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);

		this.stage1HeadText = (TextView) findViewById(R.id.emer_info_s1_head_TV);
		this.stage2HeadText = (TextView) findViewById(R.id.emer_info_s2_head_TV);
		this.stage3HeadText = (TextView) findViewById(R.id.emer_info_s3_head_TV);
		this.stage4HeadText = (TextView) findViewById(R.id.emer_info_s4_head_TV);

		this.titleText = (TextView) findViewById(R.id.emer_info_emer_title_TV);
		this.typeText = (TextView) findViewById(R.id.emer_info_emer_type_TV);
		this.levelText = (TextView) findViewById(R.id.emer_info_emer_level_TV);
		this.addressText = (TextView) findViewById(R.id.emer_info_emer_addr_TV);
		this.reporterText = (TextView) findViewById(R.id.emer_info_emer_reporter_TV);
		this.phoneText = (TextView) findViewById(R.id.emer_info_emer_phone_TV);
		this.contentText = (TextView) findViewById(R.id.emer_info_emer_content_TV);

		mapLinkImage = (ImageView) findViewById(R.id.emer_info_addr_map_link_IV);
	}

	private void bindListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The third argument is the inverse of isAdmin: it is true for ordinary users and
				// false for admins.
				Intent intent = ActivityNavigator.createEmerEditIntent(EmerInfoActivity.this, emerId, !isAdmin);
				startActivity(intent);
			}
		});

		mapLinkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the event up again at click time; if it is not cached, the click does
				// nothing.
				EmergencyEntity ee = MyApplication.getInstance(EmerInfoActivity.this).getEmergencyCache().findById(emerId);
				if (ee == null) {
					return;
				}
				try {
					// Any exception from parsing the location or building the map intent is logged
					// and shown as a warning toast instead of opening the map.
					LocationMeta meta = JSON.parseObject(ee.getHappen_location(), LocationMeta.class);
					Intent intent = ActivityNavigator.createViewLocationIntent(EmerInfoActivity.this, meta);
					startActivity(intent);
				} catch (Exception exp) {
					Log.w(TAG, exp.getMessage());
					WidgetUtils.showToast(EmerInfoActivity.this, "位置数据无效", WidgetUtils.ToastType.WARN);
				}
			}
		});
	}

	private void initArguments() {
		Intent intent = this.getIntent();
		// Null when the intent has no "__emer_id__" extra.
		this.emerId = intent.getStringExtra("__emer_id__");
		currentUser = MyApplication.getInstance(this).getCurrentUser();
		// User types are numeric strings; "2" marks an admin, while "1" or "0" does not.
		if (currentUser != null && Integer.parseInt(currentUser.getUserType()) > 1) {
			isAdmin = true;
		}
	}

	private void refreshDetail() {
		// If the event is not in the cache, the views keep whatever text they already hold.
		EmergencyEntity ee = MyApplication.getInstance(this).getEmergencyCache().findById(emerId);
		if (ee == null) {
			return;
		}
		String addrTitle;
		try {
			// Prefers the title from the location JSON; when parsing or reading the title throws,
			// the raw stored string is shown as the address.
			LocationMeta meta = JSON.parseObject(ee.getHappen_location(), LocationMeta.class);
			addrTitle = meta.getLocationTitle();
		} catch (Exception exp) {
			addrTitle = ee.getHappen_location();
		}

		stage1HeadText.setText(ee.getReport_time());

		titleText.setText(ee.getTitle());
		typeText.setText(ee.getTypeDesc());
		levelText.setText(ee.getLevelDesc());
		addressText.setText(addrTitle);
		reporterText.setText(ee.getReporter());
		// The phone is always filled in, but its row stays hidden unless the visibility rules
		// below reveal it.
		phoneText.setText(ee.getReporter_phone());
		contentText.setText(ee.getContent());

		if (isAdmin) {
			phoneLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		} else {
			if (currentUser != null) {
				// Ownership is decided by matching the reporter phone to the user's phone.
				if (currentUser.getUser_phone().equals(ee.getReporter_phone())) {
					phoneLayout.setVisibility(View.VISIBLE);
					// A matching reporter may edit only while the status string is "0"; at other
					// statuses they still see the phone row but get no edit button.
					if (ee.getStatus().equals("0")) {
						editButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// A missing or non-numeric status becomes -1, which fails every stage check below, so only
		// stage 1 shows.
		int status = TextUtil.getIntValue(ee.getStatus(), -1);

		// Stages are hidden again on each refresh, so a stage shown for an earlier state of the
		// event does not linger.
		stage2Layout.setVisibility(View.GONE);
		stage3Layout.setVisibility(View.GONE);
		stage4Layout.setVisibility(View.GONE);
		// A stage needs both a high enough status and a recorded time; for example, status 3 with
		// an empty s3 time shows stage 2 but not stage 3.
		if (status >= 2 && !TextUtil.isEmpty(ee.getRescue_time())) {
			stage2Layout.setVisibility(View.VISIBLE);
			stage2HeadText.setText(ee.getRescue_time());
		}
		if (status >= 3 && !TextUtil.isEmpty(ee.getS3_time())) {
			stage3Layout.setVisibility(View.VISIBLE);
			stage3HeadText.setText(ee.getS3_time());
		}
		if (status >= 4 && !TextUtil.isEmpty(ee.getComplete_time())) {
			stage4Layout.setVisibility(View.VISIBLE);
			stage4HeadText.setText(ee.getComplete_time());
		}
	}
}
