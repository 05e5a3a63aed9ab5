/*
 * Holds a user's identity, type and department together with the device maker and push token,
 * filled in one step by create. getDepartment turns a missing department into an empty string.
 * toString prints the uid, names, phone and device fields but leaves out userType and department.
 */
package cc.freetimes.emerman.server.dto;

/**
 * <pre>
 * Description: 用户的基本信息
 * </pre>
 */
public class UserInfo4Cache {
    private String uid;            //用户的ID
    /**
     * Remains 0 when set neither by create nor by setUserType.
     */
    private int userType = 0;
    private String nickName;
    private String userName;
    private String userPhone;
    private String department;

    private String deviceFirm;     //设备的生产厂商
    private String deviceToken;    //设备的推送token

    /**
     * Takes its arguments by position and most are Strings, so nickname, userName, userPhone,
     * deviceFirm, deviceToken and department must be passed in this order; a swap still compiles.
     */
    public static UserInfo4Cache create(String uid, int userType, String nickname, String userName, String userPhone, String deviceFirm, String deviceToken, String department) {
        UserInfo4Cache info = new UserInfo4Cache();
        info.setUid(uid);
        info.setUserType(userType);
        info.setNickName(nickname);
        info.setUserName(userName);
        info.setUserPhone(userPhone);
        info.setDeviceFirm(deviceFirm);
        info.setDeviceToken(deviceToken);
        info.setDepartment(department);
        return info;
    }

    public String getDepartment() {
        // The setter keeps a null as given; only this getter maps it to "", so callers need no
        // null check.
        if (department == null) return "";
        return department;
    }

    public String getDeviceFirm() {
        return deviceFirm;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getUserType() {
        return userType;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDeviceFirm(String deviceFirm) {
        this.deviceFirm = deviceFirm;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "[uid=" + uid + ",nickName=" + nickName
                + ", name=" + userName
                + ", phone=" + userPhone
                + ", deviceFirm=" + deviceFirm
                + ", deviceToken=" + deviceToken + "]";
    }
}
