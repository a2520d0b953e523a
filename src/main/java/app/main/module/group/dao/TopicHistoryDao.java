/*
 * The local store of topic drafts (SQLite): one row per user, group, board and draft uuid, holding
 * the draft as JSON.
 */
package app.main.module.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.TopicHistory;
import com.google.gson.Gson;

/**
 * One open helper for the drafts. Each row keys a draft by four strings and keeps the whole
 * TopicHistory as Gson JSON in data.
 */
public class TopicHistoryDao extends SQLiteOpenHelper {
    /**
     * A row matches only when all four keys are equal.
     */
    private static final String WHERE = "uid = ? AND groupId = ? AND bbsid = ? AND uuid = ?";
    private static TopicHistoryDao instance;
    private final Context context;

    private TopicHistoryDao(Context context) {
        super(context, "topic_history.db", null, 1);
        this.context = context;
    }

    public static synchronized TopicHistoryDao getInstance(Context context) {
        // The helper keeps only the application context. It is rebuilt only when a caller's
        // application context differs from the one it holds.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TopicHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per key set, and save's CONFLICT_REPLACE
        // depends on that.
        db.execSQL("CREATE TABLE topic_history (uid TEXT, groupId TEXT, bbsid TEXT, uuid TEXT, data TEXT,"
                + " PRIMARY KEY (uid, groupId, bbsid, uuid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] keys(String uid, String groupId, String bbsid, String uuid) {
        // String.valueOf turns a null key into "null". Because save stores keys the same way, a
        // draft saved with a null groupId is found again by a query with a null groupId.
        return new String[]{String.valueOf(uid), String.valueOf(groupId), String.valueOf(bbsid), String.valueOf(uuid)};
    }

    public TopicHistory query(String uid, String groupId, String bbsid, String uuid) {
        try (Cursor cursor = getReadableDatabase().query("topic_history", new String[]{"data"}, WHERE,
                keys(uid, groupId, bbsid, uuid), null, null, null)) {
            // The key is unique, so at most one row matches. No row gives null; otherwise the JSON
            // is parsed back into a TopicHistory.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), TopicHistory.class) : null;
        }
    }

    public boolean exists(String uid, String groupId, String bbsid, String uuid) {
        // Parses the whole draft's JSON just to test whether it is there.
        return query(uid, groupId, bbsid, uuid) != null;
    }

    public void delete(String uid, String groupId, String bbsid, String uuid) {
        // Deleting a key set with no row changes nothing.
        getWritableDatabase().delete("topic_history", WHERE, keys(uid, groupId, bbsid, uuid));
    }

    /** Adds the draft, or replaces the one under the same keys. */
    public void save(TopicHistory history) {
        String[] keys = keys(history.getUid(), history.getGroupId(), history.getGroupBBSId(), history.getUuid());
        ContentValues values = new ContentValues();
        values.put("uid", keys[0]);
        values.put("groupId", keys[1]);
        values.put("bbsid", keys[2]);
        values.put("uuid", keys[3]);
        values.put("data", new Gson().toJson(history));
        // On a key clash, REPLACE removes the old row and inserts this one, so saving a draft
        // again overwrites its data.
        getWritableDatabase().insertWithOnConflict("topic_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
