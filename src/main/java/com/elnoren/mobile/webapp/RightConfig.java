/*
 * The menu button of a panel: its icons, the option it opens and whether it shows (1).
 */
package com.elnoren.mobile.webapp;

public class RightConfig {
    private String icon;
    private String enIcon;
    private String option;
    private int show;

    public String getIcon() {
        return icon;
    }

    public String getEnIcon() {
        return enIcon;
    }

    public String getOption() {
        return option;
    }

    public int getShow() {
        return show;
    }
}
