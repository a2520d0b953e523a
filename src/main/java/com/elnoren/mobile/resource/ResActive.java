/*
 * A class activity kept as a resource.
 */
package com.elnoren.mobile.resource;

/**
 * Only getters, with no setters and no constructor taking values, so the fields are filled only by
 * code that writes them directly.
 */
public class ResActive {
    private String title;
    private String type;
    private String time;
    private String resLogo;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getResLogo() {
        return resLogo;
    }
}
