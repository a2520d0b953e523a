/*
 * Exercises the ResourceLogManager singleton against local storage and a StubServer, with account
 * u1/p1 signed in. Each test starts a fresh server and points the app at it through a system
 * property. It also clears WindowInsetListener's static instance by reflection, and tearDown stops
 * the server. Records come from the resource and log helpers, which use catalogue 100000001 unless
 * given another. The keys helper flattens a result list so that order can be compared. Every
 * LiveData result is read by blocking on it with await or awaitResult.
 */
package app.resource.log;

import static com.elnoren.mobile.LiveDataAwait.await;
import static com.elnoren.mobile.LiveDataAwait.awaitResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.mobile.resource.db.WindowInsetListener;
import lib.mobile.app.note.NoteCacheManager;
import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceLogManagerTest {
    private StubServer server;
    private Application app;
    /**
     * getInstance is read once per test object, and setUp does not reset the manager itself; only
     * the server, the account and WindowInsetListener are set up again.
     */
    private final ResourceLogManager manager = ResourceLogManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before any request so that calls made in the test reach this run's server url.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Clears the private static field by reflection so no object left by an earlier test
        // carries over; a static field is set with null as its target.
        Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        // Records belong to the signed-in account, which invalidAndDuplicateRecordsAreNotShown
        // relies on when it switches to u2.
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static Resource resource(String cataid, String key) {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setKey(key);
        // The content is a JSON object naming the key, so key b gives {"name":"b"}, and the key
        // can be read back out of the stored content.
        resource.setContent("{\"name\":\"" + key + "\"}");
        return resource;
    }

    private ResourceLog log(String key) {
        return NoteCacheManager.createLog(app, resource("100000001", key));
    }

    private static List<String> keys(List<ResourceLog> logs) {
        List<String> keys = new ArrayList<>();
        for (ResourceLog log : logs) {
            keys.add(log.getKey());
        }
        return keys;
    }

    @Test
    public void storeKeepsRecentAndCommonRecordsInOrder() {
        NoteCacheManager cache = NoteCacheManager.getInstance();
        cache.cacheResource(app, resource("100000001", "a"));
        cache.cacheResource(app, resource("100000001", "b"));
        cache.cacheResource(app, resource("100000001", "c"));
        // Cached resources come back newest first: cached a, b, c, they load as c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), keys(await(manager.loadLogs(app, false))));

        // "add to common" pins a record once; the common records come first
        assertEquals(Integer.valueOf(1), await(manager.pinLog(app, log("a"))));
        // A second pin of the same record returns 0 where the first returned 1, so the record is
        // pinned only once.
        assertEquals(Integer.valueOf(0), await(manager.pinLog(app, log("a"))));
        assertEquals(Integer.valueOf(1), await(manager.pinLog(app, log("b"))));
        List<ResourceLog> all = await(manager.loadTopAndRecentLogs(app, -1, -1));
        assertEquals(Arrays.asList("a", "b", "c"), keys(all));
        // The regex keeps the one word character between quotes, turning {"name":"b"} into b, so
        // the second row carries b's own content and not only its key.
        assertEquals("b", all.get(1).getResource().getContent().replaceAll(".*\"(\\w)\".*", "$1"));

        // reordering the common records, then a record stuck to the top (sign 2) goes first
        assertTrue(await(manager.saveLogOrder(app, Arrays.asList(all.get(1), all.get(0), all.get(2)))));
        assertEquals(Arrays.asList("b", "a", "c"), keys(await(manager.loadTopAndRecentLogs(app, -1, -1))));
        // Flag 2 on a puts it ahead of b in loadTopLogs, though the saved order had b first.
        assertTrue(await(manager.setLogFlag(app, log("a"), 2)));
        assertEquals(Arrays.asList("a", "b"), keys(await(manager.loadTopLogs(app))));

        // unpinning makes it recent again; a record that is not stored cannot be changed
        assertTrue(await(manager.setTopState(app, log("a"), 0)));
        // After a's top state is set to 0, loadLogs with true returns only b.
        assertEquals(Arrays.asList("b"), keys(await(manager.loadLogs(app, true))));
        // x was never stored, so setting its flag returns false rather than creating it.
        assertFalse(await(manager.setLogFlag(app, log("x"), 1)));
        assertTrue(await(manager.checkLogExists(app, log("c"))));
        assertFalse(await(manager.checkLogExists(app, log("x"))));
    }

    @Test
    public void invalidAndDuplicateRecordsAreNotShown() {
        ResourceLog broken = log("broken");
        // The replaced resource JSON has no content field; this record is dropped from loadLogs,
        // as is the one in catalogue 100000017, leaving only ok.
        broken.setResourceJson("{\"cataid\":\"100000001\",\"key\":\"broken\"}");
        ResourceLog hidden = NoteCacheManager.createLog(app, resource("100000017", "hidden"));
        await(manager.saveLogs(app, Arrays.asList(log("ok"), broken, hidden)));
        assertEquals(Arrays.asList("ok"), keys(await(manager.loadLogs(app, false))));

        // another account sees none of them
        Account other = new Account();
        other.setUid("u2");
        other.setPuid("p2");
        AccountManager.getInstance().setAccount(other);
        // Switching to u2 yields an empty list, and hasLogs returns false.
        assertTrue(await(manager.loadLogs(app, false)).isEmpty());
        assertFalse(await(manager.hasLogs(app)));
    }

    @Test
    public void recordsSyncWithTheServer() {
        // RecordRoutes exposes the records the server holds, so each remote call can be checked on
        // the server side.
        RecordRoutes routes = RecordRoutes.of(server);
        // addOrDeleteRemoteLog with 1 adds the record on the server with top 1 and its content;
        // the same call with 0 at the end deletes it.
        assertTrue(awaitResult(manager.addOrDeleteRemoteLog(log("a"), 1)).isSuccess());
        assertTrue(awaitResult(manager.addOrDeleteRemoteLog(log("b"), 1)).isSuccess());
        assertEquals(1, routes.find("100000001", "a").top);
        assertEquals("{\"name\":\"a\"}", routes.find("100000001", "a").content);

        // Adding b again with top 2 updates its top to 2 on the server.
        assertTrue(awaitResult(manager.addRemoteLogWithTop(log("b"), 2)).isSuccess());
        assertEquals(2, routes.find("100000001", "b").top);

        // Submitting the order b, a makes b the first record the server holds.
        assertTrue(awaitResult(manager.submitLogOrderLiveData(Arrays.asList(log("b"), log("a")))).data);
        assertEquals("b", routes.records.get(0).key);

        // Deleting one record reports a result of 1, and find then returns null for it.
        assertEquals(1, awaitResult(manager.deleteRemoteLogsLiveData(Arrays.asList(log("b")))).data.getResult());
        assertNull(routes.find("100000001", "b"));
        assertTrue(awaitResult(manager.addOrDeleteRemoteLog(log("a"), 0)).isSuccess());
        assertTrue(routes.records.isEmpty());
    }
}
