/*
 * A student's course home (extra "courseInfo", the JSON of a ChatCourseInfo).
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;

public class StudentCourseActivity extends Activity {
}
