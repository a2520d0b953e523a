package com.elnoren.videoplayer.model;

/**
 * A source that the player can switch to: its url, clarity label and type.
 */
public class ClarityItem {
    private String clarityString;
    private String url;
    private String type;

    public String getClarityString() {
        return clarityString;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
