/*
 * Emergency event record that extends the article record with reporter contact data, a happen
 * location, a status code and three stage times. getStatusDesc and getTypeDesc turn status and
 * type codes into Chinese labels. update(EmergencyEntity) first runs the article copy and then
 * copies the event fields. clone relies on the inherited field-by-field copy.
 */
package cc.freetimes.emerman.server.logic.safelq.dto;

import java.io.Serializable;

/**
 * 事件结构
 */
public class EmergencyEntity extends ArticleEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = 2043826668658234918L;
    /**
     * 事件基本状态——无效
     */
    public static final String STATUS_1 = "无效";
    /**
     * 事件基本状态——待确认
     */
    public static final String STATUS0 = "待确认";
    /**
     * 事件基本状态——发生中
     */
    public static final String STATUS1 = "发生中";
    /**
     * 事件基本状态——救援中
     */
    public static final String STATUS2 = "救援中";
    /**
     * 事件基本状态——善后中
     */
    public static final String STATUS3 = "善后中";
    /**
     * 事件基本状态——已结束
     */
    public static final String STATUS4 = "已结束";

    /**
     * 事件大类型——其他
     */
    public static final String TYPE0 = "其他";
    /**
     * 事件大类型——自然灾害
     */
    public static final String TYPE1 = "自然灾害";
    /**
     * 事件大类型——事故灾难
     */
    public static final String TYPE2 = "事故灾难";
    /**
     * 事件大类型——公共卫生事件
     */
    public static final String TYPE3 = "公共卫生事件";
    /**
     * 事件大类型——社会安全
     */
    public static final String TYPE4 = "社会安全";

    /**
     * 报告人地址
     */
    private String reporter_location;

    /**
     * 报告人手机号码
     */
    private String reporter_phone;

    /**
     * 事件发生地点
     */
    private String happen_location;

    /**
     * 报告的源ip
     */
    private String reporter_ip;

    /**
     * Status code as a string; getStatusDesc reads "-1" and "0" to "4".
     */
    private String status;

    private String rescue_time;
    private String s3_time;
    private String complete_time;

    /**
     * This is the same field-by-field copy as the parent; the added fields are all strings.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

    public String getComplete_time() {
        return complete_time;
    }

    public String getHappen_location() {
        return happen_location;
    }

    public String getReporter_ip() {
        return reporter_ip;
    }

    public String getReporter_location() {
        return reporter_location;
    }

    public String getReporter_phone() {
        return reporter_phone;
    }

    public String getRescue_time() {
        return rescue_time;
    }

    public String getS3_time() {
        return s3_time;
    }


    public String getStatus() {
        return status;
    }

    /**
     * Unlike getLevelDesc, this calls equals on status itself, so status must be set first or a
     * NullPointerException is thrown. Codes outside "0" to "4", such as "7", give the same
     * STATUS_1 label as "-1".
     */
    public String getStatusDesc() {
        if (status.equals("-1")) {
            return STATUS_1;
        } else if (status.equals("0")) {
            return STATUS0;
        } else if (status.equals("1")) {
            return STATUS1;
        } else if (status.equals("2")) {
            return STATUS2;
        } else if (status.equals("3")) {
            return STATUS3;
        } else if (status.equals("4")) {
            return STATUS4;
        } else {
            return STATUS_1;
        }
    }

    /**
     * This also calls equals on the inherited type field, so type must not be null. Codes "1" to
     * "4" map to TYPE1 to TYPE4, and anything else, for example "0", gives TYPE0.
     */
    public String getTypeDesc() {
        if (type.equals("1")) {
            return TYPE1;
        } else if (type.equals("2")) {
            return TYPE2;
        } else if (type.equals("3")) {
            return TYPE3;
        } else if (type.equals("4")) {
            return TYPE4;
        }
        return TYPE0;
    }


    public void setComplete_time(String complete_time) {
        this.complete_time = complete_time;
    }

    public void setHappen_location(String happen_location) {
        this.happen_location = happen_location;
    }

    public void setReporter_ip(String reporter_ip) {
        this.reporter_ip = reporter_ip;
    }

    public void setReporter_location(String reporter_location) {
        this.reporter_location = reporter_location;
    }

    public void setReporter_phone(String reporter_phone) {
        this.reporter_phone = reporter_phone;
    }

    public void setRescue_time(String rescue_time) {
        this.rescue_time = rescue_time;
    }

    public void setS3_time(String s3_time) {
        this.s3_time = s3_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * This overloads rather than overrides update(ArticleEntity), so the declared argument type
     * picks the method: an emergency passed through an ArticleEntity reference gets only the
     * article fields copied. A null argument changes nothing.
     */
    public void update(EmergencyEntity networkData){
        if (networkData != null){
            // Copies the shared article fields, id excepted, before the event fields below.
            super.update(networkData);

            this.status = networkData.status;
            this.happen_location  = networkData.happen_location;
            this.rescue_time = networkData.getRescue_time();
            this.s3_time = networkData.getS3_time();
            this.complete_time = networkData.getComplete_time();
            this.reporter_phone = networkData.reporter_phone;
            this.reporter_ip = networkData.reporter_ip;
            this.reporter_location = networkData.reporter_location;
        }
    }
}
