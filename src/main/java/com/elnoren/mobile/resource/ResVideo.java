/*
 * A video series kept as a resource.
 */
package com.elnoren.mobile.resource;

/**
 * Every field has a setter and none has a getter, so values set here cannot be read back through
 * this class.
 */
public class ResVideo {
    private String seriesid;
    private String title;
    private String imgUrl;
    private String creator;
    /**
     * candownload is an int flag, not a boolean.
     */
    private int candownload;
    private String videoItemUrl;

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }

    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }
}
