/*
 * Shows the about screen with the app version and buttons for the terms and privacy pages, the
 * website, a mail screen and a plain-text share chooser. onCreate first inflates the layout and
 * finds the views, then attaches listeners, then runs an empty data step. The listeners need the
 * views to be found first, or each setOnClickListener call would hit a null field. The terms and
 * privacy buttons build a URL from the server base URL resource and the device language, and hand
 * it to openWebPage, which starts the web screen through ActivityNavigator.
 */
package cc.freetimes.emerman.client.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.LanguageUtils;

import com.selsatec.android.widget.ActivityRoot;

/**
 * 关于页面
 */
public class AboutActivity extends ActivityRoot {
	private Button termsButton = null;
	
	private Button privacyButton = null;
	
	private Button officialWebsiteButton = null;
	
	private Button mailButton = null;
	
	private Button facebookButton = null;
	
	private Button twitterButton = null;
	
	private Button tumblrButton = null;
	
	private TextView versionView = null;
	
	// 分享监听器
	View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The Facebook, Twitter and Tumblr buttons all share this listener. Each opens the
			// system chooser for a plain-text ACTION_SEND, so the user picks the target app, and
			// the text sent is the same whichever button was pressed.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "The email subject text");
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, "Choose Share Client"));
		}
	};
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}
	
	
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		mailButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, SendMailActivity.class));
				
			}
		});
		
		termsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String url = "";
				// Chinese-language devices get the _cn page, and every other language gets the
				// default page, both under the same base URL resource.
				if (LanguageUtils.isChineseLanguage()) {
					url = getString(R.string.server_base_url) + "/safelq/clause/agreement_cn.html";
				} else {
					url = getString(R.string.server_base_url) + "/safelq/clause/agreement.html";
				}
				// The flag true is passed as isSafe, asking the web screen to open this page in
				// its safe mode.
				openWebPage(url, getResString(R.string.main_about_terms_conditions), true);
				
			}
		});
		
		privacyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String url = "";
				if (LanguageUtils.isChineseLanguage()) {
					url = getString(R.string.server_base_url) + "/safelq/clause/privacy_cn.html";
				} else {
					url = getString(R.string.server_base_url) + "/safelq/clause/privacy.html";
				}
				openWebPage(url, getResString(R.string.main_about_privacy_policy), true);
				
			}
		});
		
		officialWebsiteButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String url = "http://";
				// This page is opened with isSafe false, unlike the terms and privacy pages.
				openWebPage(url, getResString(R.string.main_about_official_website), false);
				
			}
		});
		
		facebookButton.setOnClickListener(shareListener);
		
		twitterButton.setOnClickListener(shareListener);
		
		tumblrButton.setOnClickListener(shareListener);
	}
	
	
	/**
	 * 初始化页面视图
	 */
	private void initViews() {
		// This is the title bar id for this layout; it is set ahead of setContentView, as in the
		// other screens.
		customTitleBarResId = R.id.main_about_titleBar;
		
		setContentView(R.layout.main_about);
		
		termsButton = (Button)findViewById(R.id.main_about_terms_conditions);
		privacyButton = (Button)findViewById(R.id.main_about_privacy_policy);
		facebookButton = (Button)findViewById(R.id.main_about_facebook);
		twitterButton = (Button)findViewById(R.id.main_about_twitter);
		tumblrButton = (Button)findViewById(R.id.main_about_tumblr);
		officialWebsiteButton = (Button)findViewById(R.id.main_about_official_website);
		mailButton = (Button)findViewById(R.id.main_about_mail);
		versionView = (TextView)findViewById(R.id.main_about_versionView);
		// A version name 1.2.0 with code 15 shows as "1.2.0(15)".
		versionView.setText(AppVersions.getVersionName() + "(" + AppVersions.getVersionCode() + ")");
		
		setTitle(R.string.main_more_setting_about_us);
	}
	
	
	/**
	 * 打开相应的WEB页面
	 * @param url
	 * @param title
	 * @param isSafe
	 */
	private void openWebPage(String url, String title, boolean isSafe) {
		// This only builds the intent through ActivityNavigator and starts it; the web screen
		// reads the url, title and flag back from that intent.
		this.startActivity(ActivityNavigator.createWebIntent(this, url, title, isSafe));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before setListeners binds to them, so this order matters.
		initViews();
		setListeners();
		initData();
	}
}
