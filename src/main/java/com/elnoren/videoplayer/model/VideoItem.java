package com.elnoren.videoplayer.model;

/**
 * One entry of a play list: its name and where the video is.
 */
public class VideoItem {
    private String name;
    private String url;

    public VideoItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
