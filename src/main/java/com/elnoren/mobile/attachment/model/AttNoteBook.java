package com.elnoren.mobile.attachment.model;

/** A notebook as an attachment card. */
public class AttNoteBook {

    public String cid;
    public String name;
    public int openedState;
}
