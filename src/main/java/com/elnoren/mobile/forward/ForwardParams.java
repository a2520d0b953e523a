/*
 * What is forwarded: the kind of source (1 topic, 2 note, 7 group, 8 notice, 9/11/18 a user's
 * item...), the source itself and its attachments.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

public class ForwardParams implements Parcelable {
    private int sourceType;
    private SourceData sourceData;
    /**
     * The constructor copies the given attachments into this list, so later changes to the
     * caller's list don't reach it. A null list makes addAll throw.
     */
    private ArrayList<Attachment> attachmentList = new ArrayList<>();

    public ForwardParams(int sourceType, SourceData sourceData, List<Attachment> attachments) {
        this.sourceType = sourceType;
        this.sourceData = sourceData;
        this.attachmentList.addAll(attachments);
    }

    public int getSourceType() {
        return sourceType;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    /**
     * Returns the internal list, so changes made through it do change this object.
     */
    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        // sourceData travels as a nested Parcelable and may be null.
        dest.writeParcelable(sourceData, flags);
        dest.writeTypedList(attachmentList);
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            int type = in.readInt();
            SourceData data = in.readParcelable(SourceData.class.getClassLoader());
            // Attachments are read last, in the order they were written. The constructor then
            // copies them once more into its own list.
            return new ForwardParams(type, data, in.createTypedArrayList(Attachment.CREATOR));
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
