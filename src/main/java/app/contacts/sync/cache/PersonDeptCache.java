/*
 * Who belongs to which department of which unit.
 */
package app.contacts.sync.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.study.contacts.PersonsDeptsInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonDeptCache {
    private static PersonDeptCache instance;
    private final ContactsDb db;

    public static synchronized PersonDeptCache getInstance(Context context) {
        if (instance == null || instance.db != ContactsDb.get(context)) {
            // The cached instance is replaced when ContactsDb.get returns a different helper, so
            // reads and writes use the current database.
            instance = new PersonDeptCache(ContactsDb.get(context));
        }
        return instance;
    }

    private PersonDeptCache(ContactsDb db) {
        this.db = db;
    }

    public boolean saveAll(List<PersonsDeptsInfo> relations) {
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        // save fetches the writable database again and gets this same open database, so every
        // relation joins the transaction and all roll back if one throws.
        try {
            for (PersonsDeptsInfo relation : relations) {
                save(relation);
            }
            w.setTransactionSuccessful();
            // true once the loop completes; the results of the individual saves are not looked at.
            return true;
        } finally {
            w.endTransaction();
        }
    }

    /** Stores the relation once: the same person, department and unit replace what was there. */
    public boolean save(PersonsDeptsInfo relation) {
        SQLiteDatabase w = db.getWritableDatabase();
        // A relation is identified by uid, deptid and fid together, so one person may sit in
        // several departments of a unit and in several units; only the exact triple is replaced.
        w.delete("person_dept", "uid = ? AND deptid = ? AND fid = ?", new String[]{relation.getUid(),
                String.valueOf(relation.getDeptid()), String.valueOf(relation.getFid())});
        return w.insert("person_dept", null, values(relation)) != -1;
    }

    /** Moves the person uid of unit fid to the relation's department. */
    public boolean update(PersonsDeptsInfo relation) {
        // Unlike save, rows match on uid and fid only: every row of that person in that unit takes
        // the relation's deptid, root_deptid and ppath. When the person has no row in the unit
        // nothing is inserted and false is returned.
        return db.getWritableDatabase().update("person_dept", values(relation), "uid = ? AND fid = ?",
                new String[]{relation.getUid(), String.valueOf(relation.getFid())}) > 0;
    }

    /**
     * Shared by save and update so both write the same five columns.
     */
    private static ContentValues values(PersonsDeptsInfo relation) {
        ContentValues values = new ContentValues();
        values.put("uid", relation.getUid());
        values.put("fid", relation.getFid());
        values.put("deptid", relation.getDeptid());
        values.put("root_deptid", relation.getRootDeptid());
        values.put("ppath", relation.getPpath());
        return values;
    }

    public boolean hasRelation(String uid, int deptid, int fid) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "person_dept", "uid = ? AND deptid = ? AND fid = ?",
                new String[]{uid, String.valueOf(deptid), String.valueOf(fid)}) > 0;
    }

    public void deleteByFid(int fid) {
        // Removes every relation of the unit, whatever the person or department.
        db.getWritableDatabase().delete("person_dept", "fid = ?", new String[]{String.valueOf(fid)});
    }

    /** The relations of unit fid; a non-empty uid keeps only that person's. */
    public List<PersonsDeptsInfo> queryRelations(String uid, String fid) {
        // TextUtils.isEmpty treats null and "" alike, so both return the whole unit.
        if (TextUtils.isEmpty(uid)) {
            return query("fid = ?", fid);
        }
        return query("uid = ? AND fid = ?", uid, fid);
    }

    public List<PersonsDeptsInfo> queryByUid(String uid, int fid) {
        return query("uid = ? AND fid = ?", uid, String.valueOf(fid));
    }

    public List<PersonsDeptsInfo> queryByDeptId(String deptid) {
        // Not limited to a unit: the same deptid in two units returns the relations of both.
        return query("deptid = ?", deptid);
    }

    /** How many people each department of unit fid has. */
    public Map<String, Integer> countByDept(String fid) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // COUNT(DISTINCT uid) counts a person once per department: rows (u1,5), (u2,5), (u1,7)
        // give {"5"=2, "7"=1}. Departments with no rows are absent rather than 0.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT deptid, COUNT(DISTINCT uid) FROM person_dept WHERE fid = ? GROUP BY deptid", new String[]{fid})) {
            while (c.moveToNext()) {
                // LinkedHashMap keeps the order the cursor returns; deptid is read as text, so
                // keys look like "5".
                counts.put(c.getString(0), c.getInt(1));
            }
        }
        return counts;
    }

    private List<PersonsDeptsInfo> query(String where, String... args) {
        List<PersonsDeptsInfo> relations = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().query("person_dept", new String[]{"uid", "fid", "deptid", "root_deptid", "ppath"},
                where, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                PersonsDeptsInfo relation = new PersonsDeptsInfo();
                relation.setUid(c.getString(0));
                relation.setFid(c.getInt(1));
                relation.setDeptid(c.getInt(2));
                relation.setRootDeptid(c.getInt(3));
                relation.setPpath(c.getString(4));
                relations.add(relation);
            }
        }
        return relations;
    }
}
