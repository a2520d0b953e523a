/*
 * The profile of a user as the server gives it: ids, name, picture, unit and departments,
 * contact data and the account flags (status -1 = logged out, sign_ban 1 = frozen,
 * isShield 1 = on the viewer's blacklist, hiddenPhone 1 = phone hidden).
 */
package com.elnoren.mobile.group;

import java.util.List;

public class UserProfile {
    private String puid;
    private String uid;
    private String name;
    private String nick;
    /**
     * sex starts at -1, so a profile whose sex was never set reads -1, not 0; every other int and
     * long field starts at 0.
     */
    private int sex = -1;
    private String pic;
    private String fid;
    private String schoolname;
    private String dept;
    /**
     * Unlike the single dept string, deptDesc holds one DeptDesc per unit, each tied to that
     * unit's fid; it has a getter only.
     */
    private List<DeptDesc> deptDesc;
    private String email;
    private String phone;
    /**
     * rights, status and hiddenPhone have getters only, so plain Java code can read them but not
     * change them.
     */
    private long rights;
    private int status;
    private int hiddenPhone;
    /**
     * isShield and sign_ban have both getters and setters, so code can change these two flags on a
     * profile it already holds.
     */
    private int isShield;
    private int sign_ban;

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

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public List<DeptDesc> getDeptDesc() {
        return deptDesc;
    }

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

    public long getRights() {
        return rights;
    }

    public int getStatus() {
        return status;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }
}
