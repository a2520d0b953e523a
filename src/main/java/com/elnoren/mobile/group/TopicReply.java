/*
 * A reply to a topic. It travels in bundles as its Gson JSON.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

import e.o.g.GsonProvider;

public class TopicReply implements Parcelable {
    /**
     * id is an int here, while Topic's id is a long.
     */
    private int id;
    private String uuid;
    private String content;
    private String contentTag;
    private long create_time;
    private int creater_id;
    private int createrPuid;
    private String creater_name;
    private String createrFacility;
    private String photo;
    private int floor;
    private int score;
    private List<TopicImage> img_data;
    private List<Attachment> attachment;
    private List<AtToInfo> atTo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    /**
     * atTo can be set but has no getter in this class.
     */
    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole reply, lists included, goes into the Parcel as one JSON string built by the
        // object GsonProvider.get() returns. A new field therefore needs no change to this Parcel
        // code, as long as that Gson writes it.
        dest.writeString(GsonProvider.get().toJson(this));
    }

    public static final Creator<TopicReply> CREATOR = new Creator<TopicReply>() {
        @Override
        public TopicReply createFromParcel(Parcel in) {
            // Reads that one string back and lets the same provider's Gson build a new TopicReply.
            // Fields that Gson cannot map come back as their defaults, so the writing and reading
            // sides must use matching Gson settings.
            return GsonProvider.get().fromJson(in.readString(), TopicReply.class);
        }

        @Override
        public TopicReply[] newArray(int size) {
            return new TopicReply[size];
        }
    };
}
