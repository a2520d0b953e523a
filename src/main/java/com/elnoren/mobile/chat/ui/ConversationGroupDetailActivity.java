/*
 * The details of a course group chat (extras "imGroupName" = group id, "courseInfo", "courseList").
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;

public class ConversationGroupDetailActivity extends Activity {
}
