/*
 * Holds one user's profile, login and presence data, and can be serialized and shallow-cloned.
 * Fields are read and written through getters and setters, a few of which return this for
 * chaining. Presence changes made through setLiveStatus, online or offline are reported to a
 * single static Observer shared by all instances. One handler registered with
 * setLiveStatusChangeObs therefore sees every user's status change.
 */
package cc.freetimes.emerman.server.dto;

import java.io.Serializable;
import java.util.Observer;

/**
 * <pre>
 * Description: 基本的用户信息对象
 * </pre>
 */
public class UserElementEntity implements Serializable, Cloneable{

	/**
	 * Fixed so serialized instances stay readable; changing it makes older serialized forms fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -3038276653789269761L;

    public static final String  DEFAULT_INVALID_UID_VALUE   = "-1";     //无效用户UID的默认值

    /**
     * isOnline tests only for LIVE_STATUS_ONLINE, so any other stored value counts as offline.
     */
    public static final int     LIVE_STATUS_ONLINE = 1;
    public static final int     LIVE_STATUS_OFFLINE = 0;

    /**
     * isMan compares with SEX_MAN, so a null or unknown sex reads as not male.
     */
    public static final String  SEX_MAN = "1";
    public static final String  SEX_WOMAN = "0";

    protected String user_uid;                  // "用户UID"
    protected String user_mail;                 // "邮箱"
    protected String user_phone;                // "电话号码"
    protected String user_sex;                  // "性别"
    protected String user_name;                 // "姓名"
    protected String nickname;                  // "昵称"
    protected String maxFriend;                 // 可以加好友的最大数目
    protected String ex1;                       // "备用扩展字段"
    protected String ex10;                      // "备用扩展字段"
    protected String ex11;                      // "备用扩展字段"
    protected String ex12;                      // "备用扩展字段"
    protected String ex13;                      // "备用扩展字段"
    protected String ex14;                      // "备用扩展字段"
    protected String ex15;                      // "备用扩展字段"
    protected String whatsUp;                   // 个性签名
    protected String userAvatarFileName;        // 用户头像文件名
    protected String userDesc;                  // 用户的描述字段

    protected String register_time;             // "注册时间"
    protected String latest_login_ip;           // "最后登录IP"
    protected String last_active_time;          // "最后活跃时间"
    /**
     * The initial value is assigned directly, so creating an instance sends no observer
     * notification.
     */
    protected int liveStatus = LIVE_STATUS_OFFLINE;    //是否在线，用于设置用户列表中用户的状态

    /**
     * WorkerListAdapter parses this as an int with 0 as the fallback. Above 1 it shows workers'
     * names unmasked, and 1 does so only when department equals the worker's town.
     */
    protected String userType;              // 用户类型
    protected String department;            // 所在机构的名称

    protected String token = null;              //用户的最后登录token

    /**
     * Static, so it is not part of the serialized form, and one observer serves every instance.
     */
    protected static transient Observer liveStatusChangeObs;

    public static Observer getLiveStatusChangeObs() {
        return liveStatusChangeObs;
    }

    //设置用户在线状态变化的观察者，状态变化时由它集中处理
    public static void setLiveStatusChangeObs(Observer liveStatusChangeObs) {
        UserElementEntity.liveStatusChangeObs = liveStatusChangeObs;
    }

    /**
     * Object.clone copies each field value, so the clone shares the same String references.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDepartment() {
        return department;
    }

    public String getEx1() {
        return ex1;
    }

    public String getEx10() {
        return ex10;
    }

    public Object getEx11() {
        return ex11;
    }

    public String getEx12() {
        return ex12;
    }

    public String getEx13() {
        return ex13;
    }

    public String getEx14() {
        return ex14;
    }

    public String getEx15() {
        return ex15;
    }

    public String getLast_active_time() {
        return last_active_time;
    }

    public String getLatest_login_ip() {
        return latest_login_ip;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getMaxFriend() {
        return maxFriend;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getToken() {
        return token;
    }

    public String getUserAvatarFileName() {
        return userAvatarFileName;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public String getUserType() {
        return userType;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public String getWhatsUp() {
        return whatsUp;
    }

    public boolean isMan(){
        return SEX_MAN.equals(user_sex);
    }

    public boolean isOnline(){
        return liveStatus == LIVE_STATUS_ONLINE;
    }

    /**
     * Goes through setLiveStatus so the observer is told; online below does the same.
     */
    public void offline(){
        setLiveStatus(LIVE_STATUS_OFFLINE);
    }

    public void online(){
        setLiveStatus(LIVE_STATUS_ONLINE);
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEx1(String ex1) {
        this.ex1 = ex1;
    }

    public void setEx10(String ex10) {
        this.ex10 = ex10;
    }

    public void setEx11(String ex11) {
        this.ex11 = ex11;
    }

    public void setEx12(String ex12) {
        this.ex12 = ex12;
    }

    public void setEx13(String ex13) {
        this.ex13 = ex13;
    }

    public void setEx14(String ex14) {
        this.ex14 = ex14;
    }

    public void setEx15(String ex15) {
        this.ex15 = ex15;
    }

    public void setLast_active_time(String last_active_time) {
        this.last_active_time = last_active_time;
    }

    public void setLatest_login_ip(String latest_login_ip) {
        this.latest_login_ip = latest_login_ip;
    }

    /**
     * Stores the status, then, when an observer is set, calls update with a null Observable and a
     * three-element array of nickname, status as a decimal string and uid; e.g. online() sends
     * {nickname, "1", user_uid}. It notifies even when the status did not change, and returns this
     * for chaining.
     */
    public UserElementEntity setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
        if (getLiveStatusChangeObs() != null) {
            UserElementEntity.getLiveStatusChangeObs().update(null, new String[]{nickname, liveStatus+"", user_uid});
        }
        return this;
    }

    public void setMaxFriend(String maxFriend) {
        this.maxFriend = maxFriend;
    }

    /**
     * Returns this so calls can be chained, as do setLiveStatus, setUser_mail, setUser_sex and
     * setUser_uid; the other setters return nothing.
     */
    public UserElementEntity setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAvatarFileName(String userAvatarFileName) {
        this.userAvatarFileName = userAvatarFileName;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public UserElementEntity setUser_mail(String user_mail) {
        this.user_mail = user_mail;
        return this;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public UserElementEntity setUser_sex(String user_sex) {
        this.user_sex = user_sex;
        return this;
    }

    public UserElementEntity setUser_uid(String user_uid) {
        this.user_uid = user_uid;
        return this;
    }

    public void setWhatsUp(String whatsUp) {
        this.whatsUp = whatsUp;
    }

    /**
     * Returns the nickname alone, so null when none was set.
     */
    @Override
    public String toString() {
        return nickname;
    }

}
