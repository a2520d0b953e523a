/*
 * The stored reply inside the server's reply result: its uuid and score.
 */
package com.elnoren.mobile.group.bean;

public class TopicReplyItem {
    private String uuid;
    private int score;

    public String getUuid() {
        return uuid;
    }

    public int getScore() {
        return score;
    }
}
