/*
 * Robolectric tests for the history and channel list screens, which read from a stub server's
 * record routes. setUp starts the server, points the app at it and signs in account u1/p1 before
 * any screen is built. Each test seeds the routes, builds the activity and waits with waitFor
 * until the asynchronous load has filled the adapter. It then checks paging, the visibility of the
 * loading and reload views, and the intent a tapped row starts.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.RecordRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndChannelsTest {
    private StubServer server;
    private RecordRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        routes = RecordRoutes.of(server);
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses a 10 s deadline rather than a round count. Each round drains the main looper before a 5
     * ms sleep, and the closing assert fails the test if the deadline passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void historyPagesAndATapOpensTheResource() throws Exception {
        // Each record carries a content JSON whose title is shown in the row and whose resUrl is
        // opened on tap.
        for (int i = 0; i < 25; i++) {
            Map<String, String> resource = new LinkedHashMap<>();
            resource.put("cataid", "100000001");
            resource.put("key", "h" + i);
            resource.put("content", "{\"title\":\"History " + i + "\",\"resUrl\":\"http://web.example/h" + i + "\"}");
            routes.history.add(resource);
        }
        MainPageHistoryActivity activity = Robolectric.buildActivity(MainPageHistoryActivity.class).setup().get();
        // The first page holds 20 of the 25 records, so more pages remain.
        waitFor(() -> activity.adapter.getItemCount() == 20);
        assertFalse(activity.viewModel.isLastPage());
        // The loading view is hidden once the first page is shown.
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        // The next request returns the remaining 5, which brings the count to 25 and marks the
        // last page.
        activity.onLoadMore();
        waitFor(() -> activity.adapter.getItemCount() == 25);
        assertTrue(activity.viewModel.isLastPage());

        // Row 0's title comes from the first record's content JSON.
        RecyclerView.ViewHolder row = activity.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("History 0", ((android.widget.TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        row.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row's resUrl is passed to the web viewer as the url extra.
        assertEquals("http://web.example/h0", opened.getStringExtra("url"));
    }

    @Test
    public void aPickedChannelOpensTheFilterScreen() throws Exception {
        for (int i = 0; i < 4; i++) {
            Map<String, Object> channel = new LinkedHashMap<>();
            // Ids start at 1, so position 2 carries id 3. The assertions below tell the position
            // and the id apart.
            channel.put("id", i + 1);
            channel.put("channel", "Channel " + i);
            routes.channels.add(channel);
        }
        MainpageChannelsActivity activity = Robolectric.buildActivity(MainpageChannelsActivity.class).setup().get();
        waitFor(() -> activity.adapter.getItemCount() == 4);
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendFilterActivity.class.getName(), opened.getComponent().getClassName());
        // The picked row's position and its parcelled channel are both passed to the filter
        // screen.
        assertEquals(2, opened.getIntExtra("selectedPosition", -1));
        ChannelItem picked = opened.getParcelableExtra("selectedChannel");
        assertEquals("Channel 2", picked.getChannel());
        assertEquals(3, picked.getId());
    }

    @Test
    public void aFailedChannelLoadOffersAReload() throws Exception {
        // Stopped before the screen is built, so the channel request fails.
        server.stop();
        MainpageChannelsActivity activity = Robolectric.buildActivity(MainpageChannelsActivity.class).setup().get();
        waitFor(() -> activity.reloadView.getVisibility() == View.VISIBLE);
        // Nothing from a failed load is shown.
        assertEquals(0, activity.adapter.getItemCount());
        // A new server is started so that tearDown has a running one to stop.
        server = StubServer.start();
    }
}
