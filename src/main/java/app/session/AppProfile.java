/*
 * Keeps two per-install identifiers in the appProfile SharedPreferences file: an int and a
 * 32-character hex string. Each is created from a random UUID on first use and reused afterwards.
 * A lookup tries the in-memory field first, then preferences, and generates a new value only when
 * both are missing. One process-wide instance comes from getInstance.
 */
package app.session;

import android.app.Application;

import java.util.UUID;

public final class AppProfile {
    public Application application;
    public int cachedIntegerId;
    public String cachedUniqueId;

    public static final String PREFS_NAME = "appProfile";

    public static final String KEY_UNIQUE_INTEGER_ID = "SP_KEY_UNIQUE_INTEGER_ID";
    public static final String KEY_UNIQUE_ID = "uniqueId";

    public AppProfile(Application app) {
        this.application = app;
    }

    public int getIntegerId() {
        int uniqueInt = cachedIntegerId;
        // 0 marks the int as unset, both in memory and in preferences.
        if (uniqueInt == 0) {
            uniqueInt = application.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_UNIQUE_INTEGER_ID, 0);
        }
        if (uniqueInt == 0) {
            String uuid = UUID.randomUUID().toString();
            // With the dashes removed, 32 hex characters remain, and their String hashCode becomes
            // the id.
            String uniqueKey = uuid.replaceAll("\\-", "");
            uniqueInt = uniqueKey.hashCode();
            cachedIntegerId = uniqueInt;
            // commit() writes synchronously, so the id is stored before the method returns.
            application.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_UNIQUE_INTEGER_ID, uniqueInt).commit();
        }
        return uniqueInt;
    }

    public String getUniqueId() {
        String uniqueId = cachedUniqueId;
        if (uniqueId == null) {
            uniqueId = application.getSharedPreferences(PREFS_NAME, 0).getString(KEY_UNIQUE_ID, null);
        }
        // A stored id shorter than 8 characters after trimming, such as "abc", is replaced with a
        // new one.
        if (uniqueId == null || uniqueId.trim().length() < 8) {
            String uuid = UUID.randomUUID().toString();
            String uniqueKey = uuid.replaceAll("\\-", "");
            uniqueId = uniqueKey;
            cachedUniqueId = uniqueId;
            application.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_UNIQUE_ID, uniqueKey).commit();
        }
        return uniqueId;
    }

    public static volatile AppProfile instance;

    /**
     * Double-checked locking on the volatile field; the Application argument only matters on the
     * first call.
     */
    public static AppProfile getInstance(Application app) {
        if(instance == null) {
            synchronized (AppProfile.class) {
                if(instance == null) {
                    instance = new AppProfile(app);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static AppProfile peekInstance() {
        return instance;
    }
}
