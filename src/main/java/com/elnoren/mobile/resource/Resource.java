/*
 * An entry of the user's resource library: its category id, its key and its content as JSON. In a
 * course folder, dataId is its id there. Parcelled field by field.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds eight strings. id and dataId have no setters, so they are filled only by createFromParcel
 * or by code that writes the fields directly.
 */
public class Resource implements Parcelable {
    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private String id;
    private String owner;
    private String unitId;
    private String dataId;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** The typed object that the content holds, chosen by the category id. */
    public Object getContents() {
        return ResourceClassBridge.toResourceObject(this);
    }

    public String getDataId() {
        return dataId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is the parcel format: createFromParcel reads the same eight strings in
        // exactly this order, so adding, removing or reordering a field must change both sides
        // together.
        dest.writeString(cataid);
        dest.writeString(key);
        dest.writeString(cataName);
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeString(dataId);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            // Each readString matches one writeString in writeToParcel; a null written by
            // writeString reads back as null, so unset fields stay unset after the round trip.
            Resource resource = new Resource();
            resource.cataid = source.readString();
            resource.key = source.readString();
            resource.cataName = source.readString();
            resource.content = source.readString();
            resource.id = source.readString();
            resource.owner = source.readString();
            resource.unitId = source.readString();
            resource.dataId = source.readString();
            return resource;
        }

        @Override
        public Resource[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            return new Resource[size];
        }
    };
}
