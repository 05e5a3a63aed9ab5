/*
 * Operation log record: a plain bean of seven string fields with getters and setters, plus string
 * type codes "1" to "5" meant for the opr_type field. The three-argument constructor fills only
 * the type, user uid and content; log id, time, description and the bz field stay null until their
 * setters are called.
 */
package cc.freetimes.emerman.server.dto.cnst;

public class OperateLog {

    /**
     * 更新日志操作类型
     */
    public static final String OPERATE_LOG_TYPE_NEED_UPDATE = "1";
    /**
     * 登录失败操作
     */
    public static final String OPERATE_LOG_TYPE_LOGIN_FALIURE = "2";
    /**
     * 登录成功后的操作
     */
    public static final String OPERATE_LOG_TYPE_LOGIN_SUCCESS = "3";
    /**
     * 即时通讯服务器主动登出操作
     */
    public static final String OPERATE_LOG_TYPE_LOGOUT_IM_SERVER = "4";
    /**
     * 登录服务器主动登出
     */
    public static final String OPERATE_LOG_TYPE_LOGOUT_HTTP_LOGIN = "5";

    private String log_id;
    private String user_uid;
    private String opr_bz;
    private String opr_desc;
    private String opr_type;
    private String opr_time;
    private String opr_content;

    /**
     * The no-argument constructor leaves every field null, for code that fills the record through
     * setters.
     */
    public OperateLog(){};

    /**
     * The argument order is type, then uid, then content, which differs from the field order
     * above, so callers must not swap the first two.
     */
    public OperateLog(String type, String uid, String content){
        this.user_uid = uid;
        this.opr_type = type;
        this.opr_content = content;
    }

    public String getLog_id() {
        return log_id;
    }

    public String getOpr_bz() {
        return opr_bz;
    }

    public String getOpr_content() {
        return opr_content;
    }

    public String getOpr_desc() {
        return opr_desc;
    }

    public String getOpr_time() {
        return opr_time;
    }

    public String getOpr_type() {
        return opr_type;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setOpr_bz(String opr_bz) {
        this.opr_bz = opr_bz;
    }

    public void setOpr_content(String opr_content) {
        this.opr_content = opr_content;
    }

    public void setOpr_desc(String opr_desc) {
        this.opr_desc = opr_desc;
    }

    public void setOpr_time(String opr_time) {
        this.opr_time = opr_time;
    }

    public void setOpr_type(String opr_type) {
        this.opr_type = opr_type;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
