/*
 * The channel tree of the channel filter screen.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

public class ChannelTypes {
}
