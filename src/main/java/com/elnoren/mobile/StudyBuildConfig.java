package com.elnoren.mobile;

public class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
    /** Off in the built app. */
    public static boolean DEBUG = false;
}
