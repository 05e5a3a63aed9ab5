/*
 * Checks with the server whether a newer client build exists and, if one does, offers the user an
 * update dialog. The running build's version code and name are read once from the package manager
 * into static fields when the class is loaded. doInBackground sends that code to the server.
 * onSuccess parses the reply string and either shows the dialog or reports the outcome to the
 * observer. The observer gets 0 when no update is needed and 1 when the user ignores an optional
 * update; a mandatory update shows a second notice instead.
 */
package cc.freetimes.emerman.client.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.dto.AutoUpdateInfoFromServer;

import com.selsatec.android.ApkUpdater;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

import java.util.Observer;

/**
 * 检测app当前版本的 任务* 
 */

public class AppVersions extends ProgressAsyncTask<Object, Integer, DataFromServer> {
	
	// 日志记录标记
	public static final String logTag = AppVersions.class.getSimpleName();
	
	// 版本检查结果的通知对象
	private Observer observer = null;	
	
	/**
	 * Static, so every task instance shares them. They stay "" and 0 if the application instance
	 * was missing when the class loaded, or if the package lookup failed.
	 */
	private static String versionName = ""; 	// 客户端版本字符串(显示给用户)	
	private static int versionCode = 0; 		// 客户端版本号(内部使用)
	
	// 执行一次，加载程序的版本号码
	static {
		// Runs once per class load; nothing later tries again, so the version fields keep whatever
		// this first attempt produced.
		loadPackageInfo();
	}
	
	public AppVersions(Context context, Observer observer) {
		super(context, context.getResources().getString(R.string.main_more_version_check_loading));
		this.observer = observer;
	}
	
	@Override
	protected DataFromServer doInBackground(Object... params) {
		// The version code is sent as a decimal string, so 12 becomes "12", and "0" is sent if
		// package info was never loaded.
		return EmergencyRemote.queryUpdateInfo("" + AppVersions.getVersionCode());
	}

	private String getResString(int resId) {
		return context.getResources().getString(resId);
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}
	
	/**
	 * 加载程序版本号码
	 */
	private static void loadPackageInfo() {
		try {
			PackageInfo packInfo = null;
			Context appContext = MyApplication.getInstance();
			// If the application instance is not available yet, both fields keep their defaults.
			if (appContext != null) {
				packInfo = appContext.getPackageManager().getPackageInfo(
						appContext.getPackageName(), 0);
				versionCode = packInfo.versionCode;
				versionName = packInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(logTag, "读程序版本信息时出错," + e.getMessage(), e);
		}
	}	

	@Override
	protected void onFailure(Object result) {
		// Failures are only logged; the observer is not notified.
		Log.e(logTag, "请求失败，result="+result);
	}

	@Override
	protected void onSuccess(Object result) {
		if (result instanceof String) {
			final AutoUpdateInfoFromServer updateInfo = EmergencyRemote
					.parseUpdateInfo((String) result);
			// When no update is needed, no dialog appears and the observer immediately gets 0.
			if (updateInfo.isNeedUpdate()) {
				Log.d("MoreActivity", "isNeedUpdate?" + updateInfo.isNeedUpdate()
						+ ",getLatestClientAPKVercionCode="
						+ updateInfo.getLatestClientAPKVercionCode()
						+ ",getLatestClientAPKFileSize="
						+ updateInfo.getLatestClientAPKFileSize()
						+ ",getLatestClientAPKURL"
						+ updateInfo.getLatestClientAPKURL());

				// A null or whitespace-only description from the server is replaced by a stock
				// resource text.
				String message = updateInfo.getLastVersionDesc();
				if (message == null || "".equals(message.trim()))
					message = getResString(R.string.login_form_have_latest_version_descrption);

				AlertDialog.Builder adb = new AlertDialog.Builder(
						context);
				adb.setTitle(getResString(R.string.login_form_have_latest_version));
				adb.setMessage(message);
				adb.setPositiveButton(
						getResString(R.string.login_form_have_latest_version_update_now),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cast requires the context passed to the constructor to be an
								// Activity.
								ApkUpdater updater = new ApkUpdater(
										(Activity) context,
										updateInfo.getLatestClientAPKVercionCode(),
										updateInfo.getLatestClientAPKFileSize(),
										updateInfo.getLatestClientAPKURL());
								try {
									updater.startUpdate();
								} catch (Exception e) {
									// An update that fails to start is reported with an error
									// toast and a log entry; the dialog is not shown again.
									WidgetUtils
											.showToast(context,
													getResString(R.string.login_form_version_error),
													WidgetUtils.ToastType.ERROR);
									Log.d(logTag, "新版检查和下载时遇到错误，"
											+ e.getMessage(), e);
								}
							}
						});
				adb.setNegativeButton(
						getResString(R.string.login_form_have_latest_version_ignore),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// For a mandatory update, "ignore" never notifies the observer; it
								// only shows the mandatory-version description, and only when
								// getActivity returns an activity.
								if (updateInfo.isMustUpdate()) {
									// 1.是否必须更新，如果是就不点“忽略”
									String message = updateInfo
											.getMustVersionDesc();
									final Activity activity = getActivity();
									if (activity != null) {
										AlertDialog.Builder adbMust = new AlertDialog.Builder(
												activity);
										adbMust.setTitle(
												getResString(R.string.login_form_have_latest_version));
										adbMust.setMessage(
												message);
										adbMust.setPositiveButton("确认", null);
										adbMust.show();
									}
								} else {// 有新版，可以忽略
									// 1 tells the observer that a newer version exists but the
									// user declined it.
									observer.update(null, 1);
								}
							}
						});
				adb.show();
			} else {
				// 无新版本
				observer.update(null, 0);
			}

		} else {
			// A result that is not a String is only logged, and the observer is not called.
			Log.e(logTag, "服务端返回了无效的反馈信息，result=" + result);
		}
	}
}
