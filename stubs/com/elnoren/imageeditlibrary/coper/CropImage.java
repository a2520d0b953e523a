/*
 * Stand-in for the image cropper library that the image editor carries in its coper package (not
 * served): the crop screen, started with a builder of the source image, how the crop window looks
 * and where the cropped image goes. The cropped file's Uri comes back as the result's data under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static class ActivityBuilder {
        private final Intent options = new Intent();

        ActivityBuilder(Uri source) {
            options.putExtra("source", source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra("guidelines", guidelines);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            options.putExtra("borderLineColor", color);
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            options.putExtra("borderCornerColor", color);
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float offset) {
            options.putExtra("borderCornerOffset", offset);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            options.putExtra("borderCornerThickness", thickness);
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            options.putExtra("guidelinesThickness", thickness);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            options.putExtra("output", output);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
