/*
 * The activities of a group that the user has not looked at yet: their count, and the live or
 * web page of the only one.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

public class NoFinishActiveInfo {
    private int count;
    private LiveParams description;
    private String href;

    public int getCount() {
        return count;
    }

    public LiveParams getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
}
