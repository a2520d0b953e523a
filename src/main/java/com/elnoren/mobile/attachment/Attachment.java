/*
 * A card attached to a chat message or a topic; its type says which of the att_* parts it holds
 * (33: a map location; 53: a course discussion; 2: a note; 3: a notebook). Parcelled as its JSON.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.google.gson.Gson;

public class Attachment implements Parcelable {
    private int attachmentType;
    private AttCourseDiscuss att_course_discuss;
    private AttMapLocation att_map_location;
    private String cid;
    private AttNote att_note;
    private AttNoteBook att_notebook;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttCourseDiscuss getAtt_course_discuss() {
        return att_course_discuss;
    }

    public void setAtt_course_discuss(AttCourseDiscuss att_course_discuss) {
        this.att_course_discuss = att_course_discuss;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttNoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(AttNoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Attachment.class);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
