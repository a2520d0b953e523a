/*
 * Tests of the followed-groups page, reached by opening MainTabActivity and selecting
 * AttentionFragment in the home pager. login, find and waitFor come from MainPageFragmentTest, and
 * HomeRoutes seeds contact groups per puid and notes shared with a group. The expected tabs are
 * "全部", then "同单位" unless the second login argument is "0", then the server's contact groups in
 * their order. The last test drives MainPageAttentionViewModel directly from a cached group list.
 */
package app.home.active;

import static app.home.active.MainPageFragmentTest.find;
import static app.home.active.MainPageFragmentTest.login;
import static app.home.active.MainPageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageAttentionViewModel;
import com.elnoren.study.contacts.PersonGroup;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contacts.sync.ui.PersonGroupActivity;
import server.HomeRoutes;
import server.StubServer;

/** The followed-groups page ("关注") of the home page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AttentionFragmentTest {
    private StubServer server;
    private HomeRoutes home;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // The server address goes through the app's own property name, so the whole app talks to
        // the stub server.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        home = HomeRoutes.of(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private AttentionFragment open() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The attention page is added after the activity starts, so the test waits for it before
        // looking it up.
        waitFor(() -> find(activity.getSupportFragmentManager(), AttentionFragment.class) != null);
        MainPageFragment page = find(activity.getSupportFragmentManager(), MainPageFragment.class);
        AttentionFragment attention = find(activity.getSupportFragmentManager(), AttentionFragment.class);
        // Selects the attention page without animation and idles, so it becomes visible and starts
        // loading.
        page.viewPager.setCurrentItem(page.pageFragments.indexOf(attention), false);
        shadowOf(Looper.getMainLooper()).idle();
        return attention;
    }

    private static List<String> titles(AttentionFragment attention) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < attention.pagerAdapter.getCount(); i++) {
            titles.add(attention.pagerAdapter.getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void tabsAreAllSameUnitThenTheContactGroupsOfTheServer() throws Exception {
        login("4001", "10");
        home.addContactGroup("4001", 55, "同学");
        home.addContactGroup("4001", 56, "同事");
        // The note is shared with group 56, the fourth tab, so only that tab's list should show
        // it.
        home.shareNote(3, "56", "周报");
        AttentionFragment attention = open();
        // Four tabs: "全部", "同单位" and the two contact groups.
        waitFor(() -> attention.pagerAdapter.getCount() == 4);
        assertEquals(Arrays.asList("全部", "同单位", "同学", "同事"), titles(attention));

        attention.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Each group tab's fragment view is a ListView whose items are the note titles.
        ListView notes = (ListView) attention.pagerAdapter.getFragment(3).getView();
        waitFor(() -> notes.getCount() == 1);
        assertEquals("周报", notes.getItemAtPosition(0));

        // A second shared note appears only after a pull-to-refresh reloads the tab, and the
        // refresh must then end.
        home.shareNote(3, "56", "月报");
        assertTrue(attention.refreshLayout.autoRefresh());
        waitFor(() -> notes.getCount() == 2);
        waitFor(() -> !attention.refreshLayout.isRefreshing());
    }

    @Test
    public void personalUnitHasNoSameUnitTab() throws Exception {
        // With "0" as the second login argument, only "全部" is shown.
        login("4002", "0");
        AttentionFragment attention = open();
        waitFor(() -> attention.pagerAdapter.getCount() == 1);
        assertEquals(Arrays.asList("全部"), titles(attention));
    }

    @Test
    public void titleTapOpensTheGroupScreenWithTheFetchedGroups() throws Exception {
        login("4003", "10");
        home.addContactGroup("4003", 55, "同学");
        home.addContactGroup("4003", 56, "同事");
        AttentionFragment attention = open();
        waitFor(() -> attention.pagerAdapter.getCount() == 4);
        // Tapping the list title opens PersonGroupActivity titled "我的分组", which shows the two
        // groups fetched from the server, in order.
        attention.listTitle.performClick();
        Intent intent = shadowOf(attention.getActivity()).getNextStartedActivity();
        assertEquals(PersonGroupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("我的分组", intent.getStringExtra("title"));
        PersonGroupActivity groups = Robolectric.buildActivity(PersonGroupActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) groups.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList("同学", "同事"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
    }

    @Test
    public void viewModelKeepsDefaultsFirstAndIgnoresAFailedLoad() {
        login("4004", "10");
        // Caches one group, id 7, under "person_groups"; the view model adds it after its two
        // default groups.
        RuntimeEnvironment.getApplication().getSharedPreferences("person_groups", 0).edit()
                .putString("groups", "[{\"id\":7,\"name\":\"本地\"}]").commit();
        MainPageAttentionViewModel viewModel = new MainPageAttentionViewModel(RuntimeEnvironment.getApplication());
        viewModel.loadNoteGroups();
        List<NoteGroup> groups = viewModel.getNoteGroups();
        assertEquals(3, groups.size());
        assertEquals("7", groups.get(2).getGroupId());
        // The cached group keeps "7" as its group id but gets 3 as its own id, and takes the
        // logged-in puid.
        assertEquals(3, groups.get(2).getId());
        assertEquals("4004", groups.get(2).getPuid());

        // getNoteGroups returns the list that updates change in place, so the same reference shows
        // each result. A null update returns false and leaves the three groups as they were.
        assertFalse(viewModel.updateNoteGroups(null));
        assertEquals(3, groups.size());
        // An empty update returns true and keeps only the two defaults, the second with id 13.
        assertTrue(viewModel.updateNoteGroups(new ArrayList<PersonGroup>()));
        assertEquals(2, groups.size());
        assertEquals(13, groups.get(1).getId());
        // A fresh group is added after the defaults, taking its id "9" as group id.
        assertTrue(viewModel.updateNoteGroups(Arrays.asList(new Gson().fromJson("{\"id\":9,\"name\":\"x\"}", PersonGroup.class))));
        assertEquals("9", groups.get(2).getGroupId());
    }
}
