/*
 * Shows the signed-in user's profile and lets the user change their name, sex or password, or
 * delete their account, each through its own dialog. The profile shows the avatar, name, phone,
 * sex, and counts of social workers and goods whose phone matches the user's, read from
 * application caches. Every dialog submits through UpdateTask, passing a mode number and
 * positional arguments; the task calls the remote service in the background, then in onSuccess
 * updates userEntity or the saved login info, or logs out. onCreate builds views before binding
 * listeners, and onResume redraws the profile each time the screen returns.
 */
package cc.freetimes.emerman.client.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.client.logic.home.JoinActivity;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.client.logic.launch.loginimpl.LoginInfoToSave;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarEditor;
import cc.freetimes.emerman.client.logic.more.avatar.AvatarLoader;
import cc.freetimes.emerman.client.logic.more.avatar.UserInfoPanel;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.epc.common.util.TextUtil;
import com.selsatec.framework.dto.DataFromServer;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 用户信息页面.
 * 
 */
public class UserActivity extends ActivityRoot {
	private static final String TAG = UserActivity.class.getSimpleName();
	private ImageView avatarView = null;
	private TextView nicknameView = null;
	private Button nameButton = null;
	private Button sexButton = null;
	/**
	 * Taken once from the application's current user in initViews and may be null. Mode 0
	 * successes write the new sex and name into this same object, and refreshUserInfo reads from
	 * it.
	 */
	private UserElementEntity userEntity = null;
	/**
	 * Receives every activity result forwarded by onActivityResult; it is created in initViews, so
	 * results arriving before onCreate runs have nowhere to go.
	 */
	private UserInfoPanel userInfoPanel = null;
	private TextView sexView = null;
	private TextView phoneView = null;
	private Button changePswButton = null;
	private Button deleteAccountButton = null;
	private Button myWorkerButton =null;
	private Button myGoodsButton = null;
	private TextView workerCountView = null;
	private TextView goodsCountView = null;

