package com.elnoren.mobile.attachment.model;

import com.google.gson.Gson;

/** A course class card in a chat; a live class carries its live parameters as JSON. */
public class AttChatCourse {

    private String title;
    private String liveParams;

    /** The live parameters read into type, or null for a class that is not live. */
    public <T> T getLiveParams(Class<T> type) {
        return liveParams == null || liveParams.isEmpty() ? null : new Gson().fromJson(liveParams, type);
    }
}
