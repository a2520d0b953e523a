/*
 * A tool of a panel section: its ToolType name and its settings.
 */
package com.elnoren.mobile.webapp;

public class BottomTool {
    private String name;
    private ToolInfo info;

    public String getName() {
        return name;
    }

    public ToolInfo getInfo() {
        return info;
    }
}