	/**
	 * 设置弹出框状态.
	 * 
	 * @param dialog
	 *            对象.
	 * @param isShowing
	 *            是否显示.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean isShowing) {
		// Sets, by reflection, the private mShowing field declared on the dialog's direct
		// superclass. Callers pass false when input fails validation and true otherwise; the
		// cancel buttons pass true to restore a flag that an earlier failed save may have cleared.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isShowing);
		} catch (Exception e) {
			// Any reflective failure, such as a missing field or denied access, is only logged as
			// a warning, so the dialog keeps its default behaviour.
			Log.w(TAG, e.getMessage(), e);
		}
	}

	private boolean validatePasswordForm(TextView oldPswView,
			TextView newPswView, TextView repeatPswView) {
		String oldPsw = String.valueOf(oldPswView.getText());
		String newPsw = String.valueOf(newPswView.getText());
		String repeatPsw = String.valueOf(repeatPswView.getText());

		// Checks run in a fixed order and stop at the first failure, each setting an error on the
		// offending field. For old "abc123", new "abc12", repeat "abc12": all three are non-empty
		// and new equals repeat, but the length is 5 < 6, so the length error goes on the new
		// field. A mismatch such as "abc" against "abd" is reported before length is checked.
		if (TextUtil.isEmpty(oldPsw)) {
			oldPswView.setError(getResString(R.string.user_info_update_user_psw_invalid_hint1));
			return false;
		} else if (TextUtil.isEmpty(newPsw)) {
			newPswView.setError(getResString(R.string.user_info_update_user_psw_invalid_hint2));
			return false;
		} else if (TextUtil.isEmpty(repeatPsw)) {
			repeatPswView.setError(getResString(R.string.user_info_update_user_psw_invalid_hint3));
			return false;
		} else if (!newPsw.equals(repeatPsw)) {
			// 重复输入的新密码不一致
			newPswView.setError(getResString(R.string.user_info_update_user_psw_new_psw_not_equal));
			repeatPswView.setError(getResString(R.string.user_info_update_user_psw_new_psw_not_equal));
			return false;
		} else if (newPsw.length() < 6) {
			// 新密码长度小于6
			newPswView.setError(getResString(R.string.user_info_update_user_psw_length));
			return false;
		} else if (oldPsw.equals(newPsw)) {
			// 原密码与新密码一致
			newPswView.setError(getResString(R.string.user_info_update_user_psw_old_equal_new));
			return false;
		}
		return true;
	}

	/**
	 * 显示昵称修改对话框.
	 */
	private void showNicknameDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.user_info_update_user_nickname,
				(LinearLayout) findViewById(R.id.user_info_update_user_nickname_LL));
		final EditText nicknameEdit = (EditText) view
				.findViewById(R.id.user_info_update_user_nicknameView);
		nicknameEdit
				.setText(userEntity == null ? "" : userEntity.getUser_name());
		com.selsatec.android.widget.alert.AlertDialog.Builder dialog = new com.selsatec.android.widget.alert.AlertDialog.Builder(
				this);

		dialog.setTitle(getResString(R.string.user_info_update_nick_name_title));
		dialog.setIcon(R.drawable.user_info_edit_icon_nick);
		dialog.setView(view);
	    dialog.setPositiveButton(getResString(R.string.general_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtil.isEmpty(nicknameEdit.getText()
								.toString(), true)) {
							// Both the empty check and this comparison trim the text, so input of
							// only spaces is refused. The untrimmed text is what gets sent.
							if(!userEntity.getUser_name().equals(nicknameEdit.getText().toString().trim())){
								// Mode 0 arguments are nickname, sex, user name and uid. The
								// edited text goes into the user-name slot, which
								// onSuccess copies to userEntity on success.
								new UpdateTask().execute(0, userEntity.getNickname(), userEntity.getUser_sex(),
										nicknameEdit.getText().toString(), userEntity.getUser_uid());
							}
						}else{
							// Shown instead of submitting when the field is empty or only spaces;
							// the dialog still closes.
							Toast.makeText(UserActivity.this, "姓名不可为空", Toast.LENGTH_LONG).show();
						}
					}
				});
		dialog.setNegativeButton(getResString(R.string.general_cancel), null);
		dialog.show();
	}

	/**
	 * 显示密码修改对话框.
	 */
	private void showPasswordDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.user_info_update_user_psw,
				(LinearLayout) findViewById(R.id.user_info_update_user_psw_LL));
		final EditText oldPswEdit = (EditText) view
				.findViewById(R.id.user_info_update_user_psw_old_psw);
		final EditText newPswEdit = (EditText) view
				.findViewById(R.id.user_info_update_user_psw_new_psw);
		final EditText repeatPswEdit = (EditText) view
				.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);
		// Fields are cleared because each call inflates a fresh view and the dialog must never
		// open holding a previous entry.
		oldPswEdit.setText("");
		newPswEdit.setText("");
		repeatPswEdit.setText("");

		com.selsatec.android.widget.alert.AlertDialog.Builder dialog = new com.selsatec.android.widget.alert.AlertDialog.Builder(
				this);
		dialog.setTitle(getResString(R.string.user_info_update_psw_title));
		dialog.setIcon(R.drawable.user_info_edit_icon_changepsw);
		dialog.setView(view);

		dialog.setPositiveButton(getResString(R.string.general_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (validatePasswordForm(oldPswEdit, newPswEdit,
								repeatPswEdit)) {
							String newPsw = String
									.valueOf(newPswEdit.getText());
							String oldPsw = String
									.valueOf(oldPswEdit.getText());
							// Positional arguments for mode 1 are old password, new password and
							// uid; onSuccess reads params[2] as the new password to store
							// locally.
							new UpdateTask().execute(1, oldPsw, newPsw ,
									userEntity.getUser_uid());
							// Valid input starts the update and lets the dialog close; invalid
							// input leaves errors on the fields and passes false so the user can
							// correct them.
							setDialogShowing(dialog, true);
						} else {
							setDialogShowing(dialog, false);
						}
					}
				});
		dialog.setNegativeButton(getResString(R.string.general_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDialogShowing(dialog, true);
					}
				});
		dialog.show();
	}

	/**
	 * 显示性别修改对话框
	 */
	private void showGenderDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.user_info_update_gender,
				(RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));
		final RadioButton maleButton = (RadioButton) view.findViewById(R.id.user_info_update_gender_male);
		RadioButton femaleButton = (RadioButton) view.findViewById(R.id.user_info_update_gender_female);
		// Male is preselected only when a user exists and isMan is true; otherwise, including when
		// there is no user, female is preselected.
		if(userEntity != null && userEntity.isMan()){
			maleButton.setChecked(true);
		}else{
			femaleButton.setChecked(true);
		}
		com.selsatec.android.widget.alert.AlertDialog.Builder dialog = new com.selsatec.android.widget.alert.AlertDialog.Builder(
				this);
		dialog.setTitle(getResString(R.string.user_info_update_gender_title));
		dialog.setIcon(R.drawable.user_info_edit_icon_sex);
		dialog.setView(view);

		dialog.setPositiveButton(getResString(R.string.general_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends mode 0 with sex "1" for male and "0" for female, keeping the
						// current nickname and user name in their slots. The request is skipped
						// only when the user is already male and male stays checked; any other
						// combination is sent, so a female user who keeps female checked still
						// submits "0".
						if(!(userEntity.isMan() && maleButton.isChecked()) ){
							new UpdateTask().execute(0, userEntity.getNickname(), maleButton.isChecked() ? "1" : "0",
									userEntity.getUser_name(), userEntity.getUser_uid());
						}
					}
				});
		dialog.setNegativeButton(getResString(R.string.general_cancel), null);
		dialog.show();
	}

	/**
	 * 显示删除我的账号对话框
	 */
	private void showDeleteAccountDialog() {
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.user_info_del_my_account,
				(LinearLayout) findViewById(R.id.user_info_del_my_account_LL));
		final EditText pswEdit = (EditText) view.findViewById(R.id.user_info_del_my_account_psw);
		pswEdit.setText("");
		com.selsatec.android.widget.alert.AlertDialog.Builder dialog = new com.selsatec.android.widget.alert.AlertDialog.Builder(
				this);
		dialog.setTitle(getResString(R.string.user_info_del_my_account));
		dialog.setIcon(R.drawable.sns_friend_list_form_item_uid_icon);
		dialog.setView(view);
		dialog.setPositiveButton(getResString(R.string.general_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//初始化变量
						boolean closeDialog=true;
						// Mode -1 takes the typed password and the uid. An empty password sets an
						// error and passes false so the dialog stays open; otherwise the request
						// starts and the dialog may close.
						String password = String.valueOf(pswEdit.getText());
						//判断密码不能为空
						if(!TextUtil.isEmpty(password)){
							new UpdateTask().execute(-1, password, userEntity.getUser_uid() );
						}else{
							closeDialog=false;
							pswEdit.setError(getResString(R.string.login_form_hint_loginpassword));								
						}
						setDialogShowing(dialog,closeDialog);

					}
				});
		dialog.setNegativeButton(getResString(R.string.general_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogShowing(dialog, true);
			}
		});
		dialog.show();

	}
	/**
	 * 加载头像.
	 */
	private void loadAvatar() {
		if(userEntity != null){
			// Loads the avatar for the current user's uid into the header image at 120 by 120. It
			// is skipped when there is no user.
			AvatarLoader avatarLoader = new AvatarLoader(this,userEntity.getUser_uid(), (ImageView) findViewById(R.id.main_more_settings_avatarView), false, 120, 120);
			avatarLoader.load();
		}
	}
	
	private void refreshUserInfo() {
		Log.e(TAG , "----> u="+userEntity);
		if(userEntity != null){
			nicknameView.setText(userEntity.getUser_name());
			phoneView.setText(userEntity.getUser_phone());
			// Sex "0" shows 女 and every other value shows 男. getUser_sex must not be null here.
			sexView.setText(userEntity.getUser_sex().equals("0")?"女":"男");
			// Both lists are filtered by the user's phone. Their sizes become the counts shown
			// beside the worker and goods buttons.
			ArrayList<SocialWorkerEntity> myWorkers  =MyApplication.getInstance(this).getWorkerCache().findByPhone(userEntity.getUser_phone());
			ArrayList<GoodsEntity> myGoods =MyApplication.getInstance(this).getGoodsCache().getByContactPhone(userEntity.getUser_phone());
			workerCountView.setText(String.valueOf(myWorkers.size()));
			goodsCountView.setText(String.valueOf(myGoods.size()));
		}
	}

	//------------------------------------------------------------------------
	//以下为基础框架代码
	//------------------------------------------------------------------------

	@Override
	public void finish() {
		// RESULT_OK is set on every exit, so the caller always receives OK regardless of what was
		// changed.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The panel sees the result before the base class does.
		userInfoPanel.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first; bindListeners attaches listeners to the view fields it
		// assigns.
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so counts from caches and any edits made
		// elsewhere are redrawn.
		refreshUserInfo();
	};

	/**
	 * The first execute argument selects the mode, and the remaining arguments are positional per
	 * mode. doInBackground saves them so onSuccess can apply them to local state after
	 * success.
	 */
	protected class UpdateTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
		/**
		 * Overwritten from params[0] in doInBackground; onSuccess branches on it afterwards.
		 */
		private int mode = 0; // 默认0：修改用户信息，1：修改密码，-1：删除账号
		private Object[] params = null;
		public UpdateTask() {
			// The progress message is the generic submitting text for all three modes.
			super(UserActivity.this, UserActivity.this.getResString(R.string.general_submitting));
		}

		@Override
		protected void onSuccess(Object result) {
			// The result is treated as a string code: "1" means success; any other code falls back
			// to the general error message unless a mode branch below chooses another.
			String code = (String) result;
			int msgId = "1".equals(code) ? R.string.user_info_update_success : R.string.general_error;
			if(mode ==1){
				if("1".equals(code)){
					//登录密码变更后更新保存到本地的身份认证信息
					LoginInfoToSave loginInfo=DeviceUtil.loadLoginInfo(context);
					// The new password is written only when login info was saved earlier; without
					// it there is nothing to update.
					if(loginInfo!=null){
						loginInfo.setLoginPsw((String)params[2]);
						DeviceUtil.saveLoginInfo(context, loginInfo);
					}
				}
				// Code "2" from the password service replaces the message with the
				// wrong-old-password text, whatever the success branch set.
				msgId = "2".equals(code) ? R.string.user_info_update_user_psw_old_psw_false : msgId;
			}else if(mode == 0){
				if("1".equals(code)){
					// In mode 0, index 2 is sex and index 3 is user name. Each is copied only when
					// non-null. For example, saving male from the gender dialog sends "1", so on
					// success userEntity's sex becomes "1" and the refresh shows 男.
					if(params[2] != null){
						userEntity.setUser_sex((String) params[2]);
					}
					if(params[3] != null){
						userEntity.setUser_name((String) params[3]);
					}
					refreshUserInfo();
				}else{
					// Any non-"1" code in mode 0 shows the update-failure message in place of the
					// general error.
					msgId = R.string.user_info_update_failure;
				}
			}else if(mode == -1){
				//删除个人账号后的处理
				if("1".equals(code)){
					//清空本地记录的身份认证信息
					if(DeviceUtil.loadLoginInfo(context) != null ){
						// Clears the login state, then the saved credentials, then logs out the
						// application, and only then opens the login screen with request code 1.
						// This runs only when login info was saved.
						DeviceUtil.saveLoginState(UserActivity.this, false);
						DeviceUtil.clearLoginInfo(context);
						LoginActivity.logout(MyApplication.getInstance(), false);
						Intent intent =ActivityNavigator.createLoginIntent(UserActivity.this);
						startActivityForResult(intent, 1);
					}
				}
				// For account deletion, code "2" reuses the wrong-old-password message, since this
				// request also checks a password.
				msgId = "2".equals(code) ? R.string.user_info_update_user_psw_old_psw_false : msgId;
			}
			Toast.makeText(UserActivity.this, msgId, Toast.LENGTH_LONG).show();
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// The arguments and the mode are stored on the task so onSuccess can read them once
			// the background call finishes.
			this.params=params;
			mode = (Integer)params[0];
			// Each branch returns, so the chain acts as if-else. Mode 1 passes old password, new
			// password and uid; mode 0 passes nickname, sex, user name and uid; mode -1 passes
			// password and uid. Any other mode returns null without a call.
			if(mode==1){
				return EmergencyRemote.updatePassword((String)params[1], (String)params[2], (String)params[3]);
			}if(mode==0){
				return EmergencyRemote.updateUserInfo((String)params[1],(String)params[2], (String)params[3], (String)params[4]);
			}if(mode==-1){
				return EmergencyRemote.deleteAccount((String)params[1], (String)params[2]);
			}
			return null;
		}
	}
	
	
	protected void bindListeners() {
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar editor uses the application's current user at click time, not the
				// userEntity snapshot, and does nothing when no user is signed in.
				UserElementEntity localUser=MyApplication.getInstance(UserActivity.this).getCurrentUser();
				if(localUser!=null) {
					AvatarEditor.open(UserActivity.this, localUser.getUser_uid(), null);
				}
			}
		});
		
		nameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNicknameDialog();
			}
		});
		
		sexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGenderDialog();
			}
		});
		
		changePswButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPasswordDialog();
			}
		});
		
		deleteAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteAccountDialog();
			}

		});
		
		myWorkerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The worker and goods buttons both open JoinActivity with no extras.
				Intent intent = new Intent(UserActivity.this,JoinActivity.class);
				startActivity(intent);
			}
		});
		
		myGoodsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserActivity.this,JoinActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void initViews() {
		// customTitleBarResId is set before setContentView, for the ActivityRoot base class.
		customTitleBarResId = R.id.user_info_title_bar;
		setContentView(R.layout.user_info);
		avatarView = (ImageView) findViewById(R.id.main_more_settings_avatarView);
		nicknameView = (TextView) findViewById(R.id.user_info_name_TV);
		sexView = (TextView) findViewById(R.id.user_info_sex_TV);
		phoneView = (TextView) findViewById(R.id.user_info_phone_TV);
		nameButton = (Button) findViewById(R.id.user_info_name_Btn);
		sexButton = (Button) findViewById(R.id.user_info_sexBtn);
		changePswButton = (Button) findViewById(R.id.user_info_update_psw_btn);
		deleteAccountButton = (Button) findViewById(R.id.user_info_del_my_account_btn);
		myWorkerButton = (Button) findViewById(R.id.user_info_my_worker_btn);
		myGoodsButton = (Button) findViewById(R.id.user_info_my_goods_btn);
		workerCountView = (TextView) findViewById(R.id.user_info_my_worker_count_TV);
		goodsCountView = (TextView) findViewById(R.id.user_info_my_goods_count_TV);
		setTitle(R.string.user_info_title);
		// The current user is read once here. Later changes come only from this screen's own
		// updates or from a new instance of the activity.
		this.userEntity = MyApplication.getInstance(this).getCurrentUser();
		this.userInfoPanel =new UserInfoPanel(this, findViewById(R.id.user_info_MainLL));
		// Runs last, after userEntity is assigned, because the avatar load needs its uid.
		loadAvatar();
	}
}
