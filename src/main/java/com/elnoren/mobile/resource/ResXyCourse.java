/*
 * A school course kept as a resource.
 */
package com.elnoren.mobile.resource;

/**
 * Only getters, with no setters or value constructor, so the fields are filled only by code that
 * writes them directly.
 */
public class ResXyCourse {
    private String name;
    private String provideschool;
    private String teacherfactor;
    private String resLogo;

    public String getName() {
        return name;
    }

    public String getProvideschool() {
        return provideschool;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getResLogo() {
        return resLogo;
    }
}
