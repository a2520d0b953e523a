package com.elnoren.fanya.aphone.ui.video;

/**
 * One source of a course video: the line it is served on (name), its clarity label (px, e.g.
 * "标清") and resolution (1 low, 2 standard, 3 high), its url, and its source type (1 audio only).
 */
public class VideoLineBean {
    private String name;
    private String px;
    private int resolution;
    private int sourcetype;
    private String lineUrl;

    public String getName() {
        return name;
    }

    public String getPx() {
        return px;
    }

    public int getResolution() {
        return resolution;
    }

    public int getSourcetype() {
        return sourcetype;
    }

    public String getLineUrl() {
        return lineUrl;
    }
}
