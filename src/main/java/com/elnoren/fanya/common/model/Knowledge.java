/*
 * A chapter (knowledge point) of a course: its layer (1 = top) and its sub-chapters. Two
 * chapters with the same id are the same chapter.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Knowledge implements Serializable {
    public String id;
    public String name;
    public String label;
    public int layer;
    public ArrayList<Knowledge> childList = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        return o instanceof Knowledge && id != null && id.equals(((Knowledge) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
