/*
 * Carries a notebook's fields as a bean, with Parcelable done the same way as Note: the whole
 * object goes into one Gson JSON string and comes back out of it. Gson builds instances through
 * the implicit no-argument constructor, so the field initializers run first. Any key missing from
 * the JSON therefore keeps its default: pcid "" and operable 1. isChangedOpenedState compares only
 * the sharing fields (openedState and the four group or department id strings); name, tag and
 * introduce play no part in it.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * A notebook (folder) of the note tree; pcid "" is the root. openedState 0 private, 1 shared with
 * friends, 2 public. Special rows: cid "-2" draft box, "-3" recycle bin, "-4" recent notes.
 */
public class NoteBook implements Parcelable {

    private String cid;
    /**
     * Starts as "", the root, so a book lands at the top level unless a parent cid is set. The
     * edit and move screens set it to a parent's cid or to "".
     */
    private String pcid = "";
    private String name;
    private int openedState;
    private int numCount;
    /**
     * Starts at 1, and Gson keeps this default when the JSON has no operable key.
     */
    private int operable = 1;
    /** 0 synced, 1 changed locally, 2 created locally and not yet on the server. */
    private int editStatus;
    /**
     * friendsGroupIds, circleGroupIds, deptIds and usersGroupId are compared with the parent's in
     * isChangedOpenedState.
     */
    private String friendsGroupIds;
    private String circleGroupIds;
    private String deptIds;
    private String tag;
    private String usersGroupId;
    private String introduce;
    private int displayable;
    private int top;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getOperable() {
        return operable;
    }

    public void setOperable(int operable) {
        this.operable = operable;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    /** True when this book's sharing settings differ from those of the given (parent) book. */
    public boolean isChangedOpenedState(NoteBook parent) {
        // The parent must not be null, because reading parent.openedState would throw.
        // TextUtils.equals treats two nulls as equal, so group ids that are null on both sides
        // count as unchanged. For example, openedState 1 against 1 with friendsGroupIds "a"
        // against null returns true.
        return openedState != parent.openedState
                || !TextUtils.equals(friendsGroupIds, parent.friendsGroupIds)
                || !TextUtils.equals(circleGroupIds, parent.circleGroupIds)
                || !TextUtils.equals(deptIds, parent.deptIds)
                || !TextUtils.equals(usersGroupId, parent.usersGroupId);
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(String deptIds) {
        this.deptIds = deptIds;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getDisplayable() {
        return displayable;
    }

    public void setDisplayable(int displayable) {
        this.displayable = displayable;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same single-JSON-string scheme as Note. Every field reaches the parcel,
        // including the defaults set above.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel source) {
            // Parses the one string written by writeToParcel; the keys are the field names of this
            // class.
            return new Gson().fromJson(source.readString(), NoteBook.class);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
