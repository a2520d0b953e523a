package com.elnoren.mobile.player.course.model;

/**
 * What a page hands to the course player through EventCache under "CoursePlayer": the video's
 * JSON, its title and who watches ("student" or "teacher").
 */
public class CoursePlayerData {
    private final String videoJson;
    private final String videoTitle;
    private final String comeFrom;

    public CoursePlayerData(String videoJson, String videoTitle, String comeFrom) {
        this.videoJson = videoJson;
        this.videoTitle = videoTitle;
        this.comeFrom = comeFrom;
    }

    public String getVideoJson() {
        return videoJson;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getComeFrom() {
        return comeFrom;
    }
}
