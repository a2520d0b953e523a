/*
 * A group: its forum id.
 */
package com.elnoren.mobile.group;

public class Group {
    private String bbsid;

    public String getBbsid() {
        return bbsid;
    }
}
