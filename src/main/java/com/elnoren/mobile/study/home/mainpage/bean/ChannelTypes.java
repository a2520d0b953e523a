/*
 * The channel tree of the channel filter screen: every channel that can be picked.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChannelTypes implements Parcelable {
    /**
     * Initialised here, so the list is not null for an instance built with new or by CREATOR.
     * createFromParcel fills this list in place.
     */
    private List<ChannelItem> list = new ArrayList<>();

    public List<ChannelItem> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList flattens each item through ChannelItem.writeToParcel, and CREATOR below
        // reads them back the same way.
        dest.writeTypedList(list);
    }

    public static final Creator<ChannelTypes> CREATOR = new Creator<ChannelTypes>() {
        @Override
        public ChannelTypes createFromParcel(Parcel source) {
            ChannelTypes types = new ChannelTypes();
            // Fills the new instance's empty list with items rebuilt by ChannelItem.CREATOR,
            // keeping their written order.
            source.readTypedList(types.list, ChannelItem.CREATOR);
            return types;
        }

        @Override
        public ChannelTypes[] newArray(int size) {
            return new ChannelTypes[size];
        }
    };
}
