/*
 * One reading channel: its id and its name.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Both Serializable and Parcelable. The Parcelable form is what RecommendFilterActivity reads from
 * its "selectedChannel" extra and what ChannelTypes writes per item.
 */
public class ChannelItem implements Serializable, Parcelable {
    private int id;
    private String channel;

    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before channel, and createFromParcel must read the fields back in this
        // same order.
        dest.writeInt(id);
        dest.writeString(channel);
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so readInt runs before readString, matching
            // the order of writeToParcel.
            return new ChannelItem(source.readInt(), source.readString());
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
