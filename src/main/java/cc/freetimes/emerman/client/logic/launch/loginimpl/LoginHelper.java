/*
 * Builds the login request and runs the login call, reporting the outcome to a java.util.Observer.
 * buildLoginInfo packs the credentials with the app version code, a JSON dump of DeviceInfo, an OS
 * type, the device maker and the device id. LoginTask sends that object through
 * EmergencyRemote.login and shows a progress message while it waits. On a String reply it parses
 * the user: if parsing succeeds it saves the credentials and sets the application's current user,
 * then calls the observer with 1. Any other outcome calls the observer with 0, and the Observable
 * argument is always null.
 */
package cc.freetimes.emerman.client.logic.launch.loginimpl;

import android.app.Activity;
import android.util.Log;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.device.DeviceInfo;
import cc.freetimes.emerman.client.network.remote.EmergencyRemote;
import cc.freetimes.emerman.client.tasks.AppVersions;
import cc.freetimes.emerman.client.util.DeviceUtil;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LoginInfo2;

import java.util.Observer;

/**
 * 登录辅助类
 */
public class LoginHelper {
	public static final String TAG = "a";
	
	/**
	 * 实例化登录信息对象
	 * @param activity 当前Activity对象
	 * @param loginName 登录用户名
	 * @param loginPsw 登录密码
	 * @return 实例化的登录信息实体
	 */
	public static LoginInfo2 buildLoginInfo(Activity activity, String loginName, String loginPsw)
	{
		// 获取当前设备信息
		DeviceInfo deviceInfo = new DeviceInfo(activity);
		
		// 以json的形式将设备信息保存起来
		String deviceInfoJson = JSON.toJSONString(deviceInfo, true);
		
		// 封装登录信息以提交给服务端校验
		LoginInfo2 loginInfo = new LoginInfo2();
		loginInfo.setLoginName(loginName);
		loginInfo.setLoginPsw(loginPsw);
		// Appending "" turns the numeric version code into its decimal text, so version code 12 is
		// sent as "12".
		loginInfo.setClientVersion(AppVersions.getVersionCode() + "");
		loginInfo.setDeviceInfo(deviceInfoJson);
		
		// The same fixed "0" is sent with every login built here.
		loginInfo.setOsType("0"); // 设置操作系统类型
		loginInfo.setDeviceFirm(DeviceUtil.getDeviceFirm()); // 设置设备厂商
		loginInfo.setDeviceID(DeviceUtil.getDeviceId()); // 设置唯一设备号
		
		return loginInfo;
	}
	
	/**
	 * 登录的异步任务，结果通过回调监听对象通知
	 */
	public static class LoginTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
		/**
		 * Kept so that doInBackground can send it and onSuccess can later save the same name and
		 * password.
		 */
		private LoginInfo2 loginInfo = null;
		/**
		 * May be null, because every notification checks it first; it receives 1 for a parsed user
		 * and 0 for anything else.
		 */
		private Observer observer = null;
		
		/**
		 * 构建登录任务
		 * @param activity 上下文Activity对象
		 * @param loginInfo
		 * @param observer 回调监听对象
		 */
		public LoginTask(Activity activity, LoginInfo2 loginInfo, Observer observer) {
			// The activity must be non-null, since the progress text is read from its resources.
			super(activity, activity.getResources().getString(R.string.login_form_loading_login));
			this.loginInfo = loginInfo;
			this.observer = observer;
		}

		@Override
		protected void onFailure(Object returnValue) {
			// 异常结束
			if(observer != null)
				observer.update(null, 0);
		}
		
		@Override
		protected void onSuccess(Object result) {
			if(result instanceof String)
			{
				String userInfoJson = (String)result;
				
				System.out.println("服务端返回>> userInfoJson=" + userInfoJson);
				
				// A null entity means the reply could not be turned into a user, so nothing is
				// saved or set and the observer gets 0.
				UserElementEntity entity = EmergencyRemote.parseUserInfo(userInfoJson);
				if(entity != null)
				{
					// Credentials are saved only after a user parses, so a rejected login leaves
					// earlier saved credentials as they were.
					if(loginInfo != null)
						DeviceUtil.saveLoginInfo(context, new LoginInfoToSave(loginInfo.getLoginName(), loginInfo.getLoginPsw()));

					// The current user is set before the observer is told, so code reacting to a 1
					// can already read it.
					MyApplication.getInstance(context).setCurrentUser(entity);
				}
				
				if(observer != null)
					observer.update(null, entity != null ? 1 : 0);
			}else
			{
				// This covers any non-String result, null included.
				Log.e(TAG, "服务端返回了无效的登陆反馈信息，result=" + result);
				
				if(observer != null)
					observer.update(null, 0);
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// 请求用户登陆
			return EmergencyRemote.login(loginInfo);
		}
		
	}
}
