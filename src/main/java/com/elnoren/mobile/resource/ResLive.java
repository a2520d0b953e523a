/*
 * A live broadcast kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResLive {
    private String liveTitle;
    private String userName;
    private String logo;

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getUserName() {
        return userName;
    }

    public String getLogo() {
        return logo;
    }
}
