/*
 * The server's answer to a new reply: its id, floor, content tag, images, mentions and the stored
 * reply item.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.group.bean.TopicReplyItem;

import java.util.List;

public class ReplyResult {
    private int replyId;
    private int floor;
    private String content;
    private List<TopicImage> img_data;
    private List<AtToInfo> atTo;
    private TopicReplyItem reply;

    public int getReplyId() {
        return replyId;
    }

    public int getFloor() {
        return floor;
    }

    public String getContent() {
        return content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public TopicReplyItem getReply() {
        return reply;
    }
}
