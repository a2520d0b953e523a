/*
 * Robolectric tests of ActiveMainFragment, hosted in FragmentContainerActivity and loading from a
 * stub server. ActiveRoutes is seeded with one group row and one activity row. The tests check the
 * tab titles, the rows in the first and fifth tabs, opening a row's URL, and that a
 * pull-to-refresh ends both after the view is rebuilt and when loading fails. The list helper
 * polls the main looper until a page's adapter shows the expected row count.
 */
package app.home.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;
import server.ActiveRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveMainFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("app.server", server.url());
        ActiveRoutes routes = ActiveRoutes.of(server);
        // Rows are added under two category ids; the first tab shows both, while the tab at index
        // 4 shows only the second.
        routes.add("100000013", "g1", content("name", "Reading group", "mem_count", 12, "resUrl", "https://groups.example/g1"));
        routes.add("100000035", "a1", content("title", "Spring fair", "type", "Fair", "time", "05-01"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns alternating key, value arguments into an ordered map. Keys must be Strings, and an odd
     * argument count throws on the missing value.
     */
    private static Map<String, Object> content(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Passes no arguments bundle, so the fragment starts with its defaults.
     */
    private FragmentContainerActivity open() {
        return Robolectric.buildActivity(FragmentContainerActivity.class, ActivityJumper.intentFor(
                RuntimeEnvironment.getApplication(), ActiveMainFragment.class, null)).setup().get();
    }

    /**
     * Polls at most 200 times at 20 ms, about 4 s, until the adapter exists and has the wanted row
     * count. It returns the list even if the count never matched, so the caller's assertions
     * report that failure.
     */
    private RecyclerView list(ActiveListFragment page, int rows) throws Exception {
        for (int i = 0; i < 200 && (page.adapter == null || page.adapter.getItemCount() != rows); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.activeList;
    }

    @Test
    public void tabsListTheirCategoryAndOpenAnItem() throws Exception {
        FragmentContainerActivity activity = open();
        ActiveMainFragment main = (ActiveMainFragment) activity.getFragment();
        // The pager has five tabs; index 1 is titled "小组".
        assertEquals(5, main.pagerAdapter.getCount());
        assertEquals("小组", main.pagerAdapter.getPageTitle(1));

        ActiveListFragment all = (ActiveListFragment) main.pagerAdapter.getItem(0);
        RecyclerView rows = list(all, 2);
        TextView title = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_active_title);
        assertEquals("Reading group", title.getText().toString());
        TextView desc = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_active_desc);
        // The description is built from mem_count, so 12 gives "共享给12人".
        assertEquals("共享给12人", desc.getText().toString());

        // Calls the listener directly; row 0 opens a screen whose "url" extra is the row's resUrl.
        all.itemClickListener.onItemClick(rows.getLayoutManager().findViewByPosition(0), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://groups.example/g1", opened.getStringExtra("url"));

        // Selecting tab 4 and refreshing loads that tab's category, which holds only the activity
        // row.
        main.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ActiveListFragment actives = (ActiveListFragment) main.pagerAdapter.getItem(4);
        main.refreshCurrentPage();
        rows = list(actives, 1);
        title = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_active_title);
        assertEquals("Spring fair", title.getText().toString());
    }

    @Test
    public void aRefreshAfterTheViewIsMadeAgainEnds() throws Exception {
        FragmentContainerActivity activity = open();
        ActiveMainFragment main = (ActiveMainFragment) activity.getFragment();
        // Detaching and attaching rebuilds the fragment's view; a refresh started on the new view
        // must still finish.
        activity.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.refreshLayout.autoRefresh());
        for (int i = 0; i < 200 && main.refreshLayout.isRefreshing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(main.refreshLayout.isRefreshing());
    }

    @Test
    public void failedLoadEndsTheRefreshAndSaysWhy() throws Exception {
        // With the server stopped before the screen opens, loading fails; a toast explains why and
        // refreshing still ends.
        server.stop();
        FragmentContainerActivity activity = open();
        ActiveMainFragment main = (ActiveMainFragment) activity.getFragment();
        assertTrue(main.refreshLayout.autoRefresh());
        for (int i = 0; i < 200 && main.refreshLayout.isRefreshing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.refreshLayout.isRefreshing());
    }
}
