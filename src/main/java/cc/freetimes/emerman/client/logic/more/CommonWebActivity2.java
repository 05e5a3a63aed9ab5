/*
 * Shows one web page in an in-app WebView, with a title bar, a progress bar, a tap-to-reload error
 * view and a popup of extra actions. onCreate reads the url, title and a restricted flag from the
 * intent, builds the views and WebView settings, and attaches listeners before loading the url, so
 * every field the listeners and popup use is already set. PageWebViewClient keeps links inside the
 * WebView and toggles the error view: page start hides it and a load error shows it. When
 * restricted is true, long-press is swallowed, and the popup hides its copy and open-in-browser
 * buttons, answering those actions with a hint dialog instead.
 */
package cc.freetimes.emerman.client.logic.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;

import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.BasePopupWindow;

import java.util.ArrayList;

/**
 * 通用WEB页面
 */
public class CommonWebActivity2 extends ActivityRoot {

	
	private static final String TAG = CommonWebActivity2.class.getSimpleName();
	
	protected WebView webView;
	
	protected ProgressBar progressBar;
	
	// 错误页面视图
	private View errorView;
	
	// 右键
	private Button rightButton;

	// 页面标题
	private String title;
	
	// 要打开的页面URL地址
	protected String url;
	
	// 是否为打开的安全页面
	private boolean restricted;
	
	
	/**
	 * This must run before initViews, which sets the title from the title field, and before
	 * setListeners, which checks restricted.
	 */
	protected void readIntentArgs() {
		// Extras come back as a list in a fixed order: url at 0, title at 1, restricted at 2. A
		// list shorter than three throws on get, and a null at index 2 throws when it is unboxed
		// to boolean.
		ArrayList<Object> extras = ActivityNavigator.getWebExtras(getIntent());
		url = (String) extras.get(0);
		title = (String) extras.get(1);
		restricted = (Boolean) extras.get(2);
	}
	
	
	private void setListeners() {
		// 绑定更多功能
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 显示更多弹框
				showMorePopup();
			}
		});
		
		// Tapping the error view reloads the current page; onPageStarted then hides the view
		// again.
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 重新加载页面
				reloadPage();
				
			}
		});
		
		// The title bar back button goes through onBackPressed, so it also steps back through page
		// history first.
		getCustomTitleBar().getLeftBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 返回键
				onBackPressed();
			}
		});
		
		
		/**
		 * 去掉长按的复制功能
		 */
		if (restricted) {
			// Returning true consumes the long press, so the WebView never starts its text
			// selection and copy menu.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; the activity closes only when there is no earlier
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}


	private void initViews() {
		// The title bar id must be set before setContentView so that getCustomTitleBar() returns this layout's
		// title bar.
		customTitleBarResId = R.id.common_web_view_activity_titleBar;
		setContentView(R.layout.common_web_view_activity);
		
		setTitle(title);
		
		rightButton = getCustomTitleBar().getRightGeneralButton();
		rightButton.setVisibility(View.VISIBLE);
		// The text is cleared so only the more-icon background shows on the button.
		rightButton.setText("");
		rightButton.setBackgroundResource(R.drawable.common_title_btn_more);
		
		webView = (WebView) findViewById(R.id.common_web_view2_webview);
		progressBar = (ProgressBar) findViewById(R.id.common_web_view_activity_progressbar);
		errorView = findViewById(R.id.common_web_view_activity_errorLL);
		
		WebSettings webSettings = webView.getSettings();
		// Single-column layout, wide viewport and overview mode together fit the page to the
		// screen width, while zoom stays available; JavaScript and DOM storage are on for scripted
		// pages.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and any lower value shows it again, so a reload or a
				// new link brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	
	private void loadPage() {
		// This is called only from onCreate; later loads come from links, reload or back
		// navigation.
		webView.loadUrl(url);
	}
	
	
	/**
	 * 重新加载页面
	 */
	private void reloadPage() {
		// This reloads whatever page the WebView shows now, which may differ from url after link
		// navigation.
		webView.reload();
	}
	
	
	/**
	 * 设置错误提示页面
	 * 
	 * @param isShow
	 */
	private void showErrorView(boolean isShow) {
		if (isShow) {
			// If the view is already visible there is nothing to do; hiding needs no such check.
			if (errorView.getVisibility() == View.VISIBLE) {
				return;
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
		} else {
			errorView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 *  更多功能按钮页面
	 */
	private MoreChoicePopup morePopup = null;
	
	
	/**
	 * 显示更多功能
	 */
	private void showMorePopup() {
		// The popup and its listener are built on first use and then reused, so later taps just
		// show the same window again.
		if (morePopup == null) {
			View.OnClickListener onMoreItemClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any action button closes the popup before its action runs; cancel has its
					// own dismiss listener inside the popup.
					morePopup.dismiss();
					try {
						switch (v.getId()) {
						// 重新加载
						case R.id.common_web_activity_more_choice_dialog_btn_reload:
							reloadPage();
							break;
						// 使用浏览器打开
						case R.id.common_web_activity_more_dialog_btn_pick_openwith:
							// On restricted pages, open-with and copy only show a hint dialog. The
							// popup already hides those buttons in that case, so this is a second
							// guard.
							if (restricted) {
								WidgetUtils.showMessageDialog(CommonWebActivity2.this, getResString(R.string.general_prompt), getResString(R.string.common_web_activity_more_choice_safe_hint));
							} else {
								// Both open-with and copy use the url from the intent, not the
								// page currently shown.
								AppUtils.openInBrowser(CommonWebActivity2.this, url);
							}
							break;
						// 复制地址
						case R.id.common_web_activity_more_dialog_btn_pick_copy:
							if (restricted) {
								WidgetUtils.showMessageDialog(CommonWebActivity2.this, getResString(R.string.general_prompt), getResString(R.string.common_web_activity_more_choice_safe_hint));
							} else {
								AppUtils.copyToClipboard(CommonWebActivity2.this, url);
								WidgetUtils.showToast(CommonWebActivity2.this, getResString(R.string.common_web_activity_more_choice_copy_ok_hint), WidgetUtils.ToastType.OK);
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// A failure in any action is logged and reported in a general error
						// dialog, so the tap does not crash the screen.
						Log.w(TAG, e);
						WidgetUtils.showMessageDialog(CommonWebActivity2.this, getResString(R.string.general_prompt), CommonWebActivity2.this.getResString(R.string.general_error));
					}
					
				}
			};
			morePopup = new MoreChoicePopup(this, onMoreItemClick);
		}
		// The window is placed at the bottom centre of the screen; rightButton is the parent view
		// whose window it attaches to.
		morePopup.showAtLocation(rightButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	private class MoreChoicePopup extends BasePopupWindow {
		
		// 重新加载
		private Button reloadButton;
		
		// 复制
		private Button copyButton;
		
		// 使用自带浏览器打开
		private Button openWithButton;
		
		// 取消
		private Button cancelButton;
		
		public MoreChoicePopup(Activity activity, View.OnClickListener listener) {
			// Passes the popup layout, its content layout id and the shared item listener to
			// BasePopupWindow. INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the popup sit together
			// with the soft keyboard.
			super(activity, listener, R.layout.common_web_activity_more_choice_dialog, 
					R.id.common_web_activity_more_choice_dialog_pop_layout);
			setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		
		@Override
		protected void initViews(View v) {
			reloadButton = (Button) v.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
			copyButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
			openWithButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
			cancelButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);
			// This reads the activity's restricted field when the popup views are set up.
			if (restricted) {
				copyButton.setVisibility(View.GONE);
				openWithButton.setVisibility(View.GONE);
			}
			cancelButton.setOnClickListener(createDismissListener());
			// The three action buttons share one listener, which switches on the view id.
			reloadButton.setOnClickListener(onClickListener);
			copyButton.setOnClickListener(onClickListener);
			openWithButton.setOnClickListener(onClickListener);
		}
		
	}

	
	/**
	 * WEB页面ClientS端
	 */
	private class PageWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e(TAG, "WEB【onPageFinished】");
		}
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e(TAG, "WEB【onPageStarted】");
			// Each new load clears an earlier error, so a successful reload after a failure shows
			// the page again.
			showErrorView(false);
		}
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e(TAG, "WEB【onReceivedError1】errorCode="+errorCode+"， description="+description);
			// This is the older error callback; both forms show the error view.
			showErrorView(true);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		
		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.e(TAG, "WEB【onReceivedError2】getErrorCode="+error.getErrorCode());
			// On API 23 and up, this form is called for failed subresources as well as the main
			// page, and each failure shows the error view.
			showErrorView(true);
			super.onReceivedError(view, request, error);
		}
		
		
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			Log.e(TAG, "WEB【onReceivedHttpError】getStatusCode="+errorResponse.getStatusCode());
			// HTTP error statuses are only logged; whatever the server returned stays visible,
			// with no error view.
			super.onReceivedHttpError(view, request, errorResponse);
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// 这个方法在应用内打开，如果不使用这个方法,打开网页的时候需要调用系统级的浏览器
			view.loadUrl(url);
			// Returning true says the load is already handled, since loadUrl was called just
			// above.
			return true;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Intent args first, then views, then listeners, then the load; each step uses fields set
		// by the one before it.
		readIntentArgs();
		initViews();
		
		setListeners();
		loadPage();
	}

	
}
