/*
 * A change to a unit's people since the last sync: type "1" adds a person (user) to a department,
 * type "2" moves the person uid, or each of the comma-joined uids, to a department.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

public class IncrementalUpdatePerson {
    private String type;
    private String uid;
    private String uids;
    private int fid;
    private int deptid;
    private int rootDeptid;
    private String ppath;
    private ContactPersonInfo user;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUids() {
        return uids;
    }

    public int getFid() {
        return fid;
    }

    public int getDeptid() {
        return deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public ContactPersonInfo getUser() {
        return user;
    }
}
