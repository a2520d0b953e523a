/*
 * Reads a web link for a note; its result carries "title", "text", "img" and "linker_url".
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;

public class NoteLinkerActivity extends Activity {
}
