/*
 * One unit invite code of the current account, as the server's invite-code list gives it.
 */
package com.elnoren.mobile.study.home;

/**
 * A holder for seven fields with a getter and setter for each. InviteCodeManager compares cached
 * and fresh lists through their Gson JSON, so a changed value in any field counts as a change.
 */
public class InviteCode {
    private String dwcode;
    private String displayname;
    /**
     * The only long field; the rest of the ids here are Strings.
     */
    private long fid;
    /**
     * An int rather than a boolean; this class defines no meaning for its values.
     */
    private int isActive;
    /**
     * Stored only. Nothing here sorts the codes by this value.
     */
    private int sort;
    private int source;
    private String weburl;

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }
}
