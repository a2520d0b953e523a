/*
 * Carries four integer display flags (showAudio, showCamera, showOl, showA) between Android
 * components as a Parcelable. writeToParcel writes them as four ints in declaration order, and the
 * Parcel constructor reads them back in that same order. Any field added, removed or reordered
 * must therefore change in both places, or every later value shifts.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class PannelTopConfig implements Parcelable {
    public static final Parcelable.Creator<PannelTopConfig> CREATOR = new Parcelable.Creator<PannelTopConfig>() {
        @Override
        public PannelTopConfig createFromParcel(Parcel in) {
            return new PannelTopConfig(in);
        }

        @Override
        public PannelTopConfig[] newArray(int size) {
            return new PannelTopConfig[size];
        }
    };

    public int showAudio;
    public int showCamera;
    public int showOl;
    public int showA;

    /**
     * Leaves all four flags at the int default of 0.
     */
    public PannelTopConfig() {

    }

    public PannelTopConfig(int showAudio, int showCamera, int showOl, int showA) {
        this.showAudio = showAudio;
        this.showCamera = showCamera;
        this.showOl = showOl;
        this.showA = showA;
    }

    /**
     * The read order here must mirror writeToParcel exactly, because a Parcel stores values by
     * position and keeps no field names.
     */
    public PannelTopConfig(Parcel in) {
        showAudio = in.readInt();
        showCamera = in.readInt();
        showOl = in.readInt();
        showA = in.readInt();
    }



    public int getShowAudio() {
        return showAudio;
    }

    public void setShowAudio(int showAudio) {
        this.showAudio = showAudio;
    }

    public int getShowCamera() {
        return showCamera;
    }

    public void setShowCamera(int showCamera) {
        this.showCamera = showCamera;
    }

    public int getShowOl() {
        return showOl;
    }

    public void setShowOl(int showOl) {
        this.showOl = showOl;
    }

    public int getShowA() {
        return showA;
    }

    public void setShowA(int showA) {
        this.showA = showA;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showAudio);
        dest.writeInt(showCamera);
        dest.writeInt(showOl);
        dest.writeInt(showA);
    }
}
