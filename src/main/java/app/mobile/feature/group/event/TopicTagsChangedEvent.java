package app.mobile.feature.group.event;

/**
 * The labels of a group's topics have changed.
 */
public class TopicTagsChangedEvent {
    public final int type;

    public TopicTagsChangedEvent(int type) {
        this.type = type;
    }
}
