/*
 * An app of the app centre: ids, name, author, logo, address, its login needs and owner.
 */
package com.elnoren.mobile.app;

/**
 * Plain holder with no logic. Every field has a getter, and all but author and logoUrl have a
 * setter.
 */
public class AppInfo {
    /**
     * author and logoUrl have no setters, so they stay null unless filled outside these methods.
     */
    private String author;
    private String logoUrl;

    public String getAuthor() {
        return author;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * All strings start null and all ints start at 0 until set.
     */
    private String aid;
    private String cataId;
    private String appId;
    private String name;
    private String url;
    private int available;
    private int needLogin;
    private int loginId;
    private String description;
    /**
     * Kept as given; nothing here parses it.
     */
    private String jsonStr;
    private String owner;
    private String unitId;

    /**
     * Getters hand back the stored value as is, null included, so callers must check the strings.
     */
    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A plain int; this class gives its values no meaning and checks no range.
     */
    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    /**
     * Stored and returned unchanged; no check ties it to loginId.
     */
    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
