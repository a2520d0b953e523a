/*
 * When the recommendations last changed on the server.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

public class RefreshData {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
