/*
 * The linked-courses screen's name for WebOpener.
 */
package com.campus.course.helper;

import e.g.j.e.WebOpener;

public class CourseNavigator extends WebOpener {
    private static final CourseNavigator INSTANCE = new CourseNavigator();

    public static CourseNavigator getInstance() {
        return INSTANCE;
    }
}
