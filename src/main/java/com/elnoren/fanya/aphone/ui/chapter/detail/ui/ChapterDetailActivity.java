/*
 * A chapter of a course (extras "knowledgeId", "courseId", "comefrom", "singleBrowse", "isMirror").
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.app.Activity;

public class ChapterDetailActivity extends Activity {
}
