package cc.freetimes.emerman.server.logic.safelq.dto;

import java.io.Serializable;

/**
 * 应急物资。status and the other codes are numeric strings; coordinate is "lng,lat", given by the server.
 */
public class GoodsEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private String owner;
    private String amount;
    private String unit;
    private String town;
    private String contact_name;
    private String contact_phone;
    private String addr;
    private String format_addr;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getFormat_addr() {
        return format_addr;
    }

    public void setFormat_addr(String format_addr) {
        this.format_addr = format_addr;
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
    public GoodsEntity clone() throws CloneNotSupportedException {
        return (GoodsEntity) super.clone();
    }

    /**
     * Copies every field except id; a null argument leaves this object untouched.
     */
    public void update(GoodsEntity other) {
        if (other != null) {
            this.name = other.name;
            this.type = other.type;
            this.owner = other.owner;
            this.amount = other.amount;
            this.unit = other.unit;
            this.town = other.town;
            this.contact_name = other.contact_name;
            this.contact_phone = other.contact_phone;
            this.addr = other.addr;
            this.format_addr = other.format_addr;
            this.status = other.status;
            this.coordinate = other.coordinate;
        }
    }

}
