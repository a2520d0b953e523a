/*
 * The reading channels of the current user: those subscribed, in order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

public class ChannelData {
    private List<ChannelItem> subscribed;

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(List<ChannelItem> subscribed) {
        this.subscribed = subscribed;
    }
}
