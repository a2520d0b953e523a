/*
 * The local store of the resource log (despite its name, a SQLite helper): one row per account
 * and resource (cataid + key) with its top sign (0 recent, 1 common, 2 common stuck to the top),
 * its order among the common records, the resource as JSON and the time it was last used.
 */
package app.core.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * There is one shared instance from getInstance, and helpers made with new route every database
 * call to it.
 */
public class WindowInsetListener extends SQLiteOpenHelper {
    public static final String DB_NAME = "resource_log.db";
    public static final String TABLE = "resource_log";

    private static WindowInsetListener instance;

    public static synchronized WindowInsetListener getInstance(Context context) {
        // Created on the first call only; the context of later calls is ignored.
        if (instance == null) {
            instance = new WindowInsetListener(context);
        }
        return instance;
    }

    private final Context appContext;

    public WindowInsetListener(Context context) {
        // The application context is kept so the helper holds on to no activity.
        super(context.getApplicationContext(), DB_NAME, null, 1);
        appContext = context.getApplicationContext();
    }

    /** Helpers made with new share the one helper's database, so their writes never collide. */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // A helper made with new asks getInstance for the shared one (creating it from appContext
        // if needed) and delegates to it; only the shared one opens the file itself.
        WindowInsetListener shared = getInstance(appContext);
        return shared == this ? super.getWritableDatabase() : shared.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Reads use the same writable connection, so every read and write goes through the one
        // database object.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key (uid, cataid, key) allows one row per account and resource; insertLogs
        // relies on it to replace a record instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, cataid TEXT, key TEXT, top_sign INTEGER DEFAULT 0,"
                + " order_number INTEGER DEFAULT 0, content TEXT, update_time INTEGER, synced INTEGER DEFAULT 0,"
                + " PRIMARY KEY (uid, cataid, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Opening the database runs onCreate the first time, so the table exists before the first
        // query.
        getWritableDatabase();
    }

    /** Common records in their order; limit <= 0 gives all. */
    public List<ResourceLog> queryTopLogs(String uid, int limit) {
        // top_sign > 0 takes both 1 and 2, ordered by order_number ascending, with the most
        // recently used first among equal numbers.
        return query("uid = ? AND top_sign > 0", new String[]{uid}, "order_number, update_time DESC", limit);
    }

    /** Recent records, last used first; limit <= 0 gives all. */
    public List<ResourceLog> queryRecentLogs(String uid, int limit) {
        return query("uid = ? AND top_sign = 0", new String[]{uid}, "update_time DESC", limit);
    }

    public List<ResourceLog> queryPinnedLogs(String uid) {
        return queryTopLogs(uid, -1);
    }

    public ResourceLog findLog(String uid, String cataid, String key) {
        // The primary key allows at most one match, and the limit of 1 stops the scan there.
        List<ResourceLog> logs = query("uid = ? AND cataid = ? AND key = ?", new String[]{uid, cataid, key}, null, 1);
        return logs.isEmpty() ? null : logs.get(0);
    }

    public int countTopLogs(String uid) {
        return count("uid = ? AND top_sign > 0", uid);
    }

    public int countPinnedLogs(String uid) {
        return countTopLogs(uid);
    }

    public int countLogs(String uid, String cataid, String key) {
        return count("uid = ? AND cataid = ? AND key = ?", uid, cataid, key);
    }

    public int countAllLogs(String uid) {
        return count("uid = ?", uid);
    }

    /** Stores the order numbers and top signs of the given records of the current account. */
    public void saveOrder(List<ResourceLog> logs) {
        // The uid is the current account's, not a parameter. A record with no row matches nothing
        // and is not inserted.
        String uid = AccountManager.getInstance().getAccount().getUid();
        SQLiteDatabase db = getWritableDatabase();
        // All updates commit together: without setTransactionSuccessful, endTransaction rolls them
        // all back.
        db.beginTransaction();
        try {
            for (ResourceLog log : logs) {
                ContentValues values = new ContentValues();
                values.put("order_number", log.getOrderNumber());
                values.put("top_sign", log.getTopSign());
                db.update(TABLE, values, "uid = ? AND cataid = ? AND key = ?", new String[]{uid, log.getCataid(), log.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds or replaces the records; each one counts as used now, the first as the latest. */
    public void insertLogs(String uid, List<ResourceLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // The times are counters above the largest update_time in the whole table, across all
        // accounts. With a maximum of 100 and three records, they get 103, 102 and 101, so the
        // first sorts as latest. In an empty table IFNULL gives 0, so they get 3, 2 and 1.
        long time = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(update_time), 0) FROM " + TABLE, null) + logs.size();
        for (ResourceLog log : logs) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("cataid", log.getCataid());
            values.put("key", log.getKey());
            values.put("top_sign", log.getTopSign());
            values.put("order_number", log.getOrderNumber());
            values.put("content", log.getResourceJson());
            values.put("update_time", time--);
            values.put("synced", log.isSynced() ? 1 : 0);
            // CONFLICT_REPLACE drops the existing row with the same key and inserts the new one,
            // so every column, synced included, takes the new values.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when the record is not stored.
     */
    public int updateTopSign(String uid, String cataid, String key, int topSign) {
        ContentValues values = new ContentValues();
        values.put("top_sign", topSign);
        return getWritableDatabase().update(TABLE, values, "uid = ? AND cataid = ? AND key = ?", new String[]{uid, cataid, key});
    }

    public int deleteLogs(String uid, List<ResourceLog> logs) {
        int deleted = 0;
        for (ResourceLog log : logs) {
            // Records that are not stored add 0 to the count.
            deleted += getWritableDatabase().delete(TABLE, "uid = ? AND cataid = ? AND key = ?", new String[]{uid, log.getCataid(), log.getKey()});
        }
        return deleted;
    }

    private int count(String where, String... args) {
        // A null first argument, the uid, gives 0 without querying, because Android throws
        // IllegalArgumentException when a null is bound as a selection argument.
        if (args[0] == null) {
            return 0;
        }
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, where, args);
    }

    private List<ResourceLog> query(String where, String[] args, String orderBy, int limit) {
        List<ResourceLog> logs = new ArrayList<>();
        // A null uid gives an empty list without querying, for the same reason as in count.
        if (args[0] == null) {
            return logs;
        }
        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null, orderBy,
                limit > 0 ? String.valueOf(limit) : null)) {
            while (cursor.moveToNext()) {
                ResourceLog log = new ResourceLog();
                log.setCataid(cursor.getString(cursor.getColumnIndexOrThrow("cataid")));
                log.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                log.setTopSign(cursor.getInt(cursor.getColumnIndexOrThrow("top_sign")));
                log.setOrderNumber(cursor.getInt(cursor.getColumnIndexOrThrow("order_number")));
                log.setResourceJson(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                // synced is stored as 1 or 0, so only 1 reads back as true.
                log.setSynced(cursor.getInt(cursor.getColumnIndexOrThrow("synced")) == 1);
                logs.add(log);
            }
        }
        return logs;
    }
}
