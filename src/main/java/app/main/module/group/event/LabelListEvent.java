/*
 * Posted when the labels offered in the topic editor change.
 */
package app.main.module.group.event;

import com.elnoren.mobile.group.TopicTagsInfo;

import java.util.List;

public class LabelListEvent {
    public final List<TopicTagsInfo> labels;

    public LabelListEvent(List<TopicTagsInfo> labels) {
        this.labels = labels;
    }
}
