// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * The logout request.
 */
public class LogoutInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String deviceInfo;
    private String osType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

}
