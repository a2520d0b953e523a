/*
 * Holds a tab's cataid and name and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the two strings, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainActiveTab implements Parcelable {

    public String cataid;
    public String name;

    public MainActiveTab(String cataid, String name) {
        this.cataid = cataid;
        this.name = name;
    }

    public String getCataid() {
        return cataid;
    }

    public String getName() {
        return name;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them, cataid then name; reordering
     * either side would swap the two values.
     */
    public MainActiveTab(Parcel in) {
        cataid = in.readString();
        name = in.readString();
    }

    public static final Creator<MainActiveTab> CREATOR = new Creator<MainActiveTab>() {
        @Override
        public MainActiveTab createFromParcel(Parcel in) {
            return new MainActiveTab(in);
        }

        @Override
        public MainActiveTab[] newArray(int size) {
            return new MainActiveTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cataid);
        parcel.writeString(name);
    }
}
