package com.elnoren.libhtmleditor.bean;

/** The newest offline editor: its version and the zip to download. */
public class EditorUpdateResponse {

    private int version;
    private String downloadUrl;

    public int getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
