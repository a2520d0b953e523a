/*
 * Drives CommonRecordSortViewModel directly through loading, deleting, unpinning and resubmitting
 * records against the stub server. await reads a LiveData value and awaitResult reads a result
 * wrapper. setUp nulls WindowInsetListener's cached instance and signs in an account; the test
 * seeds its own data.
 */
package com.elnoren.mobile.study.record.viewmodel;

import static com.elnoren.mobile.LiveDataAwait.await;
import static com.elnoren.mobile.LiveDataAwait.awaitResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import java.util.Collections;
import java.util.List;

import app.core.mobile.resource.db.WindowInsetListener;
import app.resource.log.ResourceLogManager;
import app.resource.log.ResourceLogManagerTest;
import lib.mobile.app.note.NoteCacheManager;
import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonRecordSortViewModelTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commonRecordsAreSortedSentAndSubmitted() {
        // Seeds one cached unpinned resource "r" and two pinned records "a" and "b", each pin
        // pushed to the server.
        NoteCacheManager.getInstance().cacheResource(app, ResourceLogManagerTest.resource("100000001", "r"));
        for (String key : new String[]{"a", "b"}) {
            ResourceLog log = NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000001", key));
            NoteCacheManager.getInstance().pinLog(app, log);
            awaitResult(ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, 1));
        }
        CommonRecordSortViewModel viewModel = new CommonRecordSortViewModel(app);
        viewModel.loadRecords();
        // Three records load, pinned ones first, so "r" sits at index 2.
        List<ResourceLog> records = await(viewModel.getRecordsLiveData());
        assertEquals(3, records.size());
        assertEquals("r", records.get(2).getKey());

        // The loaded list is swapped in place. The checks after it expect "b" first, both in the
        // local pinned logs and on the server.
        Collections.swap(records, 0, 1);
        assertTrue(await(viewModel.removeRecords()));
        assertEquals("b", await(ResourceLogManager.getInstance().loadLogs(app, true)).get(0).getKey());
        // cancelTopRecords reports true in its data, and the server's first record is then "b".
        assertTrue(awaitResult(viewModel.cancelTopRecords()).data);
        assertEquals("b", RecordRoutes.of(server).records.get(0).key);

        // The first record after the swap, "b", is the only sorted entry. Submitting it yields
        // result 1 and leaves exactly one record on the server, and the view model then reports a
        // top sign.
        viewModel.getSortedRecords().add(records.get(0));
        assertEquals(1, awaitResult(viewModel.submitTopRecords()).data.getResult());
        assertEquals(1, RecordRoutes.of(server).records.size());
        assertTrue(viewModel.hasTopSign());
    }
}
