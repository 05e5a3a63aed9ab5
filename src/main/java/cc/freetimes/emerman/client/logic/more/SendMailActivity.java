package cc.freetimes.emerman.client.logic.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.epc.common.util.TextUtil;

/**
 * 意见反馈：填写主题和内容后交给用户的邮件应用发送。
 */
public class SendMailActivity extends ActivityRoot {
	private EditText subjectEdit = null;

	private EditText contentEdit = null;

	private Button sendButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitleBarResId = R.id.send_mail_titleBar;
		setContentView(R.layout.send_mail);
		setTitle(R.string.send_mail_title);
		subjectEdit = (EditText) findViewById(R.id.send_mail_subject);
		contentEdit = (EditText) findViewById(R.id.send_mail_content);
		sendButton = (Button) findViewById(R.id.send_mail_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = String.valueOf(contentEdit.getText());
				if (TextUtil.isEmpty(content)) {
					contentEdit.setError(getResString(R.string.send_mail_content_empty));
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(subjectEdit.getText()));
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(intent, getResString(R.string.send_mail_choose_client)));
				finish();
			}
		});
	}
}
