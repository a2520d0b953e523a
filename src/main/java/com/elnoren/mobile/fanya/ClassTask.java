/*
 * A task (activity) published to a class.
 */
package com.elnoren.mobile.fanya;

public class ClassTask {
    private String aid;
    private String title;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }
}
