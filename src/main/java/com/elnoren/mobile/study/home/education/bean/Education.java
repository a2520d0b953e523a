/*
 * The user's stage of education, as the education server gives it.
 */
package com.elnoren.mobile.study.home.education.bean;

public class Education {
    private String educationName;

    public String getEducationName() {
        return educationName;
    }
}
