package cc.freetimes.emerman.client.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.SendPinTask;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 找回密码界面：手机号、短信验证码、新密码。
 * 服务端校验验证码并设置新密码后，把账号带回登录界面。
 */
public class ForgetPassWordActivity extends ActivityRoot {

	private EditText phoneEdit = null;
	private EditText pinEdit = null;
	private Button sendPinButton = null;
	private EditText passwordEdit = null;
	private Button submitButton = null;

	/** 发送验证码时服务端给出的凭据和过期时间，重置时一并提交 */
	private String pinToken = null;
	private String pinExp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.customTitleBarResId = R.id.forget_psw_titleBar;
		setContentView(R.layout.activity_forget_password);
		this.setTitle(getText(R.string.forget_psw_title));

		this.phoneEdit = (EditText) this.findViewById(R.id.forget_psw_phoneET);
		this.pinEdit = (EditText) this.findViewById(R.id.forget_psw_pinET);
		this.sendPinButton = (Button) this.findViewById(R.id.forget_psw_sendPinBtn);
		this.passwordEdit = (EditText) this.findViewById(R.id.forget_psw_passwordET);
		this.submitButton = (Button) this.findViewById(R.id.forget_psw_submitBtn);

		this.sendPinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (RegisterActivity.checkFilled(ForgetPassWordActivity.this, phoneEdit)) {

					new SendPinTask(ForgetPassWordActivity.this, sendPinButton) {
						@Override
						protected void saveToken(String exp, String token) {
							pinExp = exp;
							pinToken = token;
						}
					}.execute(RegisterActivity.textOf(phoneEdit));
				}
			}
		});
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ForgetPassWordActivity.this.attemptReset();
			}
		});
	}

	/**
	 * 各项都已填写时提交新密码
	 */
	private void attemptReset() {

		if (!RegisterActivity.checkFilled(this, phoneEdit, pinEdit, passwordEdit)) {
			return;
		}

		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setUser_phone(RegisterActivity.textOf(phoneEdit));
		dto.setUser_sms_pin(RegisterActivity.textOf(pinEdit));
		dto.setUser_pin_token(pinToken);
		dto.setUser_pin_exp(pinExp);
		dto.setUser_psw(RegisterActivity.textOf(passwordEdit));

		new ResetTask(dto).execute();
	}

	/**
	 * 提交新密码；成功后返回值为 [登录名]
	 */
	private class ResetTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

		private UserRegisterDTO dto;

		public ResetTask(UserRegisterDTO dto) {
			super(ForgetPassWordActivity.this, ForgetPassWordActivity.this.getResString(R.string.general_submitting));
			this.dto = dto;
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			return EmergencyRemote.resetPassword(dto);
		}

		@Override
		protected void onSuccess(Object result) {

			String loginName = JSON.parseArray((String) result, String.class).get(0);
			Toast.makeText(ForgetPassWordActivity.this, R.string.forget_psw_done, Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, ActivityNavigator.createLoginWithCredentialsIntent(ForgetPassWordActivity.this, loginName, dto.getUser_psw()));
			finish();
		}

		@Override
		protected void onFailure(Object result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassWordActivity.this);
			builder.setTitle(R.string.general_error);
			builder.setMessage(R.string.forget_psw_failed);
			builder.setPositiveButton(R.string.general_ok, null);
			builder.show();
		}
	}
}
