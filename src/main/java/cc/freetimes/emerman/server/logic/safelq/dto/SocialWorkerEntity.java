package cc.freetimes.emerman.server.logic.safelq.dto;

import java.io.Serializable;

/**
 * 救援人员, also a help phone (type "0".."3") or a roster entry (type "0".."2"); coordinate is "lng,lat", given by the server.
 */
public class SocialWorkerEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String sex;
    private String age;
    private String type;
    private String affiliation;
    private String post;
    private String skill;
    private String town;
    private String usual_addr;
    private String format_addr;
    private String phone;
    private String note;
    private String status;
    private String coordinate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getUsual_addr() {
        return usual_addr;
    }

    public void setUsual_addr(String usual_addr) {
        this.usual_addr = usual_addr;
    }

    public String getFormat_addr() {
        return format_addr;
    }

    public void setFormat_addr(String format_addr) {
        this.format_addr = format_addr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public SocialWorkerEntity clone() throws CloneNotSupportedException {
        return (SocialWorkerEntity) super.clone();
    }

    /**
     * Copies every field except id; a null argument leaves this object untouched.
     */
    public void update(SocialWorkerEntity other) {
        if (other != null) {
            this.name = other.name;
            this.sex = other.sex;
            this.age = other.age;
            this.type = other.type;
            this.affiliation = other.affiliation;
            this.post = other.post;
            this.skill = other.skill;
            this.town = other.town;
            this.usual_addr = other.usual_addr;
            this.format_addr = other.format_addr;
            this.phone = other.phone;
            this.note = other.note;
            this.status = other.status;
            this.coordinate = other.coordinate;
        }
    }

}
