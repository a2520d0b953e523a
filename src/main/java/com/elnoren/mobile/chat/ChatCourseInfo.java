/*
 * The course and class that a course group chat belongs to, and the user's role in it.
 * Parcelled as its JSON.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The fields are public and also have getters and setters, so a value can be changed either way.
 * Nothing here keeps role and isTeacher in step.
 */
public class ChatCourseInfo implements Parcelable {
    public String chatid;
    public String courseid;
    public String classid;
    public String coursename;
    public String imageUrl;
    public String clazzName;
    public String bbsid;
    public String teacherfactor;
    public String classscore;
    public String courseSquareUrl;
    /**
     * An int flag rather than a boolean, which Gson leaves at 0 when the key is missing.
     */
    public int isCourseSquare;
    public int role;
    /**
     * Gson writes this under the key isTeacher, while the accessors are isTeacher() and
     * setIsTeacher(). Renaming the field changes the key in the parcel and in any JSON it is
     * parsed from.
     */
    public boolean isTeacher;

    public String getChatid() {
        return chatid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getClassscore() {
        return classscore;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public void setCourseSquareUrl(String courseSquareUrl) {
        this.courseSquareUrl = courseSquareUrl;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public void setIsCourseSquare(int isCourseSquare) {
        this.isCourseSquare = isCourseSquare;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every instance field goes into the one string. Gson drops the fields that are null, so a
        // null course name comes back null.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel in) {
            // Must read exactly the one string that writeToParcel wrote. The new object gets each
            // field from the JSON and keeps 0 or false for any primitive left out.
            return new Gson().fromJson(in.readString(), ChatCourseInfo.class);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
