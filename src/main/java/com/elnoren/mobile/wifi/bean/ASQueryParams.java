/*
 * The fields of an attendance statistics query, with the signature over them.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * Each field is copied one by one into both attendance requests. Unset ints go out as 0 and unset
 * strings stay null.
 */
public class ASQueryParams {
    private String date;
    private String dateTime;
    private int deptId;
    private int uid;
    private int orgId;
    private int duty;
    /**
     * Set by the caller; this class does not compute it from the other fields.
     */
    private String enc;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }
}
