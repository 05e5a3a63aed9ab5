/*
 * Runs the launch sequence as a splash screen: a fade-in animation, then a one-time acceptance
 * dialog for the service agreement and privacy policy, then a storage permission request, a
 * version task and an optional automatic login. Each step starts the next from a callback, in the
 * order onCreate, showAgreementDialog, checkPermissions, loadInitData, tryAutoLogin,
 * navigateToNextScreen. The acceptance is kept in private shared preferences, and the saved login
 * info decides whether the login task runs. Once the chain reaches its end, it opens either the
 * portal or the login screen and finishes itself.
 */
package cc.freetimes.emerman.client.logic.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginHelper;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;
import cc.freetimes.emerman.client.permission.PermissionHelper;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.AppUtils;
import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 启动Activity。
 */
public class AppStart extends BaseActivity{

	/**
	 * Name of the private preference file that holds the agreement choice; agreeKey inside it is
	 * written as true when the user taps agree.
	 */
	public static String agreePrefName = "agree_pref";
	public static String agreeKey = "is_agree";

	/**
	 * Runs the version task and moves on to tryAutoLogin once the task notifies its observer; the
	 * notified data is ignored, so the login step follows whatever the task reports.
	 */
	private void loadInitData() {

		Observer observer = new Observer(){

			@Override
			public void update(Observable observable, Object data) {

				tryAutoLogin();
			}

		};

		AppVersions task = new AppVersions(this, observer);
		task.execute();
	}

