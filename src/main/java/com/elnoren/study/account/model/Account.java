/*
 * The signed-in user: ids, name, unit and picture. A guest is an Account without a puid.
 */
package com.elnoren.study.account.model;

public class Account {
    private String puid;
    private String uid;
    private String name;
    private String fid;
    private String pic;
    private String schoolname;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
