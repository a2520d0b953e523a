/*
 * Holds everything needed after the background insert in addBookToShelf finishes. On completion it
 * shows the already-added dialog and then starts cover preparation. With a ProtocolProvider it
 * first waits for the protocol URL through ProtocolObserver, which reads these public fields;
 * without one it starts the cover download at once.
 */
package com.elnoren.bookshelf;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.document.Book;
import com.fanzhou.R;

import lib.core.dao.ShelfDao;
import lib.core.media.cover.CoverDownloader;
import lib.core.shelf.ProtocolProvider;
import app.base.task.TaskCallback;

public final class AddBookCallback implements TaskCallback<Void> {
    public final AppCompatActivity activity;
    public final ProtocolProvider protocolProvider;
    public final Book book;
    public final ShelfDao shelfDao;
    public final CoverDownloader coverDownloader;

    public AddBookCallback(AppCompatActivity activity, ProtocolProvider protocolProvider, Book book, ShelfDao shelfDao, CoverDownloader coverDownloader) {
        this.activity = activity;
        this.protocolProvider = protocolProvider;
        this.book = book;
        this.shelfDao = shelfDao;
        this.coverDownloader = coverDownloader;
    }

    @Override
    public void onComplete(Void result) {
        BookshelfHelper.showAddedDialog(activity, activity.getString(R.string.already_add_to_bookshelf));
        if (protocolProvider != null) {
            // observeForever is not tied to the activity lifecycle, which is why ProtocolObserver
            // checks whether the activity is finishing.
            protocolProvider.loadProtocol(book).observeForever(new ProtocolObserver(this));
        } else {
            BookshelfHelper.startCoverDownload(activity, shelfDao, coverDownloader, book);
        }
    }

    /**
     * Errors from the background insert are logged and reported to the user; neither the dialog nor
     * the cover download follows.
     */
    @Override
    public void onError(Throwable e) {
        Log.e("AddBookCallback", "Failed to add book to shelf", e);
        Toast.makeText(activity, "加入书架失败", Toast.LENGTH_SHORT).show();
    }
}
