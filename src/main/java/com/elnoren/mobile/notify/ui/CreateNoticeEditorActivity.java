/*
 * Writes a notice to classes (extra "args": class list, course id and name).
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;

public class CreateNoticeEditorActivity extends Activity {
}
