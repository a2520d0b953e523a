package base.app.mobile.playback.common;

/**
 * Posted on EventBus after the server took a progress report of a course video: the video's JSON
 * and the server's answer.
 */
public class CourseRecordEvent {
    private String videoJson;
    private String rawData;

    public String getVideoJson() {
        return videoJson;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
