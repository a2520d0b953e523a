/*
 * One change of the user's shelf waiting to go to the cloud: who (uid), from where (source), what
 * (operate 1 adds, 2 removes), which book (key = ssid) and the book's extras (content).
 */
package com.elnoren.bookshelf.dao;

public class BookSync {
    private String uid;
    private int source;
    private int operate;
    private String key;
    private String content;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
