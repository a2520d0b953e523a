package com.elnoren.mobile.player.course.model;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.util.List;

/**
 * A course video as a chapter page describes it (parsed from JSON): its object id, title and class,
 * its sources, whether dragging past the watched part is allowed (fastforward), whether the speed
 * can change, and the face-capture (captureConfig) or face-recognition (faceRecConfig) settings.
 */
public class CourseVideo {
    private String objectid;
    private String title;
    private String clazzId;
    private boolean fastforward;
    private boolean speed;
    private String captureConfig;
    private String faceRecConfig;
    private List<VideoLineBean> videoLines;

    public String getObjectid() {
        return objectid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClazzId() {
        return clazzId;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public boolean isSpeed() {
        return speed;
    }

    public String getCaptureConfig() {
        return captureConfig;
    }

    public String getFaceRecConfig() {
        return faceRecConfig;
    }

    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }
}
