/*
 * A row of the course task panel: a section label or a tool, named by its title.
 */
package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.webapp.ToolInfo;

public class TaskItem {
    public enum ItemType { ITEM_LABEL_1, ITEM_LABEL_2, ITEM_COMMON_PANEL }

    private final String title;
    private final int itemType;
    private final ToolInfo info;

    public TaskItem(String title, int itemType, ToolInfo info) {
        this.title = title;
        this.itemType = itemType;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public int getItemType() {
        return itemType;
    }

    public ToolInfo getInfo() {
        return info;
    }
}
