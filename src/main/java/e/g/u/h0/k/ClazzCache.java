/*
 * The classes the user has opened, kept on the device by class id.
 */
package e.g.u.h0.k;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;

import e.g.r.j.JsonUtils;

/**
 * Each Clazz is stored as JSON under its own id in one private preferences file, so saving a Clazz
 * whose id is already stored replaces the earlier entry.
 */
public class ClazzCache {
    public static final String FILE_NAME = "clazz_cache";

    private final SharedPreferences prefs;

    private ClazzCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new object, but all of them read and write the same preferences file.
     */
    public static ClazzCache getInstance(Context context) {
        return new ClazzCache(context);
    }

    /**
     * The value is read synchronously, so the LiveData already holds it when returned; later saves
     * do not update it.
     */
    public LiveData<Clazz> loadClazz(String classId) {
        MutableLiveData<Clazz> data = new MutableLiveData<>();
        data.setValue(JsonUtils.fromJson(prefs.getString(classId, null), Clazz.class));
        return data;
    }

    public void saveClazz(Clazz clazz) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a following loadClazz sees the new entry.
        prefs.edit().putString(clazz.id, JsonUtils.toJson(clazz)).apply();
    }
}
