/*
 * That a person (uid) belongs to a department (deptid) of a unit (fid).
 */
package com.elnoren.study.contacts;

/**
 * The ids are ints, while uid stays a String. No equals is defined, so the same person and
 * department can appear twice in a list.
 */
public class PersonsDeptsInfo {
    private String uid;
    private int fid;
    private int deptid;
    private int rootDeptid;
    /**
     * Kept as the raw string given; nothing here splits or checks it.
     */
    private String ppath;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }
}
