/*
 * The users that a user follows (displayChild 0) and the fans (1). The profile pages start this screen; its content comes later,
 * with its own files.
 */
package com.elnoren.study.contacts.ui;

import core.common.library.activity.BaseActivity;

public class MyFollowToFollowMeActivity extends BaseActivity {
}
