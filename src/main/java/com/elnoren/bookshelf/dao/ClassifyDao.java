/*
 * The classify names of the shelf rows in the bookshelf's SQLite store.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.dao.ShelfDatabase;
import com.google.inject.Inject;

import lib.core.dao.ClassifyDao2;

/**
 * Renames a classify by rewriting the classify column of every shelf row that carries the old
 * name.
 */
public class ClassifyDao implements ClassifyDao2 {
    private final ShelfDatabase database;

    @Inject
    public ClassifyDao(Context context) {
        database = ShelfDatabase.get(context);
    }

    @Override
    public boolean rename(String from, String to) {
        // An empty or blank name is refused. Names equal to the old one succeed at once, without
        // touching the store.
        if (to == null || to.trim().isEmpty()) {
            return false;
        }
        if (to.equals(from)) {
            return true;
        }
        SQLiteDatabase db = database.getWritableDatabase();
        // Refuses the rename when any shelf row already uses the new name. This keeps two
        // classifies from merging: with rows under "A" and "B", renaming "A" to "B" returns false.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + ShelfDatabase.SHELF + " WHERE classify = ?",
                new String[]{to})) {
            if (cursor.moveToFirst()) {
                return false;
            }
        }
        ContentValues values = new ContentValues();
        values.put("classify", to);
        // Returns true even when no row carried the old name and nothing changed.
        db.update(ShelfDatabase.SHELF, values, "classify = ?", new String[]{from});
        return true;
    }
}
