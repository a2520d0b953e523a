/*
 * The common base of the user's course-cache entries: the id.
 */
package com.elnoren.fanya.common.model;

public class BaseGearBean implements java.io.Serializable {
    public String id;
}
