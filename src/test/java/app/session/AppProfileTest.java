/*
 * Checks AppProfile's two ids. The unique id is 32 characters, the integer id is nonzero, and the
 * unique id is written to AppProfile's SharedPreferences file. A new AppProfile on the same
 * Application reads both ids back unchanged. A stored unique id shorter than eight characters is
 * replaced by a new 32-character one, which is stored in its place.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProfileTest {

    @Test
    public void idsAreMadeOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        // each test has its own Application; an instance left by an earlier test holds another's
        AppProfile.instance = null;
        AppProfile profile = AppProfile.getInstance(app);
        String uniqueId = profile.getUniqueId();
        int integerId = profile.getIntegerId();
        // The unique id is 32 characters long, and the integer id is checked only to be nonzero.
        assertEquals(32, uniqueId.length());
        assertNotEquals(0, integerId);
        SharedPreferences sp = app.getSharedPreferences(AppProfile.PREFS_NAME, 0);
        assertEquals(uniqueId, sp.getString(AppProfile.KEY_UNIQUE_ID, null));
        // A fresh instance, as after a restart, reads the stored ids back.
        AppProfile restarted = new AppProfile(app);
        assertEquals(uniqueId, restarted.getUniqueId());
        assertEquals(integerId, restarted.getIntegerId());
    }

    @Test
    public void storedIdShorterThanEightIsReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppProfile.PREFS_NAME, 0).edit()
                .putString(AppProfile.KEY_UNIQUE_ID, " abc ").commit();
        String id = new AppProfile(app).getUniqueId();
        assertEquals(32, id.length());
        assertEquals(id, app.getSharedPreferences(AppProfile.PREFS_NAME, 0)
                .getString(AppProfile.KEY_UNIQUE_ID, null));
    }
}
