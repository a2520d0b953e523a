/*
 * A note of the user's. Parcelled as its JSON.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Note implements Parcelable {
    public String cid;
    public String title;
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Note.class);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
