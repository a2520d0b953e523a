/*
 * Picks images from the album (extras select mode, "imgMaxSize"); its result "selectedBmp" lists them.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;

public class AlbumActivity extends Activity {
}
