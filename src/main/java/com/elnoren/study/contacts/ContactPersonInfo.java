/*
 * A contact as the chat shows them: ids, name and picture.
 */
package com.elnoren.study.contacts;

/**
 * A plain mutable holder with no equals or hashCode, so two infos for the same uid are different
 * objects to lists and sets.
 */
public class ContactPersonInfo {
    private String uid;
    private String puid;
    private String name;
    private String pic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShowName() {
        // Falls back to uid when name is null or empty: a name of "" with uid "42" shows "42". A
        // name of " " is not empty and is shown as it is. When both are null, the result is null.
        return name == null || name.isEmpty() ? uid : name;
    }

    private String email;
    private String phone;
    /**
     * type, deptID and dept have only setters here, so they are filled but read by no method of
     * this class.
     */
    private int type;
    private String deptID;
    private String dept;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }
}
