package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.webkit.WebView;

/** The web view of the note preview page. */
public class NoteDetailWebView extends WebView {

    public NoteDetailWebView(Context context) {
        super(context);
    }
}
