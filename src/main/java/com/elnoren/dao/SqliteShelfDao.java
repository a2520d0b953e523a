/*
 * The shelf rows in the bookshelf's SQLite store, read together with their books.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;

import lib.core.dao.ShelfDao;

/**
 * Reads each shelf row joined with its book row, so a shelf row whose ssid has no book row never
 * appears in the results.
 */
public class SqliteShelfDao implements ShelfDao {
    /** Turns the current row of a query into a value. */
    public interface Mapper<T> {
        T map(Cursor cursor);
    }

    /**
     * The column order here fixes the cursor indexes that BOOK_INFO_MAPPER reads, 0 to 9. Both
     * must change together.
     */
    private static final String BOOK_QUERY = "SELECT b.ssid, b.title, b.author, b.cover, b.extras,"
            + " b.book_path, b.protocol, b.pdz_url, s.classify, s.completed FROM " + ShelfDatabase.SHELF
            + " s JOIN " + ShelfDatabase.BOOKS + " b ON b.ssid = s.ssid";

    /** A row of BOOK_QUERY as a Book. */
    public static final Mapper<Book> BOOK_INFO_MAPPER = cursor -> {
        Book book = new Book();
        book.ssid = cursor.getString(0);
        book.title = cursor.getString(1);
        book.author = cursor.getString(2);
        book.cover = cursor.getString(3);
        book.extras = cursor.getString(4);
        book.bookPath = cursor.getString(5);
        book.bookProtocol = cursor.getString(6);
        book.pdzUrl = cursor.getString(7);
        book.classify = cursor.getString(8);
        book.completed = cursor.getInt(9);
        return book;
    };

    private final ShelfDatabase database;

    public SqliteShelfDao(Context context) {
        database = ShelfDatabase.get(context);
    }

    @Override
    public boolean isExist(String ssid) {
        // Checks only the shelf table, not whether the book row exists.
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + ShelfDatabase.SHELF + " WHERE ssid = ?", new String[]{ssid})) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public void insertShelfAddBook(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("classify", book.classify);
        values.put("completed", book.completed);
        values.put("add_time", System.currentTimeMillis());
        database.getWritableDatabase().insert(ShelfDatabase.SHELF, null, values);
    }

    /** The shelf book with this ssid, or null. */
    public <T> T get(String ssid, Mapper<T> mapper) {
        // Reads only the first matching row, and returns null when no shelf row joins a book with
        // that ssid.
        try (Cursor cursor = database.getReadableDatabase().rawQuery(BOOK_QUERY + " WHERE s.ssid = ?",
                new String[]{ssid})) {
            return cursor.moveToFirst() ? mapper.map(cursor) : null;
        }
    }

    @Override
    public List<Book> getBooks(String classify) {
        List<Book> books = new ArrayList<>();
        // Newest first. rowid breaks ties between books added in the same millisecond, so the
        // later insert comes first.
        String order = " ORDER BY s.add_time DESC, s.rowid DESC";
        // A null classify lists the whole shelf. Any other value, including the empty string,
        // lists only rows with exactly that classify.
        try (Cursor cursor = classify == null
                ? database.getReadableDatabase().rawQuery(BOOK_QUERY + order, null)
                : database.getReadableDatabase().rawQuery(BOOK_QUERY + " WHERE s.classify = ?" + order,
                new String[]{classify})) {
            while (cursor.moveToNext()) {
                books.add(BOOK_INFO_MAPPER.map(cursor));
            }
        }
        return books;
    }
}
