/*
 * A discussion of a course chapter that a group topic is written for: the chapter, its extra data
 * (JSON) and the group board it belongs to.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable value passed between screens. All three fields are strings and may be null.
 */
public class ChapterDiscuss implements Parcelable {
    private final String chapterId;
    private final String jsonExtra;
    private final String bbsid;

    public ChapterDiscuss(String chapterId, String jsonExtra, String bbsid) {
        this.chapterId = chapterId;
        this.jsonExtra = jsonExtra;
        this.bbsid = bbsid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public String getBbsid() {
        return bbsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is chapterId, jsonExtra, bbsid. createFromParcel must read in the same
        // order.
        dest.writeString(chapterId);
        dest.writeString(jsonExtra);
        dest.writeString(bbsid);
    }

    public static final Creator<ChapterDiscuss> CREATOR = new Creator<ChapterDiscuss>() {
        @Override
        public ChapterDiscuss createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads match the constructor's
            // parameter order.
            return new ChapterDiscuss(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ChapterDiscuss[] newArray(int size) {
            return new ChapterDiscuss[size];
        }
    };
}
