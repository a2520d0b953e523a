/*
 * A topic as the group server gives it for editing: its text, images, writer, counts and
 * attachments.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Every field has a getter and none has a setter, so plain Java code can only read a TopicBody; a
 * new instance holds 0 or null in every field.
 */
public class TopicBody {
    /**
     * The fields match Topic's flat fields, so each getter here pairs with a Topic setter of the
     * same name, apart from getText_content with setContent and getImg_data with setContent_imgs.
     */
    private int choice;
    private String text_content;
    private List<TopicImage> img_data;
    private String createrId;
    private String createrName;
    private long create_time;
    private long id;
    private int isPraise;
    private String photo;
    private int praise_count;
    private int reply_count;
    private String title;
    private int top;
    private String createrFacility;
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    private int readPersonCount;
    private String shareUrl;
    private int userAuth;
    private int score;
    private String uuid;

    public int getChoice() {
        return choice;
    }

    /**
     * The text is kept as text_content; Topic holds the same value and exposes it through
     * getContent and setContent.
     */
    public String getText_content() {
        return text_content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getId() {
        return id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getType() {
        return type;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getUserAuth() {
        return userAuth;
    }

    public int getScore() {
        return score;
    }

    public String getUuid() {
        return uuid;
    }
}
