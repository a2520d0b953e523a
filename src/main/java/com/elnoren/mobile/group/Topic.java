/*
 * A group topic: its id and uuid, its title, content and labels, what the editor holds of it, and
 * the fields the server gives for it (TopicBody).
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;

import java.util.List;

public class Topic implements Parcelable {
    private long id;
    private String uuid;
    private String title;
    private int choice;
    private String text_content;
    private List<TopicImage> img_data;
    private String createrId;
    private String createrName;
    private long create_time;
    private int isPraise;
    private String photo;
    private int praise_count;
    private int reply_count;
    private int top;
    private String createrFacility;
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    private int readPersonCount;
    private String shareUrl;
    private int userAuth;
    private int score;
    /**
     * editorData, like title, content and label, lives only in memory; writeToParcel does not
     * write it.
     */
    private EditorData editorData;
    private List<TopicTagsInfo> label;
    private TopicBody topicBody;
    /**
     * group has a getter but no setter here and is not parcelled.
     */
    private Group group;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and uuid are parcelled. Every other field, including title, content, labels,
        // editorData, topicBody and group, comes back as 0 or null after a Topic passes through a
        // Parcel.
        dest.writeLong(id);
        dest.writeString(uuid);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            // Builds an empty Topic and reads the two fields in the order they were written: the
            // long id first, then uuid.
            Topic topic = new Topic();
            topic.id = in.readLong();
            topic.uuid = in.readString();
            return topic;
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The content getter and setter read and write text_content; there is no separate content
     * field.
     */
    public String getContent() {
        return text_content;
    }

    public void setContent(String content) {
        this.text_content = content;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public void setLabel(List<TopicTagsInfo> label) {
        this.label = label;
    }

    /**
     * Stores the server's TopicBody beside the topic; nothing here copies its values into the
     * topic's own flat fields.
     */
    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public Group getGroup() {
        return group;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    /**
     * setContent_imgs fills img_data; the setter name differs from the field name.
     */
    public void setContent_imgs(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    /**
     * These setters mirror TopicBody's getters field for field, so a caller can carry values
     * across one at a time; none of them checks its input.
     */
    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
