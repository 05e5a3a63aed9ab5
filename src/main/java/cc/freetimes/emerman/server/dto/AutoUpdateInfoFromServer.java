package cc.freetimes.emerman.server.dto;

import java.io.Serializable;

/**
 * 服务器返回的客户端更新信息
 */
public class AutoUpdateInfoFromServer implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean needUpdate;
    private boolean mustUpdate;
    private int latestClientAPKVercionCode;
    private long latestClientAPKFileSize;
    private String latestClientAPKURL;
    private String lastVersionDesc;
    private String mustVersionDesc;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public int getLatestClientAPKVercionCode() {
        return latestClientAPKVercionCode;
    }

    public void setLatestClientAPKVercionCode(int latestClientAPKVercionCode) {
        this.latestClientAPKVercionCode = latestClientAPKVercionCode;
    }

    public long getLatestClientAPKFileSize() {
        return latestClientAPKFileSize;
    }

    public void setLatestClientAPKFileSize(long latestClientAPKFileSize) {
        this.latestClientAPKFileSize = latestClientAPKFileSize;
    }

    public String getLatestClientAPKURL() {
        return latestClientAPKURL;
    }

    public void setLatestClientAPKURL(String latestClientAPKURL) {
        this.latestClientAPKURL = latestClientAPKURL;
    }

    public String getLastVersionDesc() {
        return lastVersionDesc;
    }

    public void setLastVersionDesc(String lastVersionDesc) {
        this.lastVersionDesc = lastVersionDesc;
    }

    public String getMustVersionDesc() {
        return mustVersionDesc;
    }

    public void setMustVersionDesc(String mustVersionDesc) {
        this.mustVersionDesc = mustVersionDesc;
    }

}
