/*
 * Robolectric tests for the screen that sorts pinned and recent records, run against a stub
 * server. setUp nulls two cached singletons by reflection, signs in an account, and caches one
 * unpinned resource "r". It then pins "a", "b" and "c", pushing each pin to the server, and starts
 * the activity. It waits until the view model lists a, b, c, r. The tests tap rows through the
 * RecyclerView, delete checked rows, move adapter items and press back, then read the local top
 * list and the server's records.
 */
package com.elnoren.mobile.study.record.ui;

import static com.elnoren.mobile.LiveDataAwait.await;
import static com.elnoren.mobile.study.record.ui.RecentRecordActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.mobile.resource.db.WindowInsetListener;
import app.resource.log.ResourceLogManager;
import app.resource.log.ResourceLogManagerTest;
import lib.mobile.app.note.NoteCacheManager;
import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonRecordSortActivityTest {
    private StubServer server;
    private RecordRoutes routes;
    private Application app;
    private CommonRecordSortActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        routes = RecordRoutes.of(server);
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Nulls the static "instance" field of WindowInsetListener so this test does not reuse the
        // object an earlier test left there.
        Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // AndroidViewModelFactory caches one factory bound to an Application; clearing sInstance
        // keeps a factory tied to an earlier test's application from being reused.
        Field factory = android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
        NoteCacheManager.getInstance().cacheResource(app, ResourceLogManagerTest.resource("100000001", "r"));
        // Each key is created, pinned locally and then added on the server with the argument 1,
        // awaited one by one so the server holds all three before the activity loads.
        for (String key : new String[]{"a", "b", "c"}) {
            ResourceLog log = NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000001", key));
            NoteCacheManager.getInstance().pinLog(app, log);
            await(ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, 1));
        }
        activity = Robolectric.buildActivity(CommonRecordSortActivity.class).setup().get();
        // Pinned records come first in pin order and the cached unpinned "r" comes last.
        waitFor(() -> keys().equals(Arrays.asList("a", "b", "c", "r")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Record keys in the view model's current order.
     */
    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (ResourceLog log : activity.viewModel.getRecords()) {
            keys.add(log.getKey());
        }
        return keys;
    }

    /**
     * Robolectric lays nothing out by itself, so the list is measured and laid out at 480 by 2000
     * first; without this no view holder exists and the lookup returns null.
     */
    private void tapRow(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void checkedPinnedRecordsAreDeletedAndTheOrderKeptOnLeaving() throws Exception {
        // Checking a pinned row enables delete. The wait then expects the server copy of "b" gone
        // and "b" moved behind "c" but still ahead of "r", with a top sign of 0.
        tapRow(2);
        assertTrue(activity.deleteButton.isEnabled());
        activity.deleteButton.performClick();
        waitFor(() -> routes.find("100000001", "b") == null && keys().equals(Arrays.asList("a", "c", "b", "r")));
        assertEquals(0, activity.viewModel.getRecords().get(2).getTopSign());

        // After moving adapter row 2 to row 1 and leaving, the saved top list must read c, a, and
        // the server's first record must be "c".
        activity.adapter.moveItem(2, 1);
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        List<String> top = new ArrayList<>();
        for (ResourceLog log : WindowInsetListener.getInstance(app).queryTopLogs("u1", -1)) {
            top.add(log.getKey());
        }
        assertEquals(Arrays.asList("c", "a"), top);
        assertEquals("c", routes.records.get(0).key);
    }

    @Test
    public void rowsMoveWithinTheirPartAndOnlyPinnedChecksDelete() {
        // Moving row 3 to row 4 crosses from the pinned part into the unpinned one, so the order
        // and the orderChanged flag stay as they were.
        activity.adapter.moveItem(3, 4);
        assertEquals(Arrays.asList("a", "b", "c", "r"), keys());
        assertFalse(activity.orderChanged);

        // Checking the unpinned "r" adds it to the sorted records but leaves delete disabled; a
        // second tap unchecks it and empties the list.
        tapRow(4);
        assertFalse(activity.deleteButton.isEnabled());
        assertEquals("r", activity.viewModel.getSortedRecords().get(0).getKey());
        tapRow(4);
        assertTrue(activity.viewModel.getSortedRecords().isEmpty());

        // With no order change, back finishes at once without waiting.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
