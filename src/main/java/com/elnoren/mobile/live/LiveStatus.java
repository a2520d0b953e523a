package com.elnoren.mobile.live;

/** The state of a live broadcast: 0 not started, 1 live, 2 ended; how many watch it. */
public class LiveStatus {

    private String liveId;
    private int status;
    private int viewerCount;

    public String getLiveId() {
        return liveId;
    }

    public int getStatus() {
        return status;
    }

    public int getViewerCount() {
        return viewerCount;
    }
}
