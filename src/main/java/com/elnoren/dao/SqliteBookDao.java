/*
 * The book table in the bookshelf's SQLite store.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.Book;
import com.google.inject.Inject;

import lib.core.dao.BookDao;

/**
 * Reads and writes the book table. The shelf placement of a book lives in SqliteShelfDao.
 */
public class SqliteBookDao implements BookDao {
    private final ShelfDatabase database;

    @Inject
    public SqliteBookDao(Context context) {
        database = ShelfDatabase.get(context);
    }

    @Override
    public boolean exist(String ssid) {
        // True when a book row with this ssid exists, whether or not it is shelved.
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + ShelfDatabase.BOOKS + " WHERE ssid = ?", new String[]{ssid})) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public void insertIfNotExist(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("title", book.title);
        values.put("author", book.author);
        values.put("cover", book.cover);
        values.put("extras", book.extras);
        values.put("book_path", book.bookPath);
        values.put("protocol", book.bookProtocol);
        values.put("pdz_url", book.pdzUrl);
        // CONFLICT_IGNORE leaves an existing row with the same ssid untouched. A second insert
        // never updates its title, path or other fields.
        database.getWritableDatabase().insertWithOnConflict(ShelfDatabase.BOOKS, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }
}
