/*
 * Receives the protocol URL loaded for a newly added book. When a non-empty URL arrives while the
 * activity is still running, it stores that URL as both the protocol and the PDZ URL on the book,
 * then starts the cover download. Because it is registered with observeForever, it keeps receiving
 * values until it is removed.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import app.common.util.StringUtils;

public class ProtocolObserver implements Observer<String> {
    public final AddBookCallback addBookCallback;

    public ProtocolObserver(AddBookCallback callback) {
        addBookCallback = callback;
    }

    @Override
    public void onChanged(@Nullable String pdfUrl) {
        Activity activity = addBookCallback.activity;
        // Null or empty URLs and a finishing activity are ignored, and the observer stays
        // registered.
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(pdfUrl)) {
            return;
        }

        addBookCallback.book.setBookProtocol(pdfUrl);
        addBookCallback.book.setPdzUrl(pdfUrl);
        BookshelfHelper.startCoverDownload(addBookCallback.activity, addBookCallback.shelfDao,
                addBookCallback.coverDownloader, addBookCallback.book);
    }
}
