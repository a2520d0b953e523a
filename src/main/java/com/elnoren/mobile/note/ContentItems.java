/*
 * Holds a note's HTML content and, on request, converts it to trimmed plain text.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.text.Html;

/** A note's rich-text content and its plain text. */
public class ContentItems {

    private final Context context;
    private String contentText;

    public ContentItems(Context context) {
        this.context = context;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getTxtContentText() {
        // Html.fromHtml strips tags and decodes entities before trimming; null content gives null
        // rather than an empty string.
        return contentText == null ? null : Html.fromHtml(contentText).toString().trim();
    }
}
