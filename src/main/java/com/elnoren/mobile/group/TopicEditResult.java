/*
 * The group server's answer to a written or edited topic: the topic's id.
 */
package com.elnoren.mobile.group;

public class TopicEditResult {
    private long topicId;

    public long getTopicId() {
        return topicId;
    }
}
