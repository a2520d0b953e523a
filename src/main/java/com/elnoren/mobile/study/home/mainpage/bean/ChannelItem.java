/*
 * One reading channel: its id and its name.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import java.io.Serializable;

public class ChannelItem implements Serializable {
    private int id;
    private String channel;

    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
