/*
 * Tests ContactSyncManager.syncAll against a StubServer loaded with unit 100, its two departments,
 * a team under "-1" and two people, logged in as account 7. After a sync it counts the rows in the
 * ContactsDb tables and reads the success flag in SharedPrefs, whose key is built from account and
 * unit. A second sync after a later joiner must add that person without duplicating the others. It
 * also checks that the key prefix follows the logged-in account and that an unreachable server
 * reports failure.
 */
package app.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.contacts.sync.cache.ContactsDb;
import app.study.prefs.SharedPrefs;
import base.callback.LoadCallback;
import server.ContactsRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncManagerTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The property must point at the stub before the manager sends anything, so every request
        // reaches it.
        System.setProperty("app.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // An account must be set before the manager is first built, since its keys carry the
        // account's puid, "7_" here.
        login("7");
        ContactsRoutes routes = ContactsRoutes.of(server);
        routes.addUnit("100", "Unit A");
        routes.addDept("100", "11", "Teaching");
        routes.addDept("100", "12", "Office");
        routes.addDept("-1", "t1", "My team");
        routes.addPerson("100", "u1", "Li", 11);
        routes.addPerson("100", "u2", "Wang", 12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String puid) {
        Account account = new Account();
        account.setPuid(puid);
        account.setUid(puid);
        AccountManager.getInstance().setAccount(account);
    }

    /**
     * Waits up to 300 rounds of 20 ms, about 6 seconds, idling the main looper each time; a null
     * result is stored as "failed" so the wait still ends, and a timeout returns null, which
     * assertNotNull catches.
     */
    private Object syncAll() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        ContactSyncManager.getInstance(app).syncAll(new LoadCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                done.set(result == null ? "failed" : result);
            }
        });
        for (int i = 0; i < 300 && done.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.get();
    }

    /**
     * Counts matching rows with queryNumEntries on the readable database, where the where clause's
     * placeholders take args in order.
     */
    private long count(String table, String where, String... args) {
        SQLiteDatabase db = ContactsDb.get(app).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table, where, args);
    }

    @Test
    public void directoryIsCachedAndASecondSyncUpdatesIt() throws Exception {
        assertNotNull(syncAll());
        assertEquals(1, count("unit", "fid = ?", "100"));
        assertEquals(2, count("dept", "fid = ?", "100"));
        assertEquals(1, count("dept", "fid = ?", "-1"));
        assertEquals(2, count("person", "fid = ?", "100"));
        assertEquals(2, count("person_dept", "fid = ?", "100"));
        // The index row for department 11 is expected to count one person, Li, so num is 1.
        assertEquals(1, count("dept_index", "fid = ? AND deptid = ? AND num = 1", "100", "11"));
        // The flag key joins the account prefix, the unit id and a fixed suffix: "7_" + "100" +
        // "_getAllContactSuccess".
        assertEquals(1, SharedPrefs.getInt(app, "7_100_getAllContactSuccess", 0));

        ContactsRoutes.of(server).joinLater("100", "u3", "Zhao", 11);
        assertNotNull(syncAll());
        assertEquals(2, count("dept", "fid = ?", "100"));
        assertEquals(3, count("person", "fid = ?", "100"));
        // u1 is still one row after the second sync, so it updates people instead of adding them
        // again.
        assertEquals(1, count("person", "uid = ?", "u1"));
        assertEquals(3, count("person_dept", "fid = ?", "100"));
        // Zhao joined department 11, so its index count is expected to go from 1 to 2.
        assertEquals(1, count("dept_index", "fid = ? AND deptid = ? AND num = 2", "100", "11"));
    }

    @Test
    public void keysFollowTheAccountAfterASwitch() {
        ContactSyncManager first = ContactSyncManager.getInstance(app);
        assertEquals("7_", first.keyPrefix);
        login("8");
        ContactSyncManager second = ContactSyncManager.getInstance(app);
        // A changed account gives a new instance instead of reusing the old one.
        assertNotSame(first, second);
        assertEquals("8_", second.keyPrefix);
    }

    @Test
    public void failedUnitListReportsFailure() throws Exception {
        // With the stub stopped, the unit list request fails and the callback gets null, stored as
        // "failed".
        server.stop();
        assertEquals("failed", syncAll());
    }
}
