/*
 * Extends Note with a note's creator, notebook name and the server's praise, reply and read
 * counters, all kept as plain bean fields. convertFromNote2 copies a Note into a NoteInfo through
 * a Gson JSON round trip. Parcelable is again a single JSON string, but its CREATOR rebuilds a
 * NoteInfo, so the added fields survive the trip. The transient praiseing flag is left out of both
 * the JSON and the parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.google.gson.Gson;

/** A note as a list row shows it: the note plus its creator and the server's share counters. */
public class NoteInfo extends Note {

    private String createrId;
    private String createrName;
    private String createrPic;
    private String createrPuid;
    private String notebookName;
    private int isPraise;
    /**
     * Gson uses the field names as JSON keys, so the underscored names such as praise_count and
     * reply_count are the keys that get read and written.
     */
    private int praise_count;
    private int reply_count;
    private int readCount;
    private int readPersonCount;
    private int userAuth;
    /**
     * Transient, so Gson skips it: the flag is lost on parceling and on convertFromNote2, and
     * always comes back as false.
     */
    private transient boolean praiseing;

    public static NoteInfo convertFromNote2(Note note) {
        Gson gson = new Gson();
        // Gson walks superclass fields, so every Note field is copied, including private ones such
        // as editStatus. Fields that exist only in NoteInfo stay at 0 or null. For example, a Note
        // with cid "x" and editStatus 1 becomes a NoteInfo with those same values and praise_count
        // 0.
        return gson.fromJson(gson.toJson(note), NoteInfo.class);
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes both the Note and the NoteInfo fields as one JSON string.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Android looks up CREATOR on the concrete class it finds in a parcel, so this field, rather
     * than Note.CREATOR, rebuilds NoteInfo parcels with their counters intact.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), NoteInfo.class);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
