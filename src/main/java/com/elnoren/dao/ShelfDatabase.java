/*
 * The bookshelf's SQLite store: the book table and the shelf rows (classify, completed, when added).
 */
package com.elnoren.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every DAO reaches the store through get, so they share one helper and its database connection.
 */
public class ShelfDatabase extends SQLiteOpenHelper {
    /**
     * Table names, shared with the DAOs' queries.
     */
    public static final String BOOKS = "books";
    public static final String SHELF = "shelf";

    /**
     * The cached helper. It belongs to the application context it was built for.
     */
    private static ShelfDatabase instance;
    private final Context app;

    private ShelfDatabase(Context app) {
        // Schema version 1, with bookshelf.db as the file name.
        super(app, "bookshelf.db", null, 1);
        this.app = app;
    }

    /** The one store of the application. */
    public static synchronized ShelfDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // Builds a new helper on the first call, or when the application context differs from the
        // cached one. Otherwise every caller gets the same instance.
        if (instance == null || instance.app != app) {
            instance = new ShelfDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Books are keyed by ssid. A shelf row has the same ssid as its book, and SqliteShelfDao
        // joins the two tables on it.
        db.execSQL("CREATE TABLE " + BOOKS + " (ssid TEXT PRIMARY KEY, title TEXT, author TEXT,"
                + " cover TEXT, extras TEXT, book_path TEXT, protocol TEXT, pdz_url TEXT)");
        // completed defaults to 0, which BookShelfFragment shows as still downloading.
        db.execSQL("CREATE TABLE " + SHELF + " (ssid TEXT PRIMARY KEY, classify TEXT,"
                + " completed INTEGER DEFAULT 0, add_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
