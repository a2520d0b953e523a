/*
 * Bundles a list of ListTagInfo items with an int creator value and moves them through a Parcel.
 * writeToParcel puts creator first and the list second. Both readFromParcel and the Parcel
 * constructor read in that order and allocate a fresh ArrayList before filling it, so dataLabelArr
 * is never null after unmarshalling.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记的标签列表的公共参数头
 */
public class TagsHeadInfo implements Parcelable {
    public List<ListTagInfo> dataLabelArr;
    public int creator;

    public TagsHeadInfo() {
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public List<ListTagInfo> getList() {
        return dataLabelArr;
    }

    public void setList(List<ListTagInfo> dataLabelArr) {
        this.dataLabelArr = dataLabelArr;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(creator);
        // writeList stores each element together with its type, so reading back needs
        // ListTagInfo's class loader to resolve the elements.
        dest.writeList(dataLabelArr);
    }

    public void readFromParcel(Parcel source) {
        this.creator = source.readInt();
        dataLabelArr = new ArrayList<ListTagInfo>();
        source.readList(dataLabelArr, ListTagInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<TagsHeadInfo> CREATOR = new Parcelable.Creator<TagsHeadInfo>() {
        public TagsHeadInfo createFromParcel(Parcel source) {
            return new TagsHeadInfo(source);
        }

        public TagsHeadInfo[] newArray(int size) {
            return new TagsHeadInfo[size];
        }
    };

    public TagsHeadInfo(Parcel in) {
        this.creator = in.readInt();
        dataLabelArr = new ArrayList<ListTagInfo>();
        in.readList(dataLabelArr, ListTagInfo.class.getClassLoader());
    }

}
