/*
 * One of the user's contact groups.
 */
package com.elnoren.study.contacts;

public class PersonGroup {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
