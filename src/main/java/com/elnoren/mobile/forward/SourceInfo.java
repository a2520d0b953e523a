/*
 * Where a forward comes from: its kind, the source's group, writer and topic, and its attachments.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Every field is private and written only through its setter, so an instance is filled one field
 * at a time; the class reads none of its fields and checks no value.
 */
public class SourceInfo {
    private int type;
    /**
     * type and source_type are two separate kind codes; each stays 0 until its setter runs.
     */
    private int source_type;
    private List<Attachment> attachment;
    private String source_circles;
    private String source_createrId;
    private String source_topicId;

    public void setType(int type) {
        this.type = type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setAttachment(List<Attachment> attachment) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here
        // too.
        this.attachment = attachment;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }
}
