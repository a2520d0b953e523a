/*
 * The app's service switches for the current unit: noNoteUnit 1 hides the unit's notes.
 */
package com.elnoren.mobile.study.bean;

public class ServiceAppConfig {
    private static ServiceAppConfig curConfig = new ServiceAppConfig();

    private int noNoteUnit;

    public static ServiceAppConfig getCurConfig() {
        return curConfig;
    }

    public static void setCurConfig(ServiceAppConfig config) {
        curConfig = config;
    }

    public int getNoNoteUnit() {
        return noNoteUnit;
    }

    public void setNoNoteUnit(int noNoteUnit) {
        this.noNoteUnit = noNoteUnit;
    }
}
