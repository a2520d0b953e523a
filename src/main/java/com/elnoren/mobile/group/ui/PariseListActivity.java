/*
 * The list of praises that the signed-in user's posts got. The profile pages start this screen; its content comes later,
 * with its own files.
 */
package com.elnoren.mobile.group.ui;

import core.common.library.activity.BaseActivity;

public class PariseListActivity extends BaseActivity {
}
