/*
 * The people of the user's units, and the uid lists kept beside them: the uids of a unit, of all
 * units, and of departments that were removed.
 */
package app.contacts.sync.cache;

import com.elnoren.mobile.group.UserProfile;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

public class PersonCache {
    private static PersonCache instance;
    private final ContactsDb db;

    public static synchronized PersonCache getInstance(Context context) {
        // The cached instance is replaced when ContactsDb.get returns a different helper, so
        // writes reach the current application's database.
        if (instance == null || instance.db != ContactsDb.get(context)) {
            instance = new PersonCache(ContactsDb.get(context));
        }
        return instance;
    }

    private PersonCache(ContactsDb db) {
        this.db = db;
    }

    /** Stores each person of unit fid once: a person already stored there is replaced. */
    public boolean savePersons(List<ContactPersonInfo> persons, String fid) {
        // savePerson fetches the writable database again, and the helper returns this same open
        // database, so each delete and insert joins this transaction and all of them roll back if
        // one throws.
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        try {
            for (ContactPersonInfo person : persons) {
                savePerson(person, fid);
            }
            w.setTransactionSuccessful();
            // Returns true once the loop completes; the per-person results of savePerson are not
            // folded into it.
            return true;
        } finally {
            w.endTransaction();
        }
    }

    public boolean savePerson(ContactPersonInfo person, String fid) {
        SQLiteDatabase w = db.getWritableDatabase();
        // Deleting first keeps one row per (uid, fid) pair; the same uid under another fid is a
        // separate person row.
        w.delete("person", "uid = ? AND fid = ?", new String[]{person.getUid(), fid});
        ContentValues values = new ContentValues();
        values.put("uid", person.getUid());
        values.put("fid", fid);
        values.put("puid", person.getPuid());
        values.put("name", person.getName());
        values.put("pic", person.getPic());
        // insert returns -1 on failure, so false means the old row is already gone and no new one
        // was written.
        return w.insert("person", null, values) != -1;
    }

    public boolean containsPerson(String uid, String fid) {
        // queryNumEntries counts matching rows; any count above zero is true.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "person", "uid = ? AND fid = ?", new String[]{uid, fid}) > 0;
    }

    /**
     * The int fid is sent as its decimal text, so it matches rows saved with text fids such as
     * "12".
     */
    public boolean deletePerson(String uid, int fid) {
        return db.getWritableDatabase().delete("person", "uid = ? AND fid = ?", new String[]{uid, String.valueOf(fid)}) > 0;
    }

    public void cacheUnitUids(String uids) {
        putUids("unit", uids);
    }

    public void cacheAllUnitUids(String uids) {
        putUids("allUnits", uids);
    }

    public void cacheRemovedDeptUids(String uids) {
        putUids("removedDepts", uids);
    }

    /**
     * name is the primary key of uid_cache, so CONFLICT_REPLACE keeps one entry per list name:
     * caching "unit" twice keeps only the second uids string.
     */
    private void putUids(String name, String uids) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("uids", uids);
        db.getWritableDatabase().insertWithOnConflict("uid_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps a viewed user's profile as a person of the unit it names. */
    public void save(UserProfile profile) {
        // savePerson stores only uid, puid, name and pic of this object; phone, email and dept
        // reach no column.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(profile.getUid());
        person.setPuid(profile.getPuid());
        person.setName(profile.getName());
        person.setPic(profile.getPic());
        person.setPhone(profile.getPhone());
        person.setEmail(profile.getEmail());
        person.setDept(profile.getDept());
        // The person goes under the profile's own fid, replacing any row with the same uid in that
        // unit.
        savePerson(person, profile.getFid());
    }
}
