package com.elnoren.mobile.attachment.model;

/** A note as an attachment card: its id, title, notebook and creator. */
public class AttNote {

    public String cid;
    public String title;
    public String notebookCid;
    public String createrPuid;
    public String createrName;
}
