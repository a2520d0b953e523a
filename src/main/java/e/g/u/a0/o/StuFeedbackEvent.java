/*
 * Posted when a student-feedback session of a group starts (feedback 1) or stops.
 */
package e.g.u.a0.o;

public class StuFeedbackEvent {
    private final String groupId;
    private final String sessionId;
    private final int feedback;

    public StuFeedbackEvent(String groupId, String sessionId, int feedback) {
        this.groupId = groupId;
        this.sessionId = sessionId;
        this.feedback = feedback;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getFeedback() {
        return feedback;
    }
}
