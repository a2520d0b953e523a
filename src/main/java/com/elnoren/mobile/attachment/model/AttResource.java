package com.elnoren.mobile.attachment.model;

/** A resource as an attachment card: its category, key, content JSON and the uid of who shares it. */
public class AttResource {

    public String cataid;
    public String key;
    public String content;
    public String uid;
}
