/*
 * Posted when an open topic changed and its detail page must reload.
 */
package app.main.module.group.event;

public class TopicDetailRefreshEvent {
    public final int type;

    public TopicDetailRefreshEvent(int type) {
        this.type = type;
    }
}
