/*
 * Asks the server to send a verification code to a phone number, then reports the outcome in a
 * dialog. onPreExecute starts a 60-second countdown on the given button before the request runs.
 * doInBackground wraps params[0] in a registration DTO that holds only the phone number and sends
 * it. onSuccess reads stat_id from the JSON reply; "0" means success, and the reply's exp and
 * token are then passed to saveToken, which subclasses are meant to override.
 */
package cc.freetimes.emerman.client.tasks;

import android.content.Context;
import android.widget.Button;

import app.ui.button.timer.ButtonCountDownTimer;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 验证码的发送任务
 * 
 *
 */
public class SendPinTask  extends ProgressAsyncTask<String, Integer, DataFromServer> {

	private Button button;

	public SendPinTask(Context context, Button button) {
		super(context, "发送中");
		this.button = button;
		
	}
	
	/**
	 * 保存返回的exp和token，需由子类重写
	 */
	protected void saveToken(String exp, String token){
		throw null;
	}

	public UserRegisterDTO buildRegisterDTO(String phone) {
		UserRegisterDTO userDto = new UserRegisterDTO();
		userDto.setUser_phone(phone);
		return userDto;
	}
	

	@Override
	protected void onSuccess(Object result) {
		// msg starts as the failure text and changes only in the stat_id "0" branch, so both error
		// branches show it.
		String msg = "发送失败";
		AlertDialog.Builder adb = null;
		if (result != null) { //result不为空
			String reply = (String)result;
			//转成json格式数据
			String stat_id = JSON.parseObject(reply).getString("stat_id");
			if(stat_id.equals("0")){
				System.out.println("0的情况： "+stat_id);
				saveToken(JSON.parseObject(reply).getString("exp"), JSON.parseObject(reply).getString("token"));
				adb = new AlertDialog.Builder(context);
				msg = "发送成功";
				adb.setTitle("ok");
			}else{
				System.out.println("非0的情况： "+stat_id);
				adb = new AlertDialog.Builder(context);
				adb.setTitle(R.string.general_error);
			}
		} else {
			 adb = new AlertDialog.Builder(context);
			adb.setTitle(R.string.general_error);
		}
		adb.setMessage(msg);
		adb.setPositiveButton(R.string.general_ok, null);
		adb.setNegativeButton(R.string.general_cancel, null);
		adb.show();
	}

	@Override
	protected DataFromServer doInBackground(String... params) {
		// Needs at least one parameter, the phone number; calling execute with none throws
		// ArrayIndexOutOfBoundsException here.
		String phone = params[0];
		return EmergencyRemote.sendVerificationCode(buildRegisterDTO(phone));	//获取验证码
	}
	
	@Override
	protected void onPostExecute(DataFromServer result){
		super.onPostExecute(result);
	}
	
	@Override 
	public void onPreExecute(){
		super.onPreExecute();
		// 60000 ms in total with a 1000 ms tick gives 60 ticks. The countdown starts before the
		// request, so it runs whether or not the send succeeds.
		ButtonCountDownTimer countDownTimer = new ButtonCountDownTimer(button, 60000, 1000);
		countDownTimer.start();
	}
}
