/*
 * Edits the signed-in user's description; the account comes in the "args" bundle as "userInfo". The profile pages start this screen; its content comes later,
 * with its own files.
 */
package com.elnoren.mobile.login.personalInfo;

import core.common.library.activity.BaseActivity;

public class PersonDescriptionEditActivity extends BaseActivity {
}
