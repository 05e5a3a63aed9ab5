/*
 * Top-level settings screen that shows the current user's name, phone and avatar, the app version,
 * and entries for profile, about, login or logout, and the update check. Each onResume calls
 * refreshUserInfo, which reads the current user from MyApplication and fills the views for the
 * logged-in or logged-out state. userEntity, avatarLoaded and avatarLoader are shared between that
 * refresh, the click listeners and onActivityResult. The listeners branch on whether userEntity is
 * null, and avatarLoaded decides whether the avatar is forced from the network or may come from
 * the cache. Request code 1 opens the user screen and 2 opens login; only a RESULT_OK from 1
 * reloads the avatar here.
 */
package cc.freetimes.emerman.client.logic.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarEditor;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarLoader;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.widget.ActivityRoot;

import java.util.Observable;
import java.util.Observer;

/**
 * 系统设置页面
 */
public class MoreActivity extends ActivityRoot {
	
	private TextView userInfoView = null;
	
	private TextView kchatIdView = null;
	
	private ViewGroup userInfoContainer = null;
	
	private Button aboutButton = null;
	
	private Button exitButton = null;
	
	private Button versionButton = null;
	
	private ImageView avatarView = null;
	
	/**
	 * Stays false until the first avatar bitmap arrives, and is reset on logout or when no user is
	 * found, so the next user's first load is forced from the network.
	 */
	private boolean avatarLoaded = false;
	
	private AvatarLoader avatarLoader = null;
	
	/**
	 * Holds the user read by the last refreshUserInfo; null means logged out.
	 */
	UserElementEntity userEntity = null;
	
	// ===================== 页面事件处理 =====================
	
	private void initViews() {
		isTopLevel = true;
		customTitleBarResId = R.id.main_more_titleBar;
		setContentView(R.layout.main_more);
		// A top-level screen has no back button.
		getCustomTitleBar().setLeftBackButtonVisible(false);
		
		setTitle(getResString(R.string.portal_activity_setting));
		
		userInfoView = (TextView)findViewById(R.id.main_more_settings_currentUserInfoView);
		kchatIdView = (TextView)findViewById(R.id.main_more_settings_kchatIdView);
		userInfoContainer = (ViewGroup)findViewById(R.id.main_more_settings_currentUserBtn);
		exitButton = (Button)findViewById(R.id.main_more_settings_exitSystemBtn);
		aboutButton = (Button)findViewById(R.id.main_more_settings_aboutBtn);
		avatarView = (ImageView) findViewById(R.id.main_more_settings_avatarView);
		versionButton = (Button)findViewById(R.id.main_more_settings_currentVersionBtn);
	}
	
