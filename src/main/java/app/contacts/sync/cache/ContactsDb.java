/*
 * The local contact directory: departments, people, units, who belongs to which department,
 * department head counts and cached uid lists, in one SQLite database.
 */
package app.contacts.sync.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDb extends SQLiteOpenHelper {
    private static ContactsDb instance;
    private final Context app;

    /** The database of the running application. */
    public static synchronized ContactsDb get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new ContactsDb(app);
        }
        return instance;
    }

    private ContactsDb(Context app) {
        super(app, "contacts.db", null, 1);
        this.app = app;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dept (id TEXT, fid TEXT, pid TEXT, name TEXT, unit TEXT)");
        db.execSQL("CREATE TABLE person (uid TEXT, fid TEXT, puid TEXT, name TEXT, pic TEXT)");
        db.execSQL("CREATE TABLE unit (fid TEXT, name TEXT)");
        db.execSQL("CREATE TABLE person_dept (uid TEXT, fid INTEGER, deptid INTEGER, root_deptid INTEGER, ppath TEXT)");
        db.execSQL("CREATE TABLE dept_index (fid TEXT, deptid TEXT, num INTEGER)");
        db.execSQL("CREATE TABLE uid_cache (name TEXT PRIMARY KEY, uids TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
