/*
 * Tests for MainPageRecordViewModel. It merges pinned and recently cached resource logs into one
 * display list with marker rows, and pages recommended logs from a stub server. setUp resets a
 * static instance by reflection, signs in account u1/p1 and builds a fresh view model for each
 * test. The store helper writes recents and pins through NoteCacheManager before loadLogs is
 * called. await blocks until the returned LiveData holds a value.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import static com.elnoren.mobile.LiveDataAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.mobile.resource.db.WindowInsetListener;
import app.home.record.RecordLogs;
import app.home.state.IntHolder;
import app.resource.log.ResourceLogManagerTest;
import lib.mobile.app.note.NoteCacheManager;
import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageRecordViewModelTest {
    private StubServer server;
    private Application app;
    private MainPageRecordViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // Reset to null so each test starts without state left by an earlier one.
        Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
        viewModel = new MainPageRecordViewModel(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Caches the recents in reverse so that r0 is stored last; the lists below show r0 first among
     * the recents. The pins are written after the recents.
     */
    private void store(int pinned, int recent) {
        for (int i = recent - 1; i >= 0; i--) {
            NoteCacheManager.getInstance().cacheResource(app, ResourceLogManagerTest.resource("100000001", "r" + i));
        }
        for (int i = 0; i < pinned; i++) {
            NoteCacheManager.getInstance().pinLog(app,
                    NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000001", "p" + i)));
        }
    }

    @Test
    public void recentRecordsPastTenCollapseBehindAnExpansionRow() {
        store(2, 12);
        viewModel.loadLogs();
        List<ResourceLog> shown = await(viewModel.getLogs());
        // 15 = 2 pinned + edit row + recent divider + the first 10 recents + expansion row.
        assertEquals(15, shown.size());
        assertEquals("p0", shown.get(0).getKey());
        assertTrue(RecordLogs.isEditButton(shown.get(2).getCataid()));
        assertTrue(RecordLogs.isRecentDivider(shown.get(3).getCataid()));
        assertEquals("r0", shown.get(4).getKey());
        // Only r0 through r9, at indexes 4 to 13, are shown before the expansion row.
        assertEquals("r9", shown.get(13).getKey());
        assertTrue(RecordLogs.isExpansionButton(shown.get(14).getCataid()));
        // Value 0 marks the collapsed state.
        assertEquals(0, ((IntHolder) shown.get(14).getParams()).value);

        viewModel.toggleMode();
        List<ResourceLog> expanded = await(viewModel.getDisplayLogs());
        // Expanding adds r10 and r11, giving 17. The expansion row moves to index 16 and its value
        // becomes 1.
        assertEquals(17, expanded.size());
        assertEquals("r11", expanded.get(15).getKey());
        assertEquals(1, ((IntHolder) expanded.get(16).getParams()).value);
    }

    @Test
    public void onlyRecentRecordsGetNoEditRowAndOnlyPinnedOnesEndWithIt() {
        store(0, 2);
        viewModel.loadLogs();
        List<ResourceLog> shown = await(viewModel.getLogs());
        // Two recents plus the divider and no edit row. The divider opens the list at index 0.
        assertEquals(3, shown.size());
        assertTrue(RecordLogs.isRecentDivider(shown.get(0).getCataid()));

        // The cache is cleared before a new view model is built, so the pinned-only case sees no
        // leftover recents.
        assertTrue(await(viewModel.clearLogs()));
        MainPageRecordViewModel pinnedOnly = new MainPageRecordViewModel(app);
        store(1, 0);
        pinnedOnly.loadLogs();
        shown = await(pinnedOnly.getLogs());
        // One pinned log followed by the edit row. There are no recents, so no recent divider is
        // added.
        assertEquals(2, shown.size());
        assertTrue(RecordLogs.isEditButton(shown.get(1).getCataid()));
    }

    @Test
    public void recommendedRecordsComeInPagesWithoutThePinnedOnes() {
        RecordRoutes routes = RecordRoutes.of(server);
        for (int i = 0; i < 25; i++) {
            Map<String, String> resource = new LinkedHashMap<>();
            resource.put("cataid", "100000002");
            resource.put("key", "k" + i);
            resource.put("content", "{}");
            routes.recommended.add(resource);
        }
        // k3 is pinned, so it must not reappear among the recommendations.
        NoteCacheManager.getInstance().pinLog(app,
                NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000002", "k3")));
        viewModel.loadLogs();
        await(viewModel.getLogs());

        Result<List<ResourceLog>> first = await(viewModel.loadRecommendLogs(false));
        assertEquals(1, first.getResult());
        assertEquals(20, first.getData().size());
        assertTrue(RecordLogs.isRecommendDivider(first.getData().get(0).getCataid()));
        // Worked case: index 0 is the divider, k0 to k2 fill indexes 1 to 3 and k3 is skipped, so
        // k4 lands at index 4. The divider plus 19 records makes the 20 rows.
        assertEquals("k4", first.getData().get(4).getKey());
        assertTrue(RecordLogs.isExpanded(first.getData().get(4)));
        assertFalse(viewModel.isLastPage());

        Result<List<ResourceLog>> second = await(viewModel.loadRecommendLogs(true));
        assertEquals(5, second.getData().size());
        // The second page resumes at k20 and holds k20 to k24, after which no pages remain.
        assertEquals("k20", second.getData().get(0).getKey());
        assertTrue(viewModel.isLastPage());
    }

    @Test
    public void aFailedRecommendationRequestGivesItsMessage() throws Exception {
        // With the server down, the result code is 0 and a message is still filled in.
        server.stop();
        Result<List<ResourceLog>> result = await(viewModel.loadRecommendLogs(false));
        assertEquals(0, result.getResult());
        assertNotNull(result.getMessage());
        // Restarted so that tearDown has a running server to stop.
        server = StubServer.start();
    }
}
