/*
 * The unit that a department list belongs to.
 */
package com.fanzhou.to;

public class DeptUnit {
    private String name;

    public String getName() {
        return name;
    }
}
