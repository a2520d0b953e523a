package com.elnoren.mobile;

public class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
}
