/*
 * A course and class as the course-info server answers them, with the user's roles.
 */
package com.elnoren.mobile.course.bean;

/**
 * Only getters are declared, so nothing here changes a value once the object exists.
 */
public class CourseInfo {
    private String courseId;
    private String courseName;
    private String classId;
    private String clazzName;
    private String chatid;
    private String bbsid;
    private String teacherfactor;
    private String personid;
    private String courseSquareUrl;
    /**
     * The int fields isCourseSquare, role and teaRole start at 0 and read 0 unless set. A missing
     * role and a role of 0 therefore look alike.
     */
    private int isCourseSquare;
    private int role;
    private int teaRole;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getChatid() {
        return chatid;
    }

    public String getBbsid() {
        return bbsid;
    }

    /**
     * teacherfactor and personid stay plain strings, with no parsing or check in this class.
     */
    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getPersonid() {
        return personid;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public int getRole() {
        return role;
    }

    public int getTeaRole() {
        return teaRole;
    }
}
