package com.elnoren.mobile.attachment.model;

/** An attachment part that Gson fills from the attachment JSON: the uploaded video's id, once its upload finished. */
public class AttVideo {
    private String objectId2;

    public String getObjectId2() {
        return objectId2;
    }
}
