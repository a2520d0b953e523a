/*
 * The users that a user follows (displayChild 0) and the fans (1). The profile pages start this screen; its content comes with the issue that brings
 * its own files.
 */
package com.elnoren.study.contacts.ui;

import core.common.library.activity.BaseActivity;

public class MyFollowToFollowMeActivity extends BaseActivity {
}
