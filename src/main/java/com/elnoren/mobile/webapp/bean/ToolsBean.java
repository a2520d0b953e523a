/*
 * A section of a panel: its title in Chinese and English and its tools.
 */
package com.elnoren.mobile.webapp.bean;

import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

public class ToolsBean {
    private String title;
    private String enTitle;
    private List<BottomTool> subTools;

    public String getTitle() {
        return title;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public List<BottomTool> getSubTools() {
        return subTools;
    }
}
