/*
 * Static helpers for adding a book to the shelf and following up on it. addBookToShelf first
 * checks whether the book has already finished downloading, and in that case only offers to read
 * it. Otherwise it binds a CoverDownloader to the activity, inserts the book and its shelf row on
 * a background task, queues a cloud sync, and hands completion to AddBookCallback. That callback
 * shows the added dialog and then either loads a protocol through ProtocolObserver or goes
 * straight to prepareCover. prepareCover waits for the downloader to connect before fetching a
 * missing cover file.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.core.common.text.TextUtil;
import lib.core.dao.BookDao;
import lib.core.dao.ShelfDao;
import lib.core.files.BookFiles;
import lib.core.files.BookIntents;
import lib.core.media.cover.CoverDownloader;
import lib.core.shelf.BookSyncManager;
import lib.core.shelf.ProtocolProvider;
import app.task.BackgroundTask;
import app.task.TaskExecutor;
import app.common.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookshelfHelper {
    public static void showAddedDialog(Activity activity, String msg) {
        showGotoBookshelfDialog(activity, msg);
    }

    /**
     * Blocks the calling thread. It waits on waitFor(1000L) up to five times for the downloader to
     * connect, then returns silently if it is still not connected.
     */
    public static void prepareCover(final Activity activity, final ShelfDao shelfDao, final CoverDownloader coverDownloader, final Book book) {
        int counter = 0;
        while (!coverDownloader.isConnected()) {
            counter++;
            coverDownloader.waitFor(1000L);
            // The counter is checked after each wait, so at most five waits happen before the loop
            // exits.
            if (counter == 5) {
                break;
            }
        }
        if (!coverDownloader.isConnected()) {
            return;
        }
        // The book is registered with the downloader even when its cover file already exists; only
        // the download itself is skipped.
        coverDownloader.registerBook(book, shelfDao, null);
        File bitmapFile = BookFiles.getCoverFile(book);
        // A cover is fetched only when no file exists yet and the book has a non-empty cover
        // value.
        if (!bitmapFile.exists()) {
            if (!TextUtil.isEmpty(book.cover)) {
                coverDownloader.downloadCover(activity, book.ssid, book.cover, bitmapFile.getAbsolutePath());
            }
        }
    }

    public static void showGotoBookshelfDialog(final Activity activity, String message) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(message).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBookShelf(activity);
            }
        }).setNegativeButton(R.string.i_know, null).show();
    }

    public static void startCoverDownload(Activity activity, ShelfDao shelfDao, CoverDownloader coverDownloader, Book book) {
        prepareCover(activity, shelfDao, coverDownloader, book);
    }

    public static void syncBook(Context context, Book book) {
        syncBookToCloud(context, book);
    }

    public static void addBookToShelf(final AppCompatActivity activity, Book book, ProtocolProvider protocolProvider) {
        final BookDao bookDao = new SqliteBookDao(activity);
        final ShelfDao shelfDao = new SqliteShelfDao(activity);

        // A book that has already finished downloading gets the download-complete dialog instead,
        // and nothing is inserted.
        if (openIfCompleted(activity, book.ssid)) {
            return;
        }

        final CoverDownloader coverDownloader = new CoverDownloader();
        coverDownloader.bind(activity);
        // The observer unbinds the downloader and removes itself when the activity is destroyed.
        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    activity.getLifecycle().removeObserver(this);
                    coverDownloader.unbind();
                }
            }
        });

        // The background sync is handed the application context rather than the activity.
        final Context applicationContext = activity.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // The book path is set before the existence check, so it is updated even for a
                // book that is already stored.
                book.setBookPath(BookIntents.getBookFile(book).getAbsolutePath());
                // The insert and the sync happen only for a book missing from the book table; the
                // shelf row is added only if it is missing as well.
                if (!bookDao.exist(book.ssid)) {
                    bookDao.insertIfNotExist(book);

                    if (!shelfDao.isExist(book.ssid)) {
                        shelfDao.insertShelfAddBook(book);
                    }

                    syncBook(applicationContext, book);
                }
                return null;
            }
        }).observe(activity, new AddBookCallback(activity, protocolProvider, book, shelfDao,
                coverDownloader));
    }

    /**
     * Queues one sync record keyed by the book's ssid, with its extras as the content. It then
     * pushes the queued records to the server on a new thread so the caller is not blocked.
     */
    public static void syncBookToCloud(Context context, Book book) {
        BookSync bookSync = new BookSync();
        bookSync.setUid(AccountManager.getInstance().getAccount().getUid());
        bookSync.setSource(14);
        bookSync.setOperate(1);
        bookSync.setKey(book.ssid);
        bookSync.setContent(book.extras);
        List<BookSync> list = new ArrayList<>();

        list.add(bookSync);
        // The record is added to BookSyncManager before the upload thread starts.
        BookSyncManager.getInstance().addBookSyncs(context, list);

        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookSyncManager.getInstance().syncToServer(appContext);
            }
        }).start();
    }

    public static void showDownloadCompleteDialog(final Activity activity, final Book book) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(String.format(activity.getString(R.string.download_book_complete_message),
                book.getTitleWithoutExt())).setNegativeButton(R.string.i_know_download_book, null).setPositiveButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // createReadIntent may return null, and in that case the tap opens nothing.
                Intent intent = BookIntents.createReadIntent(true, activity, book);
                if (intent != null) {
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this book.
                    }
                }
            }
        }).show();
    }

    /**
     * An empty ssid returns true without querying the database; otherwise the answer comes from
     * the book table.
     */
    public static boolean isBookInShelf(Context context, String bookSsId) {
        final BookDao bookDao = new SqliteBookDao(context);
        if (!StringUtils.isEmpty(bookSsId)) {
            return bookDao.exist(bookSsId);
        }
        return true;
    }

    public static boolean openIfCompleted(Activity activity, String bookSsId) {
        SqliteShelfDao shelfDao = new SqliteShelfDao(activity);
        Book book = shelfDao.get(bookSsId, SqliteShelfDao.BOOK_INFO_MAPPER);
        // Only a stored book whose completed field equals 1 triggers the dialog. A missing book
        // returns false, and the caller goes on to add it.
        if (book != null && book.completed == 1) {
            BookshelfHelper.showDownloadCompleteDialog(activity, book);
            return true;
        }
        return false;
    }

    public static void openBookShelf(Activity activity) {
        activity.startActivity(new Intent(activity, BookShelf.class));
    }
}
