/*
 * What the conversation list shows for a conversation; kept as JSON in the conversation's
 * extension field.
 */
package com.elnoren.mobile.chat;

import com.google.gson.Gson;

public class ConversationInfo {
    private String id;
    private int imageResourse;
    private String title;
    private int type;
    private ChatCourseInfo chatCourseInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public String toJsonStr() {
        return new Gson().toJson(this);
    }
}
