/*
 * The course task panel's config from the server: its sections, its menu button and whether
 * the panel shows.
 */
package com.elnoren.mobile.webapp.bean;

import com.elnoren.mobile.webapp.RightConfig;

import java.util.List;

public class CourseBottomPanel {
    private List<ToolsBean> tools;
    private RightConfig menuButton;
    private int show;

    public List<ToolsBean> getTools() {
        return tools;
    }

    public RightConfig getMenuButton() {
        return menuButton;
    }

    public int getShow() {
        return show;
    }
}
