/*
 * Hosts the main tabbed screen: five tabs, each backed by its own activity, plus a binding to a
 * background service for the life of the screen. On creation it first checks
 * MyApplication.appHearthCheckFlag; when that flag is -1 it restarts the app from its launch
 * activity, clears the login state and finishes before any tab is built. Otherwise it registers
 * with the app's activity manager, builds the tabs and binds the service, and onDestroy undoes
 * both registrations. Icon sizes are captured the first time the window gains focus and are then
 * used by the tab change listener to resize the home icon.
 */
package cc.freetimes.emerman.client.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.emer.EmerReportGuideActivity;
import cc.freetimes.emerman.client.logic.goods.GoodsListActivity;
import cc.freetimes.emerman.client.logic.home.HomeActivity2;
import cc.freetimes.emerman.client.logic.more.MoreActivity;
import cc.freetimes.emerman.client.logic.worker.WorkersListActivity;
import cc.freetimes.emerman.client.service.GeniusService;

/*
 * 主窗口：
 *   1) 采用Tab方式：
 *   	首页
 *   	人员
 *   	求救
 *   	物资
 *   	设定
 *   2) 绑定后台服务 GeniusService
 */
public class PortalActivity extends TabActivity {

	private final String logTag = PortalActivity.class.getSimpleName();
		
	private TabHost tabHost;
	
	/**
	 * Tab titles double as tab tags; homeTabTitle must be set before any indicator is built, since
	 * createTabIndicator compares against it.
	 */
	String homeTabTitle;
	String personnelTabTitle;
	String rescueTabTitle;
	String materialsTabTitle;
	String settingsTabTitle;
	
	/**
	 * Icon views of tabs 0, 1 and 2, looked up after all the tabs are added.
	 */
	ImageView homeTabIcon;
	ImageView personnelTabIcon;
	ImageView rescueTabIcon;
	
	/**
	 * Both stay null until onWindowFocusChanged first measures the icons; the tab listener
	 * switches the home icon between them.
	 */
	LinearLayout.LayoutParams homeIconParams;
	LinearLayout.LayoutParams otherIconParams;
	
	/**
	 * Set when the bound service connects and reset to null when it disconnects.
	 */
	private GeniusService geniusService;
	
	/**
	 * Makes the icon measurement and the rescue icon offset run only once.
	 */
	boolean iconsMeasured = false;
	
