/*
 * A folder of the user's resource library.
 */
package com.elnoren.mobile.resource;

/**
 * Plain holder filled through setters. Only cfid, folderName, subsCount and uid have getters, so
 * the other fields can be set but not read back through this class.
 */
public class FolderInfo {
    /**
     * cfid and pid are 64-bit numbers, while the other ids here are kept as strings.
     */
    private long cfid;
    private long pid;
    private String folderName;
    private int subsCount;
    private String uid;
    private String cpi;
    private String isOpen;
    private String unitId;
    private int shareType;
    private String logopath;
    private int useClientTool;
    /**
     * hasSubItem and useClientTool are ints, not booleans, so their meaning rests on the values
     * the setters receive; isOpen is a string as well.
     */
    private int hasSubItem;
    private String resurl;

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }
}
