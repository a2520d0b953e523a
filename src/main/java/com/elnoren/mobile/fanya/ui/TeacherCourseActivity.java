/*
 * A teacher's course home (extra "course").
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;

public class TeacherCourseActivity extends Activity {
}
