/*
 * An image or video picked from the album (its path), or one already on the server (its url).
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumItem implements Serializable, Parcelable {
    public enum MEDIATYPE {TYPE_PICTURE, TYPE_VIDEO}

    private String mediaPath;
    private String mediaUrl;
    private boolean fromServer;
    /**
     * Kept as an int rather than as the MEDIATYPE enum.
     */
    private int mediaType;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four fields in a fixed order that createFromParcel must read back in the same order;
     * a mismatch shifts every later value. The boolean goes out as an int, 1 for true and 0 for
     * false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeString(mediaUrl);
        dest.writeInt(fromServer ? 1 : 0);
        dest.writeInt(mediaType);
    }

    /**
     * Android finds this factory by the field name CREATOR when it rebuilds an AlbumItem from a
     * Parcel, for example from Intent extras.
     */
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            AlbumItem item = new AlbumItem();
            item.mediaPath = in.readString();
            item.mediaUrl = in.readString();
            // Any value other than 1 reads as false.
            item.fromServer = in.readInt() == 1;
            item.mediaType = in.readInt();
            return item;
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
