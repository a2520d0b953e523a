/*
 * The linked-courses screen's name for CourseDataManager.
 */
package com.campus.mobile.chat.manager;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;

import e.g.u.a0.p.CourseDataManager;

public class GearManager extends CourseDataManager {
    /**
     * The constructor is private, yet getInstance builds a new instance on each call rather than
     * sharing one.
     */
    private GearManager(Context context) {
        super(context);
    }

    public static GearManager getInstance(Context context) {
        return new GearManager(context);
    }

    public BaseGearBean getGearBean(String courseId) {
        // Hands the same course id to the parent's getCourse.
        return getCourse(courseId);
    }
}
