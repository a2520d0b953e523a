/*
 * Stand-in for the face-capture module, which takes pictures with the camera and sends them to a
 * face service, neither of which can be had here: it keeps the collection that a page asked for
 * (page id, type, settings) until it is released, and captures nothing.
 */
package com.elnoren.mobile.exam.collect;

import android.app.Activity;
import android.content.Intent;

public class FaceCollectManager {
    private static final FaceCollectManager INSTANCE = new FaceCollectManager();

    /** The page whose collection runs, or null. */
    public String collectingPageId;
    public String collectConfig;

    public static FaceCollectManager getInstance() {
        return INSTANCE;
    }

    public void startCollect(String webPageId, int type, Activity activity, String config) {
        collectingPageId = webPageId;
        collectConfig = config;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        collectingPageId = null;
        collectConfig = null;
    }
}
