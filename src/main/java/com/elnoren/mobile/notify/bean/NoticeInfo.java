/*
 * A notice: its id and the puid of its writer.
 */
package com.elnoren.mobile.notify.bean;

import java.io.Serializable;

public class NoticeInfo implements Serializable {
    private long id;
    private String createrPuid;

    public long getId() {
        return id;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }
}
