/*
 * A row of a class's task list.
 */
package com.elnoren.mobile.fanya;

public class ClassTaskItem {
    /**
     * Only the task row type has a constant here. itemType stays 0 until setItemType is called.
     */
    public static final int ITEM_TYPE_TASK = 1;

    private int itemType;
    private ClassTask classTask;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }
}
