/*
 * A tip line in a chat (type 2: a user entered the course, type 3: a user left it).
 */
package com.elnoren.mobile.chat;

public class ChatMessageTip {
    private int type;
    private String showUserId;
    private String showDefaultUserName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }
}
