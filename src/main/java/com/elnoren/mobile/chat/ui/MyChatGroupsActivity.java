package com.elnoren.mobile.chat.ui;

import android.app.Activity;

/**
 * The user's chat groups, to pick from.
 */
public class MyChatGroupsActivity extends Activity {
}
