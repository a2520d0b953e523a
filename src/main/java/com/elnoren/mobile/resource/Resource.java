/*
 * An entry of the user's resource library: its category id, its key and its content as JSON.
 */
package com.elnoren.mobile.resource;

public class Resource {
    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private String id;
    private String owner;
    private String unitId;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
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

    /** The typed object that the content holds, chosen by the category id. */
    public Object getContents() {
        return ResourceClassBridge.toResourceObject(this);
    }
}