	/**
	 * The dialog is skipped only when the stored flag is true. Otherwise the dialog cannot be
	 * cancelled, so the user must either agree, which stores the flag and continues to
	 * checkPermissions, or decline, which finishes this screen.
	 */
	private void showAgreementDialog(){
		final SharedPreferences agreeInfo = getSharedPreferences(agreePrefName, Context.MODE_PRIVATE);
		boolean isAgree = agreeInfo.contains(agreeKey) && agreeInfo.getBoolean(agreeKey, false);
		if (isAgree) {
			checkPermissions();
		} else {
			SpannableStringBuilder agreementText = new SpannableStringBuilder("请您务必认真阅读《服务协议》和《隐私政策》了解详细信息，并充分理解各条款，如您同意，请点击\"同意\"开始接受我们的服务");
			// The span ranges are character indices in this text: 8 up to 14 covers the first
			// bracketed title, brackets included, and 15 up to 21 covers the second, so any change
			// to the wording means moving these offsets.
			agreementText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View view) {
					// Opens the agreement page, built from the server base URL, in the in-app web
					// screen.
					startActivity(ActivityNavigator.createWebIntent(AppStart.this,
							getString(R.string.server_base_url) + "/portal/clause/agreement_cn.html", "服务协议", true));
				}
			}, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View view) {
					startActivity(ActivityNavigator.createWebIntent(AppStart.this,
							getString(R.string.server_base_url) + "/portal/clause/privacy_cn.html", "隐私政策", true));
				}
			}, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle("服务协议和隐私政策");
			dialogBuilder.setMessage(agreementText);
			dialogBuilder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = agreeInfo.edit();
					editor.putBoolean(agreeKey, true);
					// commit writes synchronously, so the flag is stored before the permission
					// step begins and a later launch skips the dialog.
					editor.commit();
					checkPermissions();
				}
			});
			dialogBuilder.setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			AlertDialog dialog = dialogBuilder.show();
			TextView messageView = dialog.getMessageView();
			// Without LinkMovementMethod the message view does not pass touches to the
			// ClickableSpans, so the two titles would not open their pages.
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			messageView.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * Automatic login is tried only when saved login info exists with both a name and a password
	 * and its auto-login flag is set. A null password, as left by LoginActivity.clearLoginState,
	 * therefore leads to the login screen.
	 */
	private void tryAutoLogin() {

		LoginInfoToSave loginInfoInPref = DeviceUtil.loadLoginInfo(this);

		boolean isNeedAutoLogin = false;
		String loginName = null;
		String loginPsw = null;
		if (loginInfoInPref != null) {
			loginName = loginInfoInPref.getLoginName();
			loginPsw = loginInfoInPref.getLoginPsw();
			if ((loginName != null) && (loginPsw != null) &&
					(loginInfoInPref.isAutoLogin())) {
				isNeedAutoLogin = true;
			}
		}

		if (isNeedAutoLogin) {

			Observer observer = new Observer() {
				public void update(Observable observable, Object data) {

					// The login task's result is passed straight on; navigateToNextScreen treats 1
					// as success and any other value as a reason to show the login screen.
					navigateToNextScreen(data);
				}
			};

			LoginHelper.LoginTask task = new LoginHelper.LoginTask(this,
					LoginHelper.buildLoginInfo(this, loginName, loginPsw), observer);
			task.execute();
		}
		else {
			navigateToNextScreen(0); //0-无需和无法进行自动登录
		}
	}

	/**
	 * Starts crash reporting, then requests storage permission. The first callback continues at
	 * once. The second receives a list of permission names as data, shows them in a
	 * non-cancellable dialog, and continues after the user taps its button, so either callback
	 * leads to loadInitData.
	 */
	private void checkPermissions() {

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		PermissionHelper.requestStoragePermission(this,
				new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						loadInitData();
					}
				}, new Observer(){

					public void update(Observable observable, Object data) {

						@SuppressWarnings("unchecked")
						List<String> perms = (List<String>) data;

						// The resource pattern receives the app name as argument 0 and the
						// permission list as argument 1.
						String infoTxt = "为保证本应用的正常运行，"
								+ MessageFormat.format(getResources().getString(R.string.rb_permission_fail_to_exite),
								AppUtils.getAppName(AppStart.this), perms);

						AlertDialog.Builder builder = new AlertDialog.Builder(AppStart.this);
						builder.setCancelable(false);

						builder.setTitle(getResources().getString(R.string.general_prompt));
						builder.setMessage(infoTxt);
						builder.setPositiveButton(getResources().getString(R.string.general_got_it),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								loadInitData();
							}
						});
						builder.show();
					}
			},
				false);
	}

	/**
	 * Clears cached messages and starts the background loads of the shared caches before choosing
	 * the next screen, so they run whatever the login result. Example: tryAutoLogin passes 0 when
	 * no automatic login is possible, which opens the login screen; a login task reporting 1 opens
	 * the portal.
	 */
	private void navigateToNextScreen(Object loginResult) {

		MyApplication.getInstance(this)
		.getMessageProvider()
		.clear();
		
		MyApplication.getInstance(this).getWorkerCache().loadAsync(this);
		
		MyApplication.getInstance(this).getGoodsCache().loadGoodsAsync(this);
		MyApplication.getInstance(this).getEmergencyCache().loadEmergenciesAsync(this);
		MyApplication.getInstance(this).getArticleCache().loadArticlesAsync(this);
		MyApplication.getInstance(this).getUnreadCountProvider().refresh();
		MyApplication.getInstance(this).getDepartmentCache().refreshAsync();
		
		Intent intentToGo = null;

		// loginResult must be an Integer; 1 is the only value treated as a completed login.
		if ((Integer)loginResult == 1) { //自动登录成功
			
			UserElementEntity user = MyApplication.getInstance(this).getCurrentUser();
			// The user type is a numeric string; types above 1, for example "2", start the work
			// location service, while "1" does not.
			if ((user != null) && (Integer.parseInt(user.getUserType()) > 1)) {
				
				MyApplication.getInstance(this).getWorkLocationService().start();
			}
			
			intentToGo = ActivityNavigator.createPortalIntent(this);
		}else { 
			
			intentToGo = ActivityNavigator.createLoginIntent(this);
		}
		startActivity(intentToGo);
		
		// Finishing removes the splash screen from the back stack, so Back on the next screen does
		// not return here.
		finish();
	}
	
	/**
	 * When another activity already sits below this one in its task and this instance was started
	 * by the launcher's main intent, the instance is finished and the launch sequence is skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/////////////////////////看门狗 start://////////////////////////////////////////////////////
		if(!isTaskRoot()){//判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null
					&& action.equals(Intent.ACTION_MAIN)) {
                finish();
                // super.onCreate is still called before returning, because the platform requires
                // it on every path through onCreate.
                super.onCreate(savedInstanceState);
                return;
			}
		}
        // PortalActivity treats a flag value of -1 as the mark of a crash and restarts the app;
        // setting 1 here keeps a launch that passes through this screen off that path.
        MyApplication.appHearthCheckFlag = 1;
        com.selsatec.android.m.a.b(this, true);

		/////////////////////////看门狗 end:////////////////////////////////////////////////////
		c();
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		// The content view fades from half to full opacity over 3000 ms, and the agreement step
		// starts only when the animation ends.
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
		alphaAnimation.setDuration(3000);
		view.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

				showAgreementDialog();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
	}

}