	private void setListeners() {
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userEntity != null) {
					// Nothing happens while logged out.
					AvatarEditor.showAvatar(MoreActivity.this, userEntity.getUser_uid(), null);
				}

			}
		});
		
		userInfoContainer.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = null;
				
				// Logged in opens the user screen with request code 1; logged out opens login with
				// request code 2.
				if (userEntity != null) {
					// 已登录
					intent = new Intent(MoreActivity.this, UserActivity.class);
					MoreActivity.this.startActivityForResult(intent, 1);
				} else {
					// 未登录
					intent = ActivityNavigator.createLoginIntent(MoreActivity.this);
					MoreActivity.this.startActivityForResult(intent, 2);
				}
			}
		});
		
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			}
		});
		
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// When logged in, the user confirms in a dialog before logout; when logged out,
				// the tap goes straight to login.
				if (userEntity != null) {
					com.selsatec.android.widget.alert.AlertDialog.Builder adBuilder = new com.selsatec.android.widget.alert.AlertDialog.Builder(MoreActivity.this);
					adBuilder.setTitle(getResString(R.string.general_are_u_sure));
					adBuilder.setMessage(getResString(R.string.main_more_msg_tone_exit_to_login));
					// 设置确定退出按钮
					adBuilder.setPositiveButton(getResString(R.string.general_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the saved login flag, then logs out (the logout saves the
							// record again off the main thread), before opening login, so the next
							// onResume shows the logged-out state if login is left.
							DeviceUtil.saveLoginState(MoreActivity.this, false);
							LoginActivity.logout(MyApplication.getInstance(), false);
							// The next user's avatar is loaded afresh, with that user's id.
							avatarLoaded = false;
							
							Intent intent = null;
							intent = ActivityNavigator.createLoginIntent(MoreActivity.this);
							MoreActivity.this.startActivityForResult(intent, 2);
						}
					});
					// 设置取消按钮
					adBuilder.setNegativeButton(getResString(R.string.general_cancel), null);
					adBuilder.show();// 显示窗口
				} else {
					// 去登录
					Intent intent = ActivityNavigator.createLoginIntent(MoreActivity.this);
					MoreActivity.this.startActivityForResult(intent, 2);
				}
				
			}
		});
		
		
		// 最新版本
		versionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 获取最新版本
				Observer observer = new Observer() {
					
					@Override
					public void update(Observable o, Object arg) {
						// AppVersions reports an Integer code. Only 0, the already-latest case,
						// shows a dialog here; other values show nothing from this observer.
						int type = (Integer) arg;
						// 0 表示当前已是最新版本
						if (type == 0) {
							com.selsatec.android.widget.alert.AlertDialog.Builder builder = new com.selsatec.android.widget.alert.AlertDialog.Builder(MoreActivity.this);
							builder.setTitle(R.string.general_prompt);
							builder.setMessage(R.string.main_more_version_check_is_latest);
							builder.setPositiveButton(R.string.general_ok, null);
							builder.show();
						}
					}
				};
				// A new checker is created and run for each tap.
				AppVersions appVersions = new AppVersions(MoreActivity.this, observer);
				appVersions.execute();
			}
		});
	}
	
	
	/**
	 * 刷新当前用户信息
	 */
	private void refreshUserInfo() {
		// 设置默认头像
		avatarView.setImageDrawable(this.getResources().getDrawable(R.drawable.default_avatar_60_3x));
		
		// The user is read again on every resume, so a login or logout made elsewhere shows up.
		// The default avatar set above stays when there is no user, no avatar file name, or no
		// loaded bitmap.
		userEntity = MyApplication.getInstance(MoreActivity.this).getCurrentUser();
		if (userEntity != null) {
			// 用户已登录
			userInfoView.setText(userEntity.getUser_name());
			kchatIdView.setText(userEntity.getUser_phone());
			exitButton.setText("退出登录");
			// 加载最新头像
			if (!avatarLoaded) {
				// A new loader is built on each refresh until a bitmap has arrived; after that,
				// the last loader is reused.
				avatarLoader = new AvatarLoader(MoreActivity.this, 
						userEntity.getUser_uid(), 
						avatarView, 
						true, 120, 120) {
					@Override
					protected void onBitmapLoaded(Bitmap bitmap) {
						super.onBitmapLoaded(bitmap);
						// This is set only when a bitmap is delivered, so a failed load makes the
						// next resume build a new loader and force a download again.
						avatarLoaded = true;
					}
				};
			}
			
			// No load runs when the user has no avatar file name, so the default image stays. For
			// example, on the first resume the loader forces a download; once a bitmap has
			// arrived, later resumes reuse the loader and read the cache first.
			if (avatarLoader != null && !com.selsatec.epc.common.util.TextUtil.isEmpty(userEntity.getUserAvatarFileName())) {
				if (!avatarLoaded) {
					// 首次打开界面，从网络加载最新头像
					avatarLoader.setForceDownload(true);
					avatarLoader.load();
				} else {
					// 从本地文件缓存读取，如果读取不到再去网络加载头像
					avatarLoader.setForceDownload(false);
					avatarLoader.load();
				}
			}
		} else {
			userInfoView.setText("未登录");
			kchatIdView.setText("-");
			exitButton.setText("登录");
			// Clearing this means a later login starts with a forced download.
			avatarLoaded = false;
		}
		// 获取当前版本号
		TextView versionInfoView = (TextView)findViewById(R.id.main_more_settings_currentVersionInfoView);
		// A name of 2.0 and code 7 shows as "2.0(7)".
		String versionInfo = AppVersions.getVersionName() + "(" + AppVersions.getVersionCode() + ")";
		versionInfoView.setText(versionInfo);
	}

	
	/**
	 * 结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results do nothing. After login (code 2), the refresh happens in the
		// onResume that follows anyway.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			// 更新头像
			if (userEntity != null) {
				// A separate, fresh loader reloads the avatar after the user screen returns OK; it
				// leaves avatarLoader and avatarLoaded untouched.
				new AvatarLoader(MoreActivity.this, 
						userEntity.getUser_uid(), 
						avatarView, 
						false, 120, 120).load();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	// ===================== 页面生命周期处理 =====================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setListeners();
		
		// This is set again after setup, as initViews also does.
		isTopLevel = true;
	}
	
	
	@Override
	protected void onResume() {
		// The refresh runs after super.onResume on every return to the screen, including the first
		// one after onCreate.
		super.onResume();
		// 刷新用户信息
		this.refreshUserInfo();
	}
}
