/*
 * The question ("iask") a topic asks: the placeholder shown in its reply box.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IaskInfo implements Parcelable {
    private String replyPlaceholder;

    public String getReplyPlaceholder() {
        return replyPlaceholder;
    }

    /**
     * Lets a caller replace the placeholder text; nothing here checks for null or an empty string.
     */
    public void setReplyPlaceholder(String replyPlaceholder) {
        this.replyPlaceholder = replyPlaceholder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The placeholder is the whole Parcel form; a null placeholder is written and read back as
        // null.
        dest.writeString(replyPlaceholder);
    }

    public static final Creator<IaskInfo> CREATOR = new Creator<IaskInfo>() {
        @Override
        public IaskInfo createFromParcel(Parcel in) {
            IaskInfo info = new IaskInfo();
            info.replyPlaceholder = in.readString();
            return info;
        }

        @Override
        public IaskInfo[] newArray(int size) {
            return new IaskInfo[size];
        }
    };
}
