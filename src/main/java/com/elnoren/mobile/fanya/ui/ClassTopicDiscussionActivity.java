/*
 * The discussion topics of a class (extras "course", "curClazz").
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;

public class ClassTopicDiscussionActivity extends Activity {
}
