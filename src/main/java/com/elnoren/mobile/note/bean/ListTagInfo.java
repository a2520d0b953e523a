/*
 * A plain Serializable bean with getters and setters and no other behaviour, so a label can travel
 * as a Serializable Intent or Bundle extra.
 */
package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/** One topic label: its name, its id and whether it is chosen (1). */
public class ListTagInfo implements Serializable {

    private String name;
    private String uuid;
    private int selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
