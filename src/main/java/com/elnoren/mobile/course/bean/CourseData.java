/*
 * A course linked to a group chat, with the class it is linked through.
 */
package com.elnoren.mobile.course.bean;

public class CourseData {
    private String courseid;
    private String clazzid;

    public String getCourseid() {
        return courseid;
    }

    public String getClazzid() {
        return clazzid;
    }
}
