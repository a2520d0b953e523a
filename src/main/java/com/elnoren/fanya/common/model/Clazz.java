/*
 * A class of a course: ids, chat, forum, name and the user's role in it. Parcelled as its JSON.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Parcelled as a Gson JSON string of all its public fields, the nested course included. The same
 * instance can also be serialized through Serializable.
 */
public class Clazz implements Parcelable, Serializable {
    public String id;
    public String chatid;
    public String bbsid;
    public String name;
    public int isfiled;
    public int roletype;
    public Course course;
    public String cpi;
    public String knowledgeId;
    public int isthirdaq;
    public int information;
    public int discuss;
    public int comeFrom;
    public int isretire;
    public int studentcount;
    public boolean isstart;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested course included, goes out as one JSON string. Field values must
        // be ones Gson can write and read back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            // Rebuilds the object by parsing that JSON string with Gson, which restores fields by
            // name rather than by parcel order.
            return new Gson().fromJson(in.readString(), Clazz.class);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
