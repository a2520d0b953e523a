/*
 * The colour that a unit's home page gives the home toolbar.
 */
package com.elnoren.mobile.study.home;

public class ToolbarBackground {
    private final String dwcode;
    private final int color;

    public ToolbarBackground(String dwcode, int color) {
        this.dwcode = dwcode;
        this.color = color;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getColor() {
        return color;
    }
}
