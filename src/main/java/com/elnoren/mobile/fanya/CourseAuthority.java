/*
 * What the user may publish in a course: notices and homework (1 = allowed).
 */
package com.elnoren.mobile.fanya;

public class CourseAuthority {
    private int notice;
    private int homework;

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }
}
