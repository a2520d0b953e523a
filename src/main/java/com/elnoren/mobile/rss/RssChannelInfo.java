/*
 * A subscribed channel (news, video, audio or catalogue).
 */
package com.elnoren.mobile.rss;

/**
 * A plain holder. Only uuid, resourceType and jsonStr have getters, so every other field can be
 * set here but is never read back by this class.
 */
public class RssChannelInfo {
    private String uuid;
    private String cataId;
    private String cataName;
    private String channel;
    private int episode;
    /**
     * An int code; this class defines no values for it.
     */
    private int resourceType;
    private String logoUrl;
    private String imgUrl;
    private String appurl;
    private String videoOwner;
    private int sorder;
    /**
     * Stored and returned as is. Nothing here parses it or keeps it in step with the other fields.
     */
    private String jsonStr;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setVideoOwner(String videoOwner) {
        this.videoOwner = videoOwner;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    /**
     * Setting the JSON text does not update any other field, and setting another field does not
     * update the JSON text.
     */
    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
