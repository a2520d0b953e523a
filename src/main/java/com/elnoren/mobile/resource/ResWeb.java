/*
 * A web page kept as a resource: title, picture, summary, address and its toolbar type.
 */
package com.elnoren.mobile.resource;

/**
 * Only resTitle and resUrl can be read back; the other fields have setters but no getters.
 */
public class ResWeb {
    private String resTitle;
    private String resLogo;
    private String resContent;
    private String resUrl;
    private int toolbarType;

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    /**
     * Fields are filled by JSON key, so the keys must match the field names, such as resTitle or
     * toolbarType; unknown keys are skipped.
     */
    public static ResWeb parse(String json) {
        return e.o.g.GsonProvider.getGson().fromJson(json, ResWeb.class);
    }
}
