package app.study.web;

import android.content.Context;

import app.editor.EditorUpdateManager;

/** What a WebContainer loads: the note preview page of the installed editor pages. */
public class WebContainerFactory {

    private final String pageUrl;

    private WebContainerFactory(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public static WebContainerFactory create(Context context) {
        return new WebContainerFactory(EditorUpdateManager.getInstance(context).getPreviewNewUrl());
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
