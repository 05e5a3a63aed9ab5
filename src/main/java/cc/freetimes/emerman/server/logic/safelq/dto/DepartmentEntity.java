/*
 * Department record holding an id, a type, a name, a list of admin users and two counters for
 * workers and goods that default to zero.
 */
package cc.freetimes.emerman.server.logic.safelq.dto;

import cc.freetimes.emerman.server.dto.UserElementEntity;

import java.io.Serializable;
import java.util.List;

public class DepartmentEntity implements Serializable {
    private static final long serialVersionUID = -6390754126189441579L;

    /**员工数量*/
    private int workerCount = 0;
    /**物资数量*/
    private int goodsCount = 0;
    /**物理ID*/
    private String id;
    /**
     * Type code, stored as given with no checking.
     */
    private String type;
    /**单位名称*/
    private String department;
    /**管理员*/
    private List<UserElementEntity> adminers;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; it is
     * null until setAdminers is called.
     */
    public List<UserElementEntity> getAdminers() {
        return adminers;
    }

    public String getDepartment() {
        return department;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getWorkerCount() {
        return workerCount;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setAdminers(List<UserElementEntity> adminers) {
        this.adminers = adminers;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkerCount(int workerCount) {
        this.workerCount = workerCount;
    }
}
