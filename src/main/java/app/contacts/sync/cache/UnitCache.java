/*
 * The units that the user belongs to.
 */
package app.contacts.sync.cache;

import android.content.ContentValues;
import android.content.Context;

import com.elnoren.study.contacts.MultipleUnitsInfo;

import java.util.List;

public class UnitCache {
    private static UnitCache instance;
    private final ContactsDb db;

    public static synchronized UnitCache getInstance(Context context) {
        // The instance is rebuilt whenever ContactsDb.get(context) returns a different object than
        // the one it holds, so writes always go to the database that ContactsDb currently hands
        // out.
        if (instance == null || instance.db != ContactsDb.get(context)) {
            instance = new UnitCache(ContactsDb.get(context));
        }
        return instance;
    }

    private UnitCache(ContactsDb db) {
        this.db = db;
    }

    public void clear() {
        // A null where clause matches every row, so this empties the whole unit table.
        db.getWritableDatabase().delete("unit", null, null);
    }

    /**
     * Only adds rows, one insert per unit with no transaction; replacing the stored list needs
     * clear first.
     */
    public void saveAll(List<MultipleUnitsInfo> units) {
        for (MultipleUnitsInfo unit : units) {
            ContentValues values = new ContentValues();
            values.put("fid", unit.getFid());
            values.put("name", unit.getName());
            db.getWritableDatabase().insert("unit", null, values);
        }
    }
}
