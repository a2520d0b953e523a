/*
 * Carries a note's fields as a bean and implements Parcelable by writing the whole object as one
 * JSON string, then parsing it back through Gson. Adding a field needs no parcel code, because
 * Gson picks up every non-transient field by reflection, private ones included. NoteInfo reuses
 * the same scheme for its own fields. The Java field names are the JSON keys, so renaming a field
 * changes its key in both the parcel and the stored form.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One note of the user's note tree, or a draft (editStatus 5). It travels between screens as a
 * Parcelable and is kept in the local note store as JSON; both use the same Gson form.
 */
public class Note implements Parcelable {

    public String cid;
    public String title;
    public String content;
    private String attachTitles;
    private String notebookCid;
    private String extension;
    private String editorData;
    /** 0 synced, 1 changed locally, 3 being synced, 4 deleted locally, 5 draft. */
    private int editStatus;
    private int category;
    private int top;
    private int version;
    private int isNormalSave;
    /**
     * Milliseconds since the epoch when the editor sets it from System.currentTimeMillis.
     */
    private long updateTime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getAttachTitles() {
        return attachTitles;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getExtension() {
        return extension;
    }

    public String getEditorData() {
        return editorData;
    }

    public void setEditorData(String editorData) {
        this.editorData = editorData;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getCategory() {
        return category;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson.toJson(this) serializes the runtime class, so a subclass instance writes its extra
        // fields too; the CREATOR below always parses into a plain Note.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            // Reads back the single string written above; the parcel must hold exactly that one
            // string at this position.
            return new Gson().fromJson(source.readString(), Note.class);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
