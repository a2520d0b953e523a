/*
 * A subscribed collection of a channel.
 */
package com.elnoren.mobile.rss;

/**
 * Declares only setters, so nothing in this class reads its eleven fields back.
 */
public class RssCollectionsInfo {
    private String siteId;
    private String siteName;
    /**
     * An int count kept apart from resourceType; this class puts no rule on either value.
     */
    private int audioEpisode;
    /**
     * An int code with no values defined here, just as in RssChannelInfo.
     */
    private int resourceType;
    private String cateId;
    private String cateName;
    private String cover;
    private String logoUrl;
    private String abstracts;
    private String owner;
    /**
     * A String, like siteId and cateId. None of the three is checked for null or emptiness.
     */
    private String unitId;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setAudioEpisode(int audioEpisode) {
        this.audioEpisode = audioEpisode;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
