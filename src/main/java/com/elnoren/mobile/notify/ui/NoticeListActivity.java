/*
 * The notices of a course (extra "courseId").
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;

public class NoticeListActivity extends Activity {
}
