/*
 * How many people each department of a unit has, for the contacts screens.
 */
package app.contacts.sync.index;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import app.contacts.sync.cache.ContactsDb;

public class DeptIndex {
    private static DeptIndex instance;
    private final ContactsDb db;

    public static synchronized DeptIndex getInstance(Context context) {
        if (instance == null || instance.db != ContactsDb.get(context)) {
            instance = new DeptIndex(ContactsDb.get(context));
        }
        return instance;
    }

    private DeptIndex(ContactsDb db) {
        this.db = db;
    }

    /** Stores the head counts of unit fid; with replace, the unit's old counts go first. */
    public void update(String fid, Map<String, Integer> nums, boolean replace) {
        SQLiteDatabase w = db.getWritableDatabase();
        if (replace) {
            w.delete("dept_index", "fid = ?", new String[]{fid});
        }
        for (Map.Entry<String, Integer> num : nums.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("fid", fid);
            values.put("deptid", num.getKey());
            values.put("num", num.getValue());
            w.insert("dept_index", null, values);
        }
    }
}
