package com.elnoren.mobile.group;

/** Which screen part a praise or reply notification comes from. */
public enum NotifyFrom {
    TOPICBODY
}
