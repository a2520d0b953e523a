/*
 * Holds a note's header fields as public fields with plain getters and setters: text, creator and
 * update info, integer flags, recipient and copy lists, and labels. It carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor walk the same 27
 * values in the same order, and CREATOR routes unmarshalling through that constructor. Each
 * element of the two recipient lists is parcelled through NoticePersonnelInfo's own CREATOR, so
 * that class's parcel format is part of this one. Any field added here must be written and read at
 * the same position in both methods.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共参数头
 */
public class NoteHeadInfo implements Parcelable {

    /**
     * Every String field may be null; writeString and readString carry a null through a parcel
     * unchanged.
     */
    public String puid;
    public String title;
    public String content;
    public String createName;
    public String createTime;
    /**
     * readCount is kept as a String while replyCount below is an int, and each is parcelled with
     * the matching writeString or writeInt, so changing either type means changing both parcel
     * methods.
     */
    public String readCount;
    /**
     * The has* flags, isSummary and webtype are ints rather than booleans and stay 0 until they
     * are set or read from a parcel; nothing in this class limits which values they take.
     */
    public int hasDelete;
    public int hasEdit;
    public int openedState;
    public String updateTime;
    public String updateText;
    public int hasReader;
    public int hasRestore;
    public int hasRelease;
    public String cid;
    public String logo;
    public int replyCount;
    public String unit;
    public String folderName;
    public String readStatisticUrl;
    public int hasRecall;
    public int isSummary;

    public int webtype;
    /**
     * Both recipient lists are written with writeTypedList. A null list is written as a marker and
     * comes back as null, not as an empty list, so readers must null-check after a round trip.
     */
    public ArrayList<NoticePersonnelInfo> receiveParams;
    public ArrayList<NoticePersonnelInfo> ccParams;
    public String transInfo;

    /**
     * Declared as List, but createStringArrayList rebuilds it as an ArrayList, so a caller's own
     * List implementation does not survive a parcel.
     */
    public List<String> label;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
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

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getHasReader() {
        return hasReader;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    public int getHasRestore() {
        return hasRestore;
    }

    public void setHasRestore(int hasRestore) {
        this.hasRestore = hasRestore;
    }

    public int getHasRelease() {
        return hasRelease;
    }

    public void setHasRelease(int hasRelease) {
        this.hasRelease = hasRelease;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public int getHasRecall() {
        return hasRecall;
    }

    public void setHasRecall(int hasRecall) {
        this.hasRecall = hasRecall;
    }

    public int getIsSummary() {
        return isSummary;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    public int getWebtype() {
        return webtype;
    }

    public void setWebtype(int webtype) {
        this.webtype = webtype;
    }

    public ArrayList<NoticePersonnelInfo> getReceiveParams() {
        return receiveParams;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to it
     * are seen through getReceiveParams; setCcParams and setLabel behave the same way.
     */
    public void setReceiveParams(ArrayList<NoticePersonnelInfo> receiveParams) {
        this.receiveParams = receiveParams;
    }

    public ArrayList<NoticePersonnelInfo> getCcParams() {
        return ccParams;
    }

    public void setCcParams(ArrayList<NoticePersonnelInfo> ccParams) {
        this.ccParams = ccParams;
    }

    public String getTransInfo() {
        return transInfo;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    public List<String> getLabel() {
        return label;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    /**
     * Leaves every String and list null and every int 0; objects built this way are filled through
     * the setters or by direct field access.
     */
    public NoteHeadInfo() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Example: if a new int were written after title but
        // read after content, readString would consume the int's slot and every later field would
        // land one slot off.
        dest.writeString(this.puid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createName);
        dest.writeString(this.createTime);
        dest.writeString(this.readCount);
        dest.writeInt(this.hasDelete);
        dest.writeInt(this.hasEdit);
        dest.writeInt(this.openedState);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateText);
        dest.writeInt(this.hasReader);
        dest.writeInt(this.hasRestore);
        dest.writeInt(this.hasRelease);
        dest.writeString(this.cid);
        dest.writeString(this.logo);
        dest.writeInt(this.replyCount);
        dest.writeString(this.unit);
        dest.writeString(this.folderName);
        dest.writeString(this.readStatisticUrl);
        dest.writeInt(this.hasRecall);
        dest.writeInt(this.isSummary);
        dest.writeInt(this.webtype);
        dest.writeTypedList(this.receiveParams);
        dest.writeTypedList(this.ccParams);
        dest.writeString(this.transInfo);
        dest.writeStringList(this.label);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; a Parcel carries no
     * field names, so any mismatch silently assigns values to the wrong fields.
     */
    public NoteHeadInfo(Parcel in) {
        this.puid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createName = in.readString();
        this.createTime = in.readString();
        this.readCount = in.readString();
        this.hasDelete = in.readInt();
        this.hasEdit = in.readInt();
        this.openedState = in.readInt();
        this.updateTime = in.readString();
        this.updateText = in.readString();
        this.hasReader = in.readInt();
        this.hasRestore = in.readInt();
        this.hasRelease = in.readInt();
        this.cid = in.readString();
        this.logo = in.readString();
        this.replyCount = in.readInt();
        this.unit = in.readString();
        this.folderName = in.readString();
        this.readStatisticUrl = in.readString();
        this.hasRecall = in.readInt();
        this.isSummary = in.readInt();
        this.webtype = in.readInt();
        // NoticePersonnelInfo.CREATOR rebuilds each element, so that class's own write and read
        // order must stay in step as well.
        this.receiveParams = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.ccParams = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.transInfo = in.readString();
        this.label = in.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR when unmarshalling a NoteHeadInfo; createFromParcel
     * hands off to the Parcel constructor, and newArray sizes arrays for typed-array reads.
     */
    public static final Creator<NoteHeadInfo> CREATOR = new Creator<NoteHeadInfo>() {
        @Override
        public NoteHeadInfo createFromParcel(Parcel source) {
            return new NoteHeadInfo(source);
        }

        @Override
        public NoteHeadInfo[] newArray(int size) {
            return new NoteHeadInfo[size];
        }
    };
}
