/*
 * What a group's description JSON says about a running class activity: its session, whether it
 * is a student-feedback session and when it started.
 */
package e.g.u.a0.m;

import org.json.JSONObject;

public class GroupDescription {
    private String sessionId;
    private boolean stuFeedback;
    private long startTime;

    public static GroupDescription parse(String description) {
        GroupDescription info = new GroupDescription();
        try {
            JSONObject json = new JSONObject(description);
            info.sessionId = json.optString("sessionId", null);
            info.stuFeedback = json.optInt("stuFeedback") == 1;
            info.startTime = json.optLong("startTime");
        } catch (Exception e) {
            // a description that is not JSON holds none of these
        }
        return info;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isStuFeedback() {
        return stuFeedback;
    }

    public long getStartTime() {
        return startTime;
    }
}
