/*
 * Keeps one SQLite helper per application context and stores each notebook and note as Gson JSON
 * next to the columns its queries filter and sort on. Saves replace any row with the same cid, and
 * reads select only the json column and parse it back, so the JSON alone decides the returned
 * objects. Local deletes are kept as kind and cid rows in a deleted table for a later sync to
 * read.
 */
package app.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The local note store behind NoteBookManager, NoteSyncHelper and NoteManager: notebooks and notes
 * (drafts included) as JSON rows, with the columns that the queries select on.
 */
public class NoteDatabase extends SQLiteOpenHelper {

    private static NoteDatabase instance;
    private static Context owner;
    private final Gson gson = new Gson();

    private NoteDatabase(Context context) {
        super(context, "notes.db", null, 1);
    }

    /**
     * Synchronized so two threads do not build two helpers; a different application context
     * replaces the helper, otherwise all callers share one.
     */
    public static synchronized NoteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = new NoteDatabase(app);
            owner = app;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when notes.db does not exist yet, creating the version 1 schema.
        db.execSQL("CREATE TABLE notebook (cid TEXT PRIMARY KEY, pcid TEXT, top INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE note (cid TEXT PRIMARY KEY, notebook_cid TEXT, edit_status INTEGER,"
                + " top INTEGER, update_time INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE deleted (kind TEXT, cid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveNoteBook(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put("cid", book.getCid());
        // A null parent is stored as an empty string so root notebooks match pcid = "" queries,
        // since SQL NULL never matches "= ?".
        values.put("pcid", book.getPcid() == null ? "" : book.getPcid());
        values.put("top", book.getTop());
        values.put("json", gson.toJson(book));
        // REPLACE deletes the old row and inserts a new one with a new rowid; because notebooks
        // sort by top DESC and then rowid, resaving A among A, B, C with equal top gives B, C, A.
        getWritableDatabase().insertWithOnConflict("notebook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        // A note without a notebook is stored with an empty string, matching the root lookups the
        // same way as pcid above.
        values.put("notebook_cid", note.getNotebookCid() == null ? "" : note.getNotebookCid());
        values.put("edit_status", note.getEditStatus());
        values.put("top", note.getTop());
        values.put("update_time", note.getUpdateTime());
        values.put("json", gson.toJson(note));
        getWritableDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String table, String where, String... args) {
        getWritableDatabase().delete(table, where, args);
    }

    /** Remembers a local delete until a sync has told the server. */
    public void markDeleted(String kind, String cid) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("cid", cid);
        // Inserted without a check, so marking the same cid twice makes deleted return it twice.
        getWritableDatabase().insert("deleted", null, values);
    }

    public List<String> deleted(String kind) {
        List<String> cids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("deleted", new String[]{"cid"}, "kind = ?",
                new String[]{kind}, null, null, null)) {
            while (cursor.moveToNext()) {
                cids.add(cursor.getString(0));
            }
        }
        return cids;
    }

    public List<NoteBook> noteBooks(String where, String... args) {
        // Pinned notebooks (higher top) come first, then insertion order by rowid.
        return query(NoteBook.class, "notebook", where, "top DESC, rowid", args);
    }

    public List<Note> notes(String where, String... args) {
        // Pinned notes come first, then the most recently updated.
        return query(Note.class, "note", where, "top DESC, update_time DESC", args);
    }

    private <T> List<T> query(Class<T> type, String table, String where, String order, String[] args) {
        List<T> list = new ArrayList<>();
        // The cursor closes through try-with-resources even when parsing a row throws.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, where, args, null, null, order)) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return list;
    }
}
