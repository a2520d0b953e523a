/*
 * The form of a forward into groups: title, content, source, destination and image addresses.
 */
package com.elnoren.mobile.forward;

/**
 * Filled through setters alone. Nothing here reads the fields back, and any field left unset stays
 * null.
 */
public class FormParams4Group {
    private String title;
    private String content;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;
    /**
     * One string holds every image address, so several addresses have to be joined into it before
     * this is set.
     */
    private String files_url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public void setFiles_url(String files_url) {
        this.files_url = files_url;
    }
}
