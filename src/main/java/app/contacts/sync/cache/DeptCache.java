/*
 * The departments of the user's units and team (the team's have fid -1).
 */
package app.contacts.sync.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;
import java.util.List;

public class DeptCache {
    /**
     * Team departments are stored under this fid, beside the departments of units.
     */
    public static final String TEAM_FID = "-1";
    private static DeptCache instance;
    private final ContactsDb db;

    public static synchronized DeptCache getInstance(Context context) {
        // Rebuilt when ContactsDb.get hands back a different helper, which happens when the
        // application context differs, so writes go to the current database.
        if (instance == null || instance.db != ContactsDb.get(context)) {
            instance = new DeptCache(ContactsDb.get(context));
        }
        return instance;
    }

    private DeptCache(ContactsDb db) {
        this.db = db;
    }

    /** Stores each department once: a department already stored is replaced. */
    public void saveAll(List<ContactsDepartmentInfo> depts) {
        // One transaction for the whole list: if any statement throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every change back.
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        try {
            for (ContactsDepartmentInfo dept : depts) {
                // Delete then insert, keyed on id and fid together; the same id under another fid
                // is a separate row. The replaced row gets a new rowid and so moves to the end of
                // queryByFid's order.
                w.delete("dept", "id = ? AND fid = ?", new String[]{dept.getId(), dept.getFid()});
                ContentValues values = new ContentValues();
                values.put("id", dept.getId());
                values.put("fid", dept.getFid());
                values.put("pid", dept.getPid());
                values.put("name", dept.getName());
                values.put("unit", dept.getUnit());
                w.insert("dept", null, values);
            }
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
    }

    public void deleteByFid(String fid) {
        db.getWritableDatabase().delete("dept", "fid = ?", new String[]{fid});
    }

    public void clearTeamDepts() {
        deleteByFid(TEAM_FID);
    }

    public List<ContactsDepartmentInfo> queryTeamDepts(boolean withUnit) {
        return queryByFid(TEAM_FID);
    }

    public List<ContactsDepartmentInfo> queryByFid(String fid) {
        List<ContactsDepartmentInfo> depts = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().query("dept", new String[]{"id", "fid", "pid", "name", "unit"},
                "fid = ?", new String[]{fid}, null, null, "rowid")) {
            while (c.moveToNext()) {
                ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
                dept.setId(c.getString(0));
                dept.setFid(c.getString(1));
                dept.setPid(c.getString(2));
                dept.setName(c.getString(3));
                dept.setUnit(c.getString(4));
                depts.add(dept);
            }
        }
        return depts;
    }
}
