/*
 * A web page to open: title, address and toolbar type.
 */
package com.elnoren.webkit;

public class WebLink {
    /**
     * An unset toolbar type stays 0, the int default.
     */
    private int toolbarType;
    private String title;
    private String url;

    public int getToolbarType() {
        return toolbarType;
    }

    /**
     * Each setter returns this so that a link can be built in one chain, e.g. new
     * WebLink().setTitle(t).setUrl(u).
     */
    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }
}
