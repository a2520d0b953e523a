package com.elnoren.mobile.webapp;

/**
 * One tool of an editor's bottom panel as a page describes it: its name (a ToolType) and info.
 */
public class BottomTool {
    private String name;
    private ToolInfo info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }
}
