/*
 * Provides the login screen and the shared logout helpers. The screen fills its fields from saved
 * login info, validates input, runs the login task and, on success, starts the shared cache loads
 * and opens the portal. The register and forgot-password screens return an account name through
 * onActivityResult with request codes 3 and 4. The static methods confirm an exit, send a logout
 * to the server on a background thread and reset the local login state, keeping the saved account
 * name while erasing the saved password.
 */
package cc.freetimes.emerman.client.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.utils.ServiceUtil;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginHelper;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.LogoutInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends ActivityRoot {

	/**
	 * The views are null until bindViews runs, so setUpScreen must bind them before listeners or
	 * saved credentials are applied.
	 */
	private EditText accountEdit = null;
	private EditText passwordEdit = null;
	private Button submitButton = null;
	private Button registerButton = null;
	private Button forgotPswButton = null;
	
	
	/**
	 * 进入“首页”界面
	 */
	private void enterMainScreen() {

		// Repeats the cache loads that AppStart.navigateToNextScreen performs after an automatic
		// login; unlike that path, the message provider is not cleared here.
		MyApplication.getInstance(this).getWorkerCache().loadAsync(this);
		MyApplication.getInstance(this).getGoodsCache().loadGoodsAsync(this);
		MyApplication.getInstance(this).getEmergencyCache().loadEmergenciesAsync(this);
		MyApplication.getInstance(this).getArticleCache().loadArticlesAsync(this);
		MyApplication.getInstance(this).getUnreadCountProvider().refresh();
		MyApplication.getInstance(this).getDepartmentCache().refreshAsync();
		
		UserElementEntity user = MyApplication.getInstance(this).getCurrentUser();
		// Only user types above 1 start the work location service, and the type string must parse
		// as an integer.
		if ((user != null) && (Integer.parseInt(user.getUserType()) > 1)) {
			
			MyApplication.getInstance(this).getWorkLocationService().start();
		}
		
		Intent intent = ActivityNavigator.createPortalIntent(LoginActivity.this);
		startActivity(intent);
		
		// Finishing keeps Back on the portal from returning to the login form.
		finish();
	}

	/**
	 * 根据输入的用户名、密码，发起登录动作：
	 * 	若服务端返回登录验证错误，则提示错误；
	 * 	登录成功，则显示系统默认的主界面；
	 */
	private void attemptLogin() {

		// The account is checked after trimming, so an entry of blanks alone fails; the password
		// is checked before trimming and only for being empty.
		if (String.valueOf(this.accountEdit.getText()).trim().length() <= 0) {
			
			this.accountEdit.setError(this.getResString(R.string.login_form_validate_login_name_empty));
			return;
		}
		if (this.passwordEdit.getText().length() <= 0) {
			
			this.passwordEdit.setError(this.getResString(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}
		
		// The login name is sent trimmed and lower-cased, so " Admin " becomes "admin"; the
		// password is only trimmed.
		String loginName = String.valueOf(this.accountEdit.getText()).trim().toLowerCase();
		final String loginPsw = String.valueOf(this.passwordEdit.getText()).trim();
		
		Observer observer = new Observer() {
			public void update(Observable observable, Object data) {

				// The task reports 0 for a rejected login, which shows an error dialog and leaves
				// the form open; any other value is taken as success and opens the portal.
				if ((Integer)data == 0) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(R.string.login_form_error_psw_tip);
					builder.setMessage(R.string.login_form_error_psw_message);
					builder.setPositiveButton(R.string.general_ok, null);
					
					builder.show();
					
				}else {
					
					enterMainScreen();
				}
			}
		};
		
		LoginHelper.LoginTask task
			= new LoginHelper.LoginTask(this, 
					LoginHelper.buildLoginInfo(LoginActivity.this, loginName, loginPsw), observer);
		task.execute();
	}
	
	/**
	 * 提示用户确定退出程序，并调用处理：若是，执行登出、退出操作
	 * 
	 * @param owner	弹出“退出确认框”的Activity
	 * @param listener	回调对象（未使用）
	 * @param isExitApp boolean	是否退出APP
	 */
	public static void confirmExitDialog(final Activity owner, final com.selsatec.android.widget.b_2 listener, final boolean isExitApp) {
		
		// Only the confirm button acts: it runs logout with isExitApp passed through, while
		// cancelling leaves the session as it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(owner);
		builder.setTitle(owner.getResources().getString(R.string.general_are_u_sure));
		builder.setMessage(owner.getResources().getString(R.string.login_form_exit_app_tip));
		builder.setPositiveButton(owner.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				LoginActivity.logout(owner, isExitApp);
			}
		});
		builder.setNegativeButton(owner.getResources().getString(R.string.general_cancel), null);		
		builder.show();
	}
	
	/**
	 * 提示用户确定退出程序，若是，执行登出、退出操作
	 * 
	 * @param owner
	 * @param isExitApp
	 */
	public static void confirmExit(final Activity owner, final boolean isExitApp) {
		
		// Passes no listener, so callers need supply only the owner and the exit flag.
		confirmExitDialog(owner, null, isExitApp);
	}
	
	/**
	 * 注销当前登录信息，供后续重登录用
	 * 
	 * @param context
	 */
	public static void logout(final Context context, final boolean isExitAPP) {
		
		// The network logout runs off the main thread. With no current user nothing happens: no
		// request is sent, local state is not cleared and the app does not exit.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				
				UserElementEntity user = MyApplication.getInstance(context).getCurrentUser();
				if (user != null) {
					
					LogoutInfo logoutInfo = new LogoutInfo();
					// The uid is read here, before clearLoginState sets the current user to null,
					// so this order must be kept.
					logoutInfo.setUid(user.getUser_uid());
					logoutInfo.setDeviceInfo("just in android!");
					logoutInfo.setOsType("0");
					EmergencyRemote.submitLogout(logoutInfo);
					
					// Local state is cleared only after submitLogout returns, and on the same
					// background thread.
					clearLoginState(context, isExitAPP);
				}
				
				return null;
			}
		};
		task.execute();
	}
	
	/**
	 * 清除当前登录信息。
	 * 
	 * @param context
	 */
	public static void clearLoginState(Context context, boolean isExitApp) {
		
		// Services are stopped and the current user is dropped first. The saved login name is kept
		// but the saved password is set to null, which stops AppStart.tryAutoLogin from logging in
		// again and leaves fillSavedCredentials only the name to fill.
		ServiceUtil.stopServices(context);
		
		MyApplication.getInstance(context).setCurrentUser(null);
		
		LoginInfoToSave loginInfoInPref = DeviceUtil.loadLoginInfo(context);
		if (null != loginInfoInPref) {
			
			loginInfoInPref.setLoginPsw(null);
			DeviceUtil.saveLoginInfo(context, loginInfoInPref);
		}

		// These reloads start only after the current user has been set to null.
		MyApplication.getInstance(context).getWorkerCache().loadAsync(context);
		MyApplication.getInstance(context).getGoodsCache().loadGoodsAsync(context);
		MyApplication.getInstance(context).getEmergencyCache().loadEmergenciesAsync(context);
		MyApplication.getInstance(context).getArticleCache().loadArticlesAsync(context);
		MyApplication.getInstance(context).getWorkLocationService().setAutoRestart(false).stop();
		MyApplication.getInstance(context).getMessageProvider().clear();
		
		// With isExitApp false only the login state is reset and the open screens remain;
		// PortalActivity's crash recovery uses that form.
		if (isExitApp){
			
			com.selsatec.android.AppManager.getInstance().exitApp(context);
		}
	}
	
	/**
	 * Returns early when the account field already holds text. Otherwise it fills name and
	 * password from the saved info and, when a password was filled, focuses that field with the
	 * cursor at its end.
	 */
	protected void fillSavedCredentials() {
		
		if (this.accountEdit.getText().length() > 0) {

			return;
		}
		
		LoginInfoToSave loginInfoInPref = DeviceUtil.loadLoginInfo(this);
		if (null != loginInfoInPref) {
			
			this.accountEdit.setText(loginInfoInPref.getLoginName());
			this.passwordEdit.setText(loginInfoInPref.getLoginPsw());
			
			// After clearLoginState the saved password is null, so only the name is filled and
			// focus stays where the layout puts it.
			if (this.passwordEdit.length() > 0) {
				this.passwordEdit.requestFocus();
				this.passwordEdit.setSelection(this.passwordEdit.length());
			}
		}
	}

	protected void setUpScreen() {

		// bindViews must come first, because the listeners and the credential fill both use the
		// views it looks up.
		bindViews();
		
		bindListeners();
		
		this.fillSavedCredentials();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Codes 3 and 4 are the register and forgot-password requests started in bindListeners. On
		// RESULT_OK the first login extra becomes the account and the password field is emptied,
		// so the user types the password again.
		if (((requestCode == 3)||(requestCode == 4))&& (resultCode == RESULT_OK)) {
			
			@SuppressWarnings("unchecked")
			ArrayList<String> loginInfo = ActivityNavigator.getLoginExtras(data);
			accountEdit.setText(loginInfo.get(0));
			passwordEdit.setText("");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setUpScreen();
	}

	protected void bindListeners() {

		// 提交按钮监听事件
		this.submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						LoginActivity.this.attemptLogin();
					}
				});
		//创建新用户
		(this.registerButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 3 is matched in onActivityResult to take back the registered
				// account name.
				LoginActivity.this.startActivityForResult(ActivityNavigator.createRegisterIntent(LoginActivity.this), 3);
			}
		});
		//忘记密码监听事件设置
		(this.forgotPswButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//启动找回密码界面
				LoginActivity.this.startActivityForResult(ActivityNavigator.createForgetPasswordIntent(LoginActivity.this), 4);
			}
		});
	}

	protected void bindViews() {

		this.customTitleBarResId = R.id.main_login_titleBar;
		
		setContentView(R.layout.login_form);
		
		this.accountEdit = (EditText) this.findViewById(R.id.login_form_accountET);
		this.passwordEdit = (EditText) this.findViewById(R.id.login_form_passwordET);
		this.submitButton = (Button) this.findViewById(R.id.login_form_submigBtn);
		this.registerButton = (Button) this.findViewById(R.id.login_form_registerBtn);
		
		this.forgotPswButton = (Button) this.findViewById(R.id.login_form_forgotPswBtn);
		// The label is wrapped in an HTML underline tag, so the button text shows underlined.
		this.forgotPswButton.setText(Html.fromHtml("<u>" + getString(R.string.login_form_btn_forgetpsw) + "</u>"));

		TextView versionView = (TextView)this.findViewById(R.id.login_form_versionView);
		// The version pattern receives the version name as argument 0 and the version code as
		// argument 1.
		versionView.setText(MessageFormat.format(this.getResString(R.string.login_form_version_info),
				AppVersions.getVersionName(), AppVersions.getVersionCode()));
		
		this.setTitle(getText(R.string.app_name2));
	}
	
}
