/*
 * Launches the home screen with a signed home URL for each model and finds the list page it
 * embeds. Each test puts data into a server route before launching, then checks the rows, the
 * no-data view and the screen that a tapped row opens. The shared HomeFragmentTest harness starts
 * and stops around every test. Each test then empties its route and launches or reloads again, to
 * reach the empty state.
 */
package com.elnoren.mobile.resource.home;

import static app.home.active.MainPageFragmentTest.find;
import static app.home.active.MainPageFragmentTest.waitFor;
import static com.elnoren.mobile.resource.home.HomeFragmentTest.signed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.common.widget.ListPageFragment;
import lib.study.mobile.course.CourseListFragment;
import lib.study.mobile.group.market.GroupMarketFragment;
import lib.study.mobile.homepage.main.recommend.list.HomepageListFragment;
import lib.study.mobile.webview.event.HomepageRefreshEvent;
import server.CourseChatRoutes;
import server.PickerRoutes;
import server.RecordRoutes;

/** The group, course and recommended home pages that the unit's home config chooses, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * Harness that owns the launched app and its server. Every launch goes through it.
     */
    private final HomeFragmentTest app = new HomeFragmentTest();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The home tab of a unit whose home URL has this signed model; waits until its page lists something or nothing. */
    private <T extends ListPageFragment<?>> T page(String model, int child, Class<T> type) throws Exception {
        // Cleared before every launch, because each test launches or reloads twice and the second
        // run must start from an empty set.
        app.home.inviteCodes.clear();
        HomeFragment home = app.launchWithHomeUrl(signed("http://127.0.0.1/" + model, model), child);
        T page = find(home.getChildFragmentManager(), type);
        // Returning here means the page has attached its empty view. Rows may still arrive later.
        waitFor(() -> page.list.getEmptyView() != null);
        return page;
    }

    private static String row(ListPageFragment<?> page, int position) {
        // Builds the row anew with no recycled view, so the row's view must be a TextView for this
        // cast.
        return ((TextView) page.list.getAdapter().getView(position, null, page.list)).getText().toString();
    }

    private static Intent tap(ListPageFragment<?> page, int position) {
        // No view is passed, and the position doubles as the row id.
        page.list.performItemClick(null, position, position);
        // Null when the click started no activity.
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    private static void assertNoData(ListPageFragment<?> page) throws Exception {
        // Waits for the adapter to empty first, since a reload may still hold the old rows.
        waitFor(() -> page.list.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, page.noDataView.getVisibility());
    }

    @Test
    public void groupMarketListsTheGroupsAndOpensTheBoardOfOne() throws Exception {
        // The groups route is keyed by "3001". Each entry's bbsid and id end up in the board URL
        // that a tap opens.
        PickerRoutes.GROUPS.put("3001", JsonParser.parseString("[{id:'g1',name:'读书会',bbsid:'b1',mem_count:3},"
                + "{id:'g2',name:'跑步群',bbsid:'b2',mem_count:5}]").getAsJsonArray());
        GroupMarketFragment market = page("group", 3, GroupMarketFragment.class);
        assertEquals(2, market.list.getAdapter().getCount());
        assertEquals("跑步群", row(market, 1));
        assertEquals(View.GONE, market.noDataView.getVisibility());
        Intent board = tap(market, 1);
        assertEquals(WebAppViewerActivity.class.getName(), board.getComponent().getClassName());
        WebViewerParams params = board.getParcelableExtra("webViewerParams");
        // Built from the second group: bbsid b2 and groupId g2.
        assertEquals("https://groupyd.example/pages/bbs?appType=6&bbsid=b2&groupId=g2", params.getUrl());

        // With the route emptied, a fresh launch must show the no-data view and no rows.
        PickerRoutes.GROUPS.clear();
        assertNoData(page("group", 3, GroupMarketFragment.class));
    }

    @Test
    public void courseListListsTheTeachersCoursesAndOpensOne() throws Exception {
        // Only the two entries with cataid 100000002 become courses. The middle entry has another
        // cataid and is skipped, so positions 0 and 1 are c1 and c2.
        CourseChatRoutes.LIBRARY.put("3001", JsonParser.parseString("[{cataid:'100000002',key:'tea_c1',"
                + "content:'{\"id\":\"c1\",\"name\":\"Java程序设计\"}'},{cataid:'100000015',key:'w',content:'{}'},"
                + "{cataid:'100000002',key:'tea_c2',content:'{\"id\":\"c2\",\"name\":\"数据结构\"}'}]").getAsJsonArray());
        CourseListFragment courses = page("teacher", 2, CourseListFragment.class);
        // Waits on the count, because the empty view can be set before the rows arrive.
        waitFor(() -> courses.list.getAdapter().getCount() == 2);
        assertEquals("Java程序设计", row(courses, 0));
        Intent course = tap(courses, 1);
        assertEquals(TeacherCourseActivity.class.getName(), course.getComponent().getClassName());
        // Tapping position 1 yields c2, so the skipped entry left no gap in the positions.
        assertEquals("c2", ((Course) course.getParcelableExtra("course")).id);

        CourseChatRoutes.LIBRARY.clear();
        assertNoData(page("teacher", 2, CourseListFragment.class));
    }

    @Test
    public void homeListShowsTheRecommendedResourcesAndReloads() throws Exception {
        // Route holder for the harness's server. Its recommended list is what this page shows.
        RecordRoutes routes = RecordRoutes.of(app.server);
        for (String name : new String[]{"校园新闻", "图书馆"}) {
            routes.recommended.add(resource(name));
        }
        HomepageListFragment list = page("cx_recommend", 5, HomepageListFragment.class);
        assertEquals(2, list.list.getAdapter().getCount());
        assertEquals("图书馆", row(list, 1));
        Intent opened = tap(list, 0);
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The url extra is the resUrl taken from the first row's content.
        assertEquals("http://127.0.0.1/res/校园新闻", opened.getStringExtra("url"));

        // a reload of the home page lists again what the server holds now: a third, then nothing
        routes.recommended.add(resource("选课"));
        // The refresh event makes the page fetch again. A count of 3 shows that the added entry
        // was fetched.
        EventBus.getDefault().post(new HomepageRefreshEvent());
        waitFor(() -> list.list.getAdapter().getCount() == 3);
        routes.recommended.clear();
        EventBus.getDefault().post(new HomepageRefreshEvent());
        // A second refresh after clearing must empty the adapter and show the no-data view.
        assertNoData(list);
    }

    /**
     * Builds one recommended entry. The name goes unescaped into the key and into the embedded
     * JSON content, so it must not contain quotes or backslashes.
     */
    private static Map<String, String> resource(String name) {
        Map<String, String> resource = new LinkedHashMap<>();
        resource.put("cataid", "100000015");
        resource.put("key", "web-" + name);
        resource.put("content", "{\"resTitle\":\"" + name + "\",\"resUrl\":\"http://127.0.0.1/res/" + name + "\"}");
        return resource;
    }
}
