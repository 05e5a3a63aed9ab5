package cc.freetimes.emerman.client.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.SendPinTask;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 注册界面：手机号、短信验证码、密码、姓名、性别。
 * 服务端校验验证码并创建用户后，显示“注册成功”界面，并把新账号带回登录界面。
 */
public class RegisterActivity extends ActivityRoot {

	private EditText phoneEdit = null;
	private EditText pinEdit = null;
	private Button sendPinButton = null;
	private EditText passwordEdit = null;
	private EditText nameEdit = null;
	private RadioButton femaleRadio = null;
	private Button submitButton = null;

	/** 发送验证码时服务端给出的凭据和过期时间，注册时一并提交 */
	private String pinToken = null;
	private String pinExp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.customTitleBarResId = R.id.register_titleBar;
		setContentView(R.layout.activity_register);
		this.setTitle(getText(R.string.register_title));

		this.phoneEdit = (EditText) this.findViewById(R.id.register_phoneET);
		this.pinEdit = (EditText) this.findViewById(R.id.register_pinET);
		this.sendPinButton = (Button) this.findViewById(R.id.register_sendPinBtn);
		this.passwordEdit = (EditText) this.findViewById(R.id.register_passwordET);
		this.nameEdit = (EditText) this.findViewById(R.id.register_nameET);
		this.femaleRadio = (RadioButton) this.findViewById(R.id.register_sexFemaleRB);
		this.submitButton = (Button) this.findViewById(R.id.register_submitBtn);

		this.sendPinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkFilled(RegisterActivity.this, phoneEdit)) {

					new SendPinTask(RegisterActivity.this, sendPinButton) {
						@Override
						protected void saveToken(String exp, String token) {
							pinExp = exp;
							pinToken = token;
						}
					}.execute(textOf(phoneEdit));
				}
			}
		});
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RegisterActivity.this.attemptRegister();
			}
		});
	}

	/**
	 * 各项都已填写时提交注册
	 */
	private void attemptRegister() {

		if (!checkFilled(this, phoneEdit, pinEdit, passwordEdit, nameEdit)) {
			return;
		}

		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setUser_phone(textOf(phoneEdit));
		dto.setUser_sms_pin(textOf(pinEdit));
		dto.setUser_pin_token(pinToken);
		dto.setUser_pin_exp(pinExp);
		dto.setUser_psw(textOf(passwordEdit));
		dto.setUser_name(textOf(nameEdit));
		dto.setUser_sex(femaleRadio.isChecked() ? UserElementEntity.SEX_WOMAN : UserElementEntity.SEX_MAN);

		new RegisterTask(dto).execute();
	}

	/**
	 * 检查各输入框是否已填写，第一个空的输入框显示提示并获得焦点
	 */
	static boolean checkFilled(ActivityRoot activity, EditText... edits) {

		for (EditText edit : edits) {
			if (textOf(edit).length() <= 0) {

				edit.setError(activity.getResString(R.string.register_field_empty));
				edit.requestFocus();
				return false;
			}
		}
		return true;
	}

	static String textOf(EditText edit) {
		return String.valueOf(edit.getText()).trim();
	}

	/**
	 * 提交注册；成功后返回值为 [登录名]
	 */
	private class RegisterTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

		private UserRegisterDTO dto;

		public RegisterTask(UserRegisterDTO dto) {
			super(RegisterActivity.this, RegisterActivity.this.getResString(R.string.general_submitting));
			this.dto = dto;
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			return EmergencyRemote.register(dto);
		}

		@Override
		protected void onSuccess(Object result) {

			String loginName = JSON.parseArray((String) result, String.class).get(0);
			setResult(RESULT_OK, ActivityNavigator.createLoginWithCredentialsIntent(RegisterActivity.this, loginName, dto.getUser_psw()));
			startActivity(ActivityNavigator.createRegisterSuccessIntent(RegisterActivity.this, dto));
			finish();
		}

		@Override
		protected void onFailure(Object result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
			builder.setTitle(R.string.general_error);
			builder.setMessage(R.string.register_failed);
			builder.setPositiveButton(R.string.general_ok, null);
			builder.show();
		}
	}
}
