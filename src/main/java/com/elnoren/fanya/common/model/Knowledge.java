/*
 * A chapter (knowledge point) of a course.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

public class Knowledge implements Serializable {
    public String id;
    public String name;
    public String label;
    public int layer;
}
