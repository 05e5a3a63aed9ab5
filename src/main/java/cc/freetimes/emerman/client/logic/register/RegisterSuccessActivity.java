package cc.freetimes.emerman.client.logic.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.util.ActivityNavigator;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;

import com.selsatec.android.widget.ActivityRoot;

import java.text.MessageFormat;

/**
 * 注册成功界面：显示新账号，返回登录界面。
 */
public class RegisterSuccessActivity extends ActivityRoot {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.customTitleBarResId = R.id.register_success_titleBar;
		setContentView(R.layout.activity_register_success);
		this.setTitle(getText(R.string.register_success_title));

		UserRegisterDTO dto = ActivityNavigator.getRegisterDto(getIntent());
		TextView infoView = (TextView) this.findViewById(R.id.register_success_infoTV);
		infoView.setText(MessageFormat.format(this.getResString(R.string.register_success_info),
				dto.getUser_phone(), dto.getUser_name()));

		this.findViewById(R.id.register_success_loginBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
}
