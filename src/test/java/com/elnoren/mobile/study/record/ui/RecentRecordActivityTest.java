/*
 * Tests for the recent-records screen and its RecordListAdapter, plus the waitFor helper that the
 * sort screen's tests import. setUp nulls WindowInsetListener's cached instance and signs in an
 * account. It then pins "a", "b" and "c" both locally and on the stub server; unlike the sort
 * tests it caches no unpinned resource. The tests unpin, delete and reorder through the fragment's
 * action listener and adapter. They also check where an unpinned row lands and that the sort
 * button opens CommonRecordSortActivity with the same records.
 */
package com.elnoren.mobile.study.record.ui;

import static com.elnoren.mobile.LiveDataAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.UnitHomeTest;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.client.mobile.study.record.ui.RecordListAdapter;
import app.core.mobile.resource.db.WindowInsetListener;
import app.resource.log.ResourceLogManager;
import app.resource.log.ResourceLogManagerTest;
import lib.mobile.app.note.NoteCacheManager;
import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecentRecordActivityTest {
    private StubServer server;
    private RecordRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        routes = RecordRoutes.of(server);
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
        for (String key : new String[]{"a", "b", "c"}) {
            ResourceLog log = NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000001", key));
            NoteCacheManager.getInstance().pinLog(app, log);
            await(ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, 1));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds. Each turn runs the tasks queued on the main looper, so callbacks
     * delivered there can fire, then sleeps 5 ms to let background work move on. The condition is
     * read once more after the loop, and the assert fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads every row, divider rows included, whose key is the divider's name.
     */
    private static List<String> keys(RecordListAdapter adapter) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            keys.add(adapter.getItem(i).getKey());
        }
        return keys;
    }

    /**
     * Clicks OK on the most recently shown dialog; a dialog must already be showing.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void pinnedRecordsUnpinDeleteAndReorder() throws Exception {
        RecentRecordActivity activity = Robolectric.buildActivity(RecentRecordActivity.class).setup().get();
        RecordListAdapter adapter = activity.recordFragment.adapter;
        // Four rows: the pinned-part divider, then a, b and c in pin order.
        waitFor(() -> adapter.getItemCount() == 4);
        assertEquals(Arrays.asList("DIVIDER_TOP_SIGN_RECORD", "a", "b", "c"), keys(adapter));

        // unpin "a": locally it becomes recent, the server forgets it
        adapter.getItem(1);
        // Unpinning goes through the same listener the row's button uses and needs the dialog
        // confirmed before anything changes.
        activity.recordFragment.recordActionListener.onTopClick(adapter.getItem(1), 0);
        confirm();
        waitFor(() -> routes.find("100000001", "a") == null);
        // Loading with true now lists only b and c, and the adapter has moved "a" below "c".
        assertEquals(Arrays.asList("b", "c"), keysOf(await(ResourceLogManager.getInstance().loadLogs(app, true))));
        assertEquals(Arrays.asList("DIVIDER_TOP_SIGN_RECORD", "b", "c", "a"), keys(adapter));

        // delete the now recent "a" from the store
        activity.recordFragment.recordActionListener.onDeleteClick(adapter.getItem(3));
        confirm();
        // The row count falls from four to three, and loading with false then finds nothing left
        // locally.
        waitFor(() -> adapter.getItemCount() == 3);
        assertTrue(await(ResourceLogManager.getInstance().loadLogs(app, false)).isEmpty());

        // drag "c" above "b", then leave: the order is saved and sent
        assertTrue(adapter.moveItem(2, 1));
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        // The saved top order is polled until it reads c, b; the server's first record must then
        // be "c".
        waitFor(() -> keysOf(WindowInsetListener.getInstance(app).queryTopLogs("u1", -1)).equals(Arrays.asList("c", "b")));
        assertEquals("c", routes.records.get(0).key);
    }

    @Test
    public void rowsMoveOnlyWithinTheirPart() throws Exception {
        RecentRecordActivity activity = Robolectric.buildActivity(RecentRecordActivity.class).setup().get();
        RecordListAdapter adapter = activity.recordFragment.adapter;
        waitFor(() -> adapter.getItemCount() == 4);
        // Row 0 is the divider, so a move onto it is refused.
        assertTrue(!adapter.moveItem(1, 0));
        adapter.unpinRecord(adapter.getItem(1));
        // After "a" is unpinned, row 3 holds it and row 2 holds a pinned record, so this
        // cross-part move is refused too.
        assertTrue(!adapter.moveItem(3, 2));
        // No move was accepted, so back finishes at once.
        assertTrue(!activity.recordFragment.isOrderChanged());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(routes.find("100000001", "x"));
    }

    @Test
    public void anUnpinnedRecordGoesRightUnderTheRecentDivider() {
        // The rows are wrapped in an ArrayList because the fixed-size list from Arrays.asList
        // throws on add or remove.
        RecordListAdapter adapter = new RecordListAdapter(app);
        ResourceLog a = row("a", 1);
        adapter.setData(new ArrayList<>(Arrays.asList(row(RecordListAdapter.DIVIDER_TOP, 0), a, row("b", 1),
                row(RecordListAdapter.DIVIDER_NO_TOP, 0), row("r", 0))));
        adapter.unpinRecord(a);
        // Unpinning "a" puts it right under the recent divider and ahead of "r", with "b" left
        // alone in the pinned part.
        assertEquals(Arrays.asList(RecordListAdapter.DIVIDER_TOP, "b", RecordListAdapter.DIVIDER_NO_TOP, "a", "r"), keys(adapter));
    }

    /**
     * A bare row whose cataid and key are both the given key.
     */
    private static ResourceLog row(String key, int topSign) {
        ResourceLog log = new ResourceLog();
        log.setCataid(key);
        log.setKey(key);
        log.setTopSign(topSign);
        return log;
    }

    @Test
    public void bottomBarOpensTheSortScreenOfTheRecords() throws Exception {
        // The sort button must start CommonRecordSortActivity. That activity is then built from
        // the captured intent after freshViewModels runs, and it lists only a, b and c because no
        // unpinned resource was cached here.
        RecentRecordActivity activity = Robolectric.buildActivity(RecentRecordActivity.class).setup().get();
        activity.findViewById(R.id.btn_sort).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonRecordSortActivity.class.getName(), intent.getComponent().getClassName());
        UnitHomeTest.freshViewModels();
        CommonRecordSortActivity sort = Robolectric.buildActivity(CommonRecordSortActivity.class, intent).setup().get();
        waitFor(() -> keysOf(sort.viewModel.getRecords()).equals(Arrays.asList("a", "b", "c")));
    }

    private static List<String> keysOf(List<ResourceLog> logs) {
        List<String> keys = new ArrayList<>();
        for (ResourceLog log : logs) {
            keys.add(log.getKey());
        }
        return keys;
    }
}
