/*
 * Carries the data of a registration request: account identity, password, contact details, sex,
 * names, and the verification-code token, its expiry and the SMS PIN. It is serializable and has
 * only plain getters and setters. These store and return each value unchanged with no checks, so
 * null and empty strings pass through as given.
 */
package cc.freetimes.emerman.server.dto;

import java.io.Serializable;

/**
 * <pre>
 * Description: 用户注册的数据传输对象
 * </pre>
 */
public class UserRegisterDTO implements Serializable{

    /**
     * Every field is a String, uid included, with no default value, so an unset field reads as
     * null.
     */
    private String user_uid;                  // "用户UID"
    private String user_psw;                  // "密码"
    private String user_mail;                 // "邮箱"
    private String user_phone;                // "电话号码"
    private String user_sex;                  // "性别"
    private String user_name;                 // "姓名"
    private String nickname;                  // "昵称"
    private String user_pin_token;            // 后台出具的验证码凭据
    /**
     * The expiry is kept as a String like the other fields, so no date parsing or comparison
     * happens in this class.
     */
    private String user_pin_exp;              // 验证码过期时间
    private String user_sms_pin;              // 短信验证PIN码

    public String getNickname() {
        return nickname;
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

    public String getUser_pin_exp() {
        return user_pin_exp;
    }

    public String getUser_pin_token() {
        return user_pin_token;
    }

    public String getUser_psw() {
        return user_psw;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getUser_sms_pin() {
        return user_sms_pin;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_pin_exp(String user_pin_exp) {
        this.user_pin_exp = user_pin_exp;
    }

    public void setUser_pin_token(String user_pin_token) {
        this.user_pin_token = user_pin_token;
    }

    /**
     * Stores the password string exactly as given.
     */
    public void setUser_psw(String user_psw) {
        this.user_psw = user_psw;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public void setUser_sms_pin(String user_sms_pin) {
        this.user_sms_pin = user_sms_pin;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
