/*
 * An open class of a course.
 */
package com.elnoren.fanya.common.model;

public class OpenClassInfo {
    public String id;
    public String name;
}
