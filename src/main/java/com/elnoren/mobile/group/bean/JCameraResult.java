/*
 * What the camera screen hands back: photos (mode 1) or a video (mode 2).
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JCameraResult implements Parcelable {
    private int optMode;
    /**
     * The empty list only serves the field initializer; the constructor replaces it with whatever
     * it is given, null included.
     */
    private List<Uri> imageUris = new ArrayList<>();
    private Uri videoUri;

    public JCameraResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        this.optMode = optMode;
        this.imageUris = imageUris;
        this.videoUri = videoUri;
    }

    public int getOptMode() {
        return optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, then typed Uri list, then Uri; createFromParcel must read them back in
        // exactly this order or the fields shift.
        dest.writeInt(optMode);
        // A null list is written as a -1 length and comes back as null from createTypedArrayList.
        dest.writeTypedList(imageUris);
        // A null videoUri, as in a photo result, is written as null and read back as null.
        dest.writeParcelable(videoUri, flags);
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            int mode = in.readInt();
            List<Uri> uris = in.createTypedArrayList(Uri.CREATOR);
            return new JCameraResult(mode, uris, (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
