/*
 * Holds a login name, a password and an auto-login flag that starts as true, and converts them to
 * and from JSON with Gson. fromJSON never throws: any parsing exception is logged as a warning and
 * null is returned, so callers must check for null.
 */
package cc.freetimes.emerman.client.logic.launch.loginimpl;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 调用登录接口时可能要保存的登录信息（以json的方式保存）
 */
public class LoginInfoToSave implements Serializable {
	/*** 日志tag*/
	public static final String TAG = LoginInfoToSave.class.getSimpleName();
	
	/*** 登录用户名*/
	private String loginName = null;
	/*** 登录密码*/
	private String loginPsw = null;
	/*** 是否自动登录*/
	private boolean autoLogin = true;
	
	/**
	 * 构建要保存的登录信息
	 * @param loginName
	 * @param loginPsw
	 */
	public LoginInfoToSave(String loginName, String loginPsw)
	{
		// autoLogin is not set here, so a newly built object keeps its default of true.
		this.loginName = loginName;
		this.loginPsw = loginPsw;
	}
	
	/**
	 * 从json字符串解析为对象
	 * @param json 要解析的json字符串
	 * @return 免密登录保存信息对象
	 */
	public static LoginInfoToSave fromJSON(String json)
	{
		LoginInfoToSave entity = null;
		try {
			// Gson returns null for null input, and any exception leaves entity at its initial
			// null.
			entity = new Gson().fromJson(json, LoginInfoToSave.class);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		
		return entity;
	}
	
	/**
	 * 将对象转换为json字符串
	 * @param entity 实体对象
	 * @return json字符串
	 */
	public static String toJSON(LoginInfoToSave entity)
	{
		// All three fields are written; the flag is written too, so autoLogin survives a round
		// trip through fromJSON.
		return new Gson().toJson(entity);
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPsw() {
		return loginPsw;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}
	
}
