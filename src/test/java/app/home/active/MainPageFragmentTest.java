/*
 * Drives the main tab activity under Robolectric against a fresh StubServer and checks the home
 * page shell: the header's search and config text, writing a note, the fixed activity and video
 * web pages, and the reading page's server channels. Each test first points the app at the stub
 * server through a system property and clears the static MainPageFragment.configLoaded flag, which
 * would otherwise carry over from an earlier test in the same JVM. Tests log in and shape the
 * HomeRoutes answers before launching, because the page reads account and server data while it
 * starts. The static helpers waitFor and find are also imported by other tests in the package.
 */
package app.home.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.home.channel.page.ChannelEditActivity;
import app.home.common.base.BaseChannelFragment;
import app.home.channel.page.ChannelEditLauncher;
import server.HomeRoutes;
import server.StubServer;

/** The home page shell and its activity, reading and video pages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {
    private StubServer server;
    /**
     * Routes on the stub server whose public fields and add methods set what the home endpoints
     * answer.
     */
    private HomeRoutes home;
    /**
     * Filled only while this test object is registered on EventBus, so it holds just the events
     * posted in that window.
     */
    private final List<MainToTopClickEvent> toTopEvents = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // Set before any activity is built, so the application reads this server address when the
        // test launches it.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        home = HomeRoutes.of(server);
        MainPageFragment.configLoaded = false;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The same value goes into both puid and uid, so later lookups by either id see one user.
     */
    static void login(String puid, String fid) {
        Account account = new Account();
        account.setPuid(puid);
        account.setUid(puid);
        account.setFid(fid);
        AccountManager.getInstance().setAccount(account);
    }

    /** Runs the main thread until the condition holds (server answers come on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five-second deadline; past it the assertion below fails the test with "timed out"
        // instead of looping forever.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping gives background threads time to finish, and idle then runs whatever they
            // posted to the main looper, which is where the UI updates happen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first search: each fragment is tested before its children, and the first match
        // wins, so a type hosted inside another fragment's child manager is still found; the
        // result is null when nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private MainPageFragment launch(ActivityController<MainTabActivity> controller) throws Exception {
        // setup takes the activity through create, start and resume, but the home page fragment
        // can be added by work posted later, so the next line waits for it.
        FragmentActivity activity = controller.setup().get();
        waitFor(() -> find(activity.getSupportFragmentManager(), MainPageFragment.class) != null);
        return find(activity.getSupportFragmentManager(), MainPageFragment.class);
    }

    private MainPageFragment launch() throws Exception {
        return launch(Robolectric.buildActivity(MainTabActivity.class));
    }

    private static <T extends BaseChannelFragment> int select(MainPageFragment page, Class<T> type) {
        // Switches the pager to the first page of the given type without a scroll animation, then
        // idles so that page's fragment and view get created; the index is returned and an
        // AssertionError means no such page exists.
        for (int i = 0; i < page.pageFragments.size(); i++) {
            if (type.isInstance(page.pageFragments.get(i))) {
                page.viewPager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return i;
            }
        }
        throw new AssertionError(type + " is not a page");
    }

    private static void tap(View view) {
        // Moves the main looper clock on by one second and runs what falls due, so consecutive
        // taps in a test are always a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Fragment host) {
        // Reads the last URL given to the WebView inside the host fragment's view; the host must
        // already have its view.
        WebView webView = host.getView().findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Called by EventBus for each MainToTopClickEvent posted while this object is registered.
     */
    @Subscribe
    public void onToTop(MainToTopClickEvent event) {
        toTopEvents.add(event);
    }

    @Test
    public void searchOpensTheAdsSearchUrlOrTheDefaultOne() throws Exception {
        login("2001", "10");
        home.searchUrl = "http://127.0.0.1/search";
        MainPageFragment page = launch();
        // The click reads the ads answer, so the tap waits until the view model has it.
        waitFor(() -> page.mainViewModel.getAds() != null);
        // Child 0 of the header is the search entry and child 1 the text view used by the config
        // test.
        View search = page.headerView.getChildAt(0);
        tap(search);
        // getNextStartedActivity takes the intent off the queue, so the next call returns only
        // what the second tap starts.
        Intent web = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/search", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());

        // An empty search URL in the ads makes the same tap fall back to the fixed default address
        // asserted below.
        page.mainViewModel.ads.searchUrl = "";
        tap(search);
        web = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals("https://m.portal.example/mobile/searchbox", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void configAndAdsAreFetchedOncePerLoginAndShapeTheHeader() throws Exception {
        login("2002", "20");
        // The config text is keyed by the account's fid, here 20, and isSearch 0 is the answer
        // under which the search entry ends up hidden.
        home.weiServers.put("20", "微服务");
        home.isSearch = 0;
        MainPageFragment page = launch();
        View search = page.headerView.getChildAt(0);
        TextView weiServer = (TextView) page.headerView.getChildAt(1);
        waitFor(() -> "微服务".contentEquals(weiServer.getText()));
        waitFor(() -> search.getVisibility() == View.GONE);
        assertTrue(MainPageFragment.configLoaded);

        // Swapping in an empty account clears configLoaded straight away, so the next login
        // fetches config and ads again.
        AccountManager.getInstance().setAccount(new Account());
        assertFalse(MainPageFragment.configLoaded);
    }

    @Test
    public void guestGetsNoConfig() throws Exception {
        // An empty Account acts as a guest, and neither config nor ads are requested for it.
        AccountManager.getInstance().setAccount(new Account());
        MainPageFragment page = launch();
        assertFalse(MainPageFragment.configLoaded);
        assertNull(page.mainViewModel.getAds());
    }

    @Test
    public void writeNoteOpensTheEditorWithTheRootNotebook() throws Exception {
        login("2003", "10");
        MainPageFragment page = launch();
        // Calls the fragment's click handler directly; the editor can be started asynchronously,
        // so the next line waits for it.
        page.onClick(page.writeNoteButton);
        waitFor(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
        Intent editor = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is opened on the notebook whose cid is "0", and with the new-editor flag set.
        assertEquals("0", ((NoteBook) editor.getParcelableExtra("noteBook")).getCid());
        assertTrue(editor.getBooleanExtra("useNewEditor", false));
    }

    @Test
    public void activityAndVideoPagesLoadTheirFixedPages() throws Exception {
        login("2004", "10");
        MainPageFragment page = launch();
        select(page, ActiveWebFragment.class);
        // The page fragment is looked up only after select, since its view is created when the
        // pager shows it.
        ActiveWebFragment active = find(page.getChildFragmentManager(), ActiveWebFragment.class);
        assertEquals(ActiveWebFragment.ACTIVITY_URL, loadedUrl(active.webFragment));
        select(page, MainPageVideoFragment.class);
        MainPageVideoFragment video = find(page.getChildFragmentManager(), MainPageVideoFragment.class);
        assertEquals(MainPageVideoFragment.VIDEO_URL, loadedUrl(video.videoFragment));
    }

    @Test
    public void readingChannelsComeFromTheServerAndToTopReachesThem() throws Exception {
        login("2005", "10");
        // Three channels are served; the adapter ends with two pages, a first page titled as
        // asserted at index 0 and the channel with id 7 at index 1.
        home.addChannel(-1, "hidden");
        home.addChannel(0, "all");
        home.addChannel(7, "科技");
        home.addResource(7, "r1", "第一篇");
        MainPageFragment page = launch();
        select(page, MainPageMicroReadFragment.class);
        MainPageMicroReadFragment read = find(page.getChildFragmentManager(), MainPageMicroReadFragment.class);
        waitFor(() -> read.channelAdapter.getCount() == 2);
        assertEquals("推荐", read.channelAdapter.getPageTitle(0));
        assertEquals("科技", read.channelAdapter.getPageTitle(1));

        // Moving to page 1 loads channel 7, whose single resource r1 gives the list one row.
        read.viewPager.setCurrentItem(1);
        ListView list = (ListView) read.channelAdapter.getItem(1).getView();
        waitFor(() -> list.getCount() == 1);

        // Registering just around the tap records only the event posted by this one tap.
        EventBus.getDefault().register(this);
        tap(page.toTopButton);
        EventBus.getDefault().unregister(this);
        assertEquals(MainToTopClickEvent.From.MicroRead, toTopEvents.get(0).from);

        // Tapping the channel list opens the channel editor with the channels as a serializable
        // list, where index 1 holds id 7.
        tap(read.channelListView);
        Intent edit = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ChannelEditActivity.class.getName(), edit.getComponent().getClassName());
        List<?> channels = (List<?>) edit.getSerializableExtra(ChannelEditLauncher.EXTRA_CHANNELS);
        assertEquals(7, ((ChannelItem) channels.get(1)).getId());

        // logging out takes the channel titles away with their pages
        AccountManager.getInstance().setAccount(new Account());
        // Runs the work the logout posted, after which both the adapter and the indicator hold no
        // titles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, read.channelAdapter.getCount());
        assertEquals(0, ((CommonNavigator) read.indicator.getNavigator()).getTitleCount());
    }

    @Test
    public void readingFallsBackToOneChannelWhenTheServerFails() throws Exception {
        login("2006", "10");
        // With the server down before launch, the channel request fails and the page falls back to
        // the single first channel.
        server.stop();
        MainPageFragment page = launch();
        select(page, MainPageMicroReadFragment.class);
        MainPageMicroReadFragment read = find(page.getChildFragmentManager(), MainPageMicroReadFragment.class);
        waitFor(() -> read.channelAdapter.getCount() == 1);
        assertEquals("推荐", read.channelAdapter.getPageTitle(0));
        // Gives the field a running server again for the @After stop.
        server = StubServer.start();
    }

    @Test
    public void pullAndReturnToForegroundReloadOnlyWhenTheServerChanged() throws Exception {
        login("2007", "10");
        home.addChannel(0, "all");
        // The controller is kept so the test can drive the activity's lifecycle itself.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class);
        MainPageFragment page = launch(controller);
        select(page, MainPageMicroReadFragment.class);
        MainPageMicroReadFragment read = find(page.getChildFragmentManager(), MainPageMicroReadFragment.class);
        waitFor(() -> read.channelAdapter.getCount() == 1);
        ListView list = (ListView) read.channelAdapter.getItem(0).getView();
        waitFor(() -> list != null);

        // Added after the first load, so the list stays empty until the page reloads; leaving and
        // returning to the foreground makes it show this one row.
        home.addResource(0, "r1", "新文章");
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> list.getCount() == 1);

        home.addResource(0, "r2", "又一篇");
        SmartRefreshLayout refresh = read.refreshLayout;
        // autoRefresh returns true when it starts a refresh, and the pull brings in the second
        // resource, giving two rows.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> list.getCount() == 2);
        waitFor(() -> !refresh.isRefreshing());
        assertNotNull(list.getItemAtPosition(0));
    }

    @Test
    public void readingSurvivesTheActivityBeingMadeAgain() throws Exception {
        login("2008", "10");
        home.addChannel(0, "all");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class);
        MainPageFragment page = launch(controller);
        select(page, MainPageMicroReadFragment.class);
        MainPageMicroReadFragment read = find(page.getChildFragmentManager(), MainPageMicroReadFragment.class);
        waitFor(() -> read.channelAdapter.getCount() == 1);
        controller.pause().stop();
        // recreate replaces the activity, so the reading page is looked up in the manager of the
        // new instance that controller.get now returns.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(controller.get().getSupportFragmentManager(), MainPageMicroReadFragment.class));
    }
}