	/*类似于New Runnable()接口的使用*/
	private ServiceConnection geniusConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Casts the binder to GeniusService.LocalBinder to reach the service instance.
			PortalActivity.this.geniusService = ((GeniusService.LocalBinder) service).getService();		
		}

		public void onServiceDisconnected(ComponentName className) {
			PortalActivity.this.geniusService = null;
		}
	};

	/**
	 * 检查APP是否发生崩溃，若是，进行相应的处理。
	 */
	private boolean handleCrashRecovery() {
		
		// Returns true only when the flag is -1 and the restart has been started; any exception is
		// logged and treated as no crash, so onCreate builds the screen as usual.
		try{
			String curActivName = this.getClass().getSimpleName();
				
			if (MyApplication.appHearthCheckFlag == -1) {
				
				Log.w(logTag, "【APP异常现场检查-主】已在" + curActivName 
						+ "中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");
				
				//------Force to Reboot
				Context ctx = MyApplication.getInstance();
				// The package's launch intent is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
				// existing instance of the target.
				Intent intent = ctx.getPackageManager()
						.getLaunchIntentForPackage(ctx.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				
				//清除原有登录状态
				LoginActivity.clearLoginState(ctx, false);
				
				//从托管Activities退出本程序
				finish();
				//------Force to Reboot
				
				return true;
				
			} else {
				
				Log.d(logTag, "【APP异常现场检查-主】在" + curActivName + "中未检测到APP异常现场，什么也不需要做！"
						+ "（MyApplication.appHearthCheckFlag=" + MyApplication.appHearthCheckFlag + "）");
			}
			
			return false;
			
		} catch(Exception e) {
			
			Log.w(logTag, e);
			
			return false;
		}
	}
	
	/**
	 * Inflates one tab item and fills its icon and text when those views exist. The home tab's
	 * text is hidden from the start, matching the state the tab listener sets while tab 0 is
	 * selected: for the home title the text becomes GONE, for the personnel title it stays
	 * visible.
	 */
	private View createTabIndicator(int iconResId, String title) {
		
		View tabItemView = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);
		ImageView tabIcon = (ImageView) tabItemView.findViewById(R.id.main_portal_tab_item_iconView);//<ImageView>
		if (null != tabIcon) {
			tabIcon.setImageResource(iconResId);
		}
 
		TextView tabText = (TextView) tabItemView.findViewById(R.id.main_portal_tab_item_textView);//<TextView>
		if (null != tabText) {
			tabText.setText(title);
		}
		
		if (homeTabTitle.equals(title)	&& null != tabText) {
			tabText.setVisibility(View.GONE);
		}
		
		return tabItemView;
	}
	
	/**
	 * The tag string is also passed as the displayed title, so tag and label are always equal.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int iconResId, Intent intent) {
		
		return tabHost.newTabSpec(tag)
				.setIndicator(createTabIndicator(iconResId, tag))
				.setContent(intent);
	}
	
	private void setUpTabs() {
		
		this.setContentView(R.layout.main_portal);
		
		this.homeTabTitle = this.getString(R.string.portal_activity_home); 
		this.personnelTabTitle = this.getString(R.string.portal_activity_renyuan);
		this.rescueTabTitle = this.getString(R.string.portal_activity_qiujiu);
		this.materialsTabTitle = this.getString(R.string.portal_activity_wuzi);
		this.settingsTabTitle = this.getString(R.string.portal_activity_setting);
		
 		tabHost = getTabHost();
			
		// Tabs are added in this order, giving indices 0 home, 1 personnel, 2 rescue, 3 materials
		// and 4 settings. The icon lookups below and the tab listener rely on indices 0, 1 and 2,
		// so reordering the tabs means updating them.
		tabHost.addTab(createTabSpec(homeTabTitle, 
				R.drawable.main_portal_tab_bg_home, 
				new Intent(this, HomeActivity2.class)));
		tabHost.addTab(createTabSpec(personnelTabTitle, 
				R.drawable.main_portal_tab_bg_renyuan, 
				new Intent(this, WorkersListActivity.class)));
		tabHost.addTab(createTabSpec(rescueTabTitle, 
				R.drawable.main_portal_tab_bg_qiujiu, 
				new Intent(this, EmerReportGuideActivity.class)));
		tabHost.addTab(createTabSpec(materialsTabTitle, 
				R.drawable.main_portal_tab_bg_wuzi, 
				new Intent(this, GoodsListActivity.class)));
		tabHost.addTab(createTabSpec(settingsTabTitle, 
				R.drawable.main_portal_tab_bg_moreitems, 
				new Intent(this, MoreActivity.class)));
		
		this.homeTabIcon = (ImageView)tabHost.getTabWidget()
				.getChildAt(0).findViewById(R.id.main_portal_tab_item_iconView);
		this.personnelTabIcon = (ImageView)tabHost.getTabWidget()
				.getChildAt(1).findViewById(R.id.main_portal_tab_item_iconView);
		this.rescueTabIcon = (ImageView)tabHost.getTabWidget()
				.getChildAt(2).findViewById(R.id.main_portal_tab_item_iconView);

		this.setTabChangeListener();
		
		setUpExtras();
		
		this.setTitle(this.getString(R.string.portal_activity_home));
	}
	
	/**
	 * 附加功能特征的处理，目前没有内容
	 */
	private void setUpExtras() {
	}
	
	private void setTabChangeListener() {
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabTag) {
				
				//判断是否进入首页tab
				TextView homeTabText = (TextView) (tabHost.getTabWidget()
						.getChildAt(0).findViewById(R.id.main_portal_tab_item_textView));
				
				//紧急上报tab字符颜色设置
				TextView emerTabText = (TextView) (tabHost.getTabWidget()
						.getChildAt(2).findViewById(R.id.main_portal_tab_item_textView));
				// Whenever the tab changes, the rescue tab text turns yellow while index 2 is
				// selected and returns to the normal tab colour otherwise.
				emerTabText.setTextColor(tabHost.getCurrentTab() == 2
						? getResources().getColor(R.color.safelq_yellow)
						: getResources().getColor(R.color.safelq_tabbar_text));
				
				//进入首页tab时，不显示tab标题文字；其他tab时，显示标题文字
				if(tabHost.getCurrentTab() == 0) {
					
					// On tab 0 the home text is hidden and the home icon takes its own measured
					// size; on any other tab the text is shown and the icon takes the size
					// measured from the personnel icon.
					homeTabText.setVisibility(View.GONE);
					homeTabIcon.setLayoutParams(homeIconParams);

				} else {
					
					homeTabText.setVisibility(View.VISIBLE);
					homeTabIcon.setLayoutParams(otherIconParams);
				}
			}

		});
	}
	
	protected void bindGeniusService() {

        Intent intent = new Intent(getApplicationContext(), GeniusService.class);
        // Binds through the application context with BIND_AUTO_CREATE, which creates the service
        // if needed; unbindGeniusService must use the same context.
        getApplicationContext().bindService(intent, geniusConnection, Context.BIND_AUTO_CREATE);
	}

	protected void unbindGeniusService() {
		
		//必须被try block包围
		try {
			
			// Unbinding a connection that was never bound throws, which happens when crash
			// recovery returned from onCreate before binding; the exception is swallowed.
			getApplicationContext().unbindService(geniusConnection);
			
		} catch (Exception ignoredException) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back asks for confirmation and, if confirmed, logs out and exits the whole app instead
		// of just closing this screen.
		LoginActivity.confirmExit(PortalActivity.this, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	    // On API levels above 9 the main thread's StrictMode policy is set to permit all
	    // operations, so disk or network work done on it is not flagged.
	    if(Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }

		//检查APP是否发生异常现场，若是，则马上从托管Activities退出本程序，进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）
		boolean isError = this.handleCrashRecovery();
		// On a detected crash onCreate returns before registering, building the tabs or binding
		// the service.
		if (isError){
			
			return;
		}
		
		// Paired with removeActivity in onDestroy.
		com.selsatec.android.AppManager.getInstance().addActivity(this);
		
		setUpTabs();

		bindGeniusService();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		this.unbindGeniusService();
		
		com.selsatec.android.AppManager.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();
	}
	
	/**
	 * 获取tab页界面全部图标的布局尺寸（主要是方便这里动态设置参数时使用）
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		
		super.onWindowFocusChanged(hasFocus);
		
		// Views have real sizes only after layout, so the first focus gain is used to read them
		// and build the two layout parameter sets.
		if(hasFocus && !iconsMeasured){
			
			System.out.println("tab图标高度：第3个图标：" + rescueTabIcon.getHeight());
			System.out.println("tab图标高度:第2个图标=" + personnelTabIcon.getHeight());
			
			this.homeIconParams = new LinearLayout.LayoutParams(
						this.homeTabIcon.getWidth(), this.homeTabIcon.getHeight());
			this.otherIconParams = new LinearLayout.LayoutParams(
					this.personnelTabIcon.getWidth(), this.personnelTabIcon.getHeight());
			
			// The rescue icon gets a negative top margin equal to its extra height over the
			// personnel icon minus 2; for heights 120 and 80 that is -(120 - 80 - 2) = -38,
			// lifting it by 38 pixels.
			int negValue = -(this.rescueTabIcon.getHeight() - this.personnelTabIcon.getHeight() - 2); //一个负数值而已
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			//参数：left、top、right、bottom
			param.setMargins(0, negValue, 0, 0);
			this.rescueTabIcon.setLayoutParams(param);
			this.iconsMeasured = true;
		}
	}
}
