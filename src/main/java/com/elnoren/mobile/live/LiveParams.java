/*
 * The parameters of a live broadcast: its id, who watches it, who broadcasts and their picture.
 */
package com.elnoren.mobile.live;

public class LiveParams {
    private String liveId;
    private String viewerName;
    private String userName;
    private String iconUrl;

    public String getLiveId() {
        return liveId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
