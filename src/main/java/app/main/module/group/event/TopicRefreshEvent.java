/*
 * Posted when topic lists must reload: "all" after a topic was written (with the label it was
 * filed under, "-1" for none), "Topic_Draft" when the drafts changed.
 */
package app.main.module.group.event;

public class TopicRefreshEvent {
    private String type;
    private String labelUuid;

    public TopicRefreshEvent() {
    }

    public TopicRefreshEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }
}
