/*
 * A reply draft of one topic: its text, mentions, images (Gson JSON) and the reply it answers.
 */
package com.elnoren.mobile.group;

/**
 * Holds the draft as plain values with no parsing: atTo and images stay strings, and uid and
 * groupId can be set but not read here.
 */
public class TopicReplyCache {
    private String uid;
    private String groupId;
    private long topicId;
    /**
     * parentId is an int like TopicReply's id, and topicId a long like Topic's id, so values from
     * those classes fit without a cast.
     */
    private int parentId;
    private String parentName;
    private String content;
    private String atTo;
    private String images;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAtTo(String atTo) {
        this.atTo = atTo;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
