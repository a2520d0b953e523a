/*
 * A department of a unit or of the user's team, as the contacts server lists it. Two infos with
 * the same id are the same department.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

public class ContactsDepartmentInfo {
    private String id;
    private String name;
    private String fid;
    private String pid;
    private String unit;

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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactsDepartmentInfo && TextUtils.equals(id, ((ContactsDepartmentInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
