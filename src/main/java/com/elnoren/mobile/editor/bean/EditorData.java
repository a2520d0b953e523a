/*
 * What the topic editor holds: the draft id, the title, the rich content (HTML), its plain text,
 * the images it shows and the attachments.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EditorData implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String text;
    private String noteContent;
    /**
     * The lists start empty, not null, so the getters and createFromParcel can use them directly.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private ArrayList<Attachment> attachmentList = new ArrayList<>();

    public EditorData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The plain text stands as the topic's description. */
    public String getDescribe() {
        return text;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    /**
     * Returns the live list, so callers add or remove images in place. getAttachmentList does the
     * same for attachments.
     */
    public List<String> getImgList() {
        return imgList;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    /** The attachments as JSON, or null when there are none. */
    public String getAttachmentListStr() {
        // No attachments gives null rather than "[]". Each call makes a new Gson.
        return attachmentList.isEmpty() ? null : new Gson().toJson(attachmentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel field for field. A new field has to be added
        // at the same place in both, or every later read shifts.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(text);
        dest.writeString(noteContent);
        dest.writeStringList(imgList);
        dest.writeTypedList(attachmentList);
    }

    public static final Creator<EditorData> CREATOR = new Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel in) {
            EditorData data = new EditorData();
            data.id = in.readString();
            data.title = in.readString();
            data.content = in.readString();
            data.text = in.readString();
            data.noteContent = in.readString();
            // Appends into the fresh object's empty list, so the list ends up with exactly the
            // parcelled image addresses.
            in.readStringList(data.imgList);
            // Attachment.CREATOR rebuilds each attachment. This read must stay in step with
            // writeTypedList above.
            in.readTypedList(data.attachmentList, Attachment.CREATOR);
            return data;
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };
}
