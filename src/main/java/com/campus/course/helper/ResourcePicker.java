/*
 * The linked-courses screen's name for CourseResourceSelector.
 */
package com.campus.course.helper;

import e.g.j.e.CourseResourceSelector;

public class ResourcePicker extends CourseResourceSelector {
    public interface Callback extends OnResourcesSelectedListener {
    }
}
