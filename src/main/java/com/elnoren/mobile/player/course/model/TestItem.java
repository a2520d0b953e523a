package com.elnoren.mobile.player.course.model;

import java.util.List;

/**
 * A quiz question that pops up at startTime (seconds) in the video; a wrong answer may send the
 * learner back errorBackTime minutes (errorBack 1).
 */
public class TestItem {
    private String resourceId;
    private int startTime;
    private String description;
    private List<String> options;
    private int errorBack;
    private int errorBackTime;

    public String getResourceId() {
        return resourceId;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getErrorBack() {
        return errorBack;
    }

    public int getErrorBackTime() {
        return errorBackTime;
    }
}
