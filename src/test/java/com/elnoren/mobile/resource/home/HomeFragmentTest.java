/*
 * Starts the main tab activity against a stub server whose invite-code routes supply the unit's
 * home URL. It then checks which child the home fragment's view flipper shows and what the toolbar
 * shortcuts and menus start. Each test signs in account 3001 with fid 10 and adds one active code
 * carrying the URL under test. The children seen here are 0 for a web page, 1 for VR, 2 for the
 * teacher's course list, 3 for the group market and 4 for the widget page. A #config fragment
 * picks the model, and models other than vr need a matching signature.
 */
package com.elnoren.mobile.resource.home;

import static app.home.active.MainPageFragmentTest.find;
import static app.home.active.MainPageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;

import app.core.base.security.Md5Utils;
import app.home.active.MainPageFragment;
import lib.study.mobile.group.market.GroupMarketFragment;
import lib.study.mobile.vr.VrFragment;
import lib.study.scan.ScanActivity;
import server.HomeRoutes;
import server.StubServer;

/** The home tab from the app's start: the page the unit's home config chooses, menu and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final String UID = "3001";
    StubServer server;
    /**
     * Created per test. It holds the invite codes that the server's home routes answer with.
     */
    HomeRoutes home;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        home = HomeRoutes.of(server);
        Account account = new Account();
        account.setPuid(UID);
        account.setUid(UID);
        account.setFid("10");
        AccountManager.getInstance().setAccount(account);
        // Cleared both before and after each test, so a tap recorded earlier cannot swallow the
        // first tap here.
        forgetLastTap();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        forgetLastTap();
    }

    /** The double-tap guard keeps the last tap across tests, whose clocks start again. */
    static void forgetLastTap() throws Exception {
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so null is the target; 0 makes the last tap look long past.
        lastClick.setLong(null, 0);
    }

    private HomeFragment launch() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HomeFragment fragment = find(activity.getSupportFragmentManager(), HomeFragment.class);
        // The flipper may still be null right after setup, so the test waits for it.
        waitFor(() -> fragment.viewFlipper != null);
        return fragment;
    }

    /** The unit's only, active code with this home URL; waits until the page is built from it. */
    HomeFragment launchWithHomeUrl(String url, int expectedChild) throws Exception {
        // The unit name given here is the title the widget-page test expects, and 10 matches the
        // account's fid.
        home.addInviteCode(UID, "1234", "示例单位", 10, true, url);
        HomeFragment fragment = launch();
        waitFor(() -> fragment.viewFlipper.getDisplayedChild() == expectedChild);
        // One more idle runs the work the page switch posted, such as the URL load and the colour
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    static String signed(String base, String model) {
        String config = "{\"model\":\"" + model + "\",\"enc\":\"" + Md5Utils.md5("gy?}1biq" + base).toUpperCase() + "\"}";
        return base + "#config=" + Uri.encode(config);
    }

    @Test
    public void emptyHomeUrlShowsTheWidgetPage() throws Exception {
        HomeFragment fragment = launchWithHomeUrl("", 4);
        assertTrue(fragment.widgetFragment.isAdded());
        assertEquals(fragment.widgetFragment, find(fragment.getChildFragmentManager(), MainPageFragment.class));
        assertEquals("示例单位", ((android.widget.TextView) fragment.mainTabTitle.getChildAt(0)).getText().toString());
    }

    @Test
    public void plainHomeUrlShowsItsWebPageInTheUnitColour() throws Exception {
        String url = "http://127.0.0.1/unit/index.html?customizecolor=0x1A2B3C";
        HomeFragment fragment = launchWithHomeUrl(url, 0);
        WebView webView = fragment.webAppFragment.getView().findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // 0x1A2B3C from customizecolor comes back opaque, as 0xFF1A2B3C, in both the toolbar and
        // the status bar.
        assertEquals(0xFF1A2B3C, fragment.toolbarColor);
        assertEquals(0xFF1A2B3C, fragment.getActivity().getWindow().getStatusBarColor());
    }

    @Test
    public void homeUrlWithoutColourGetsTheToolbarColourAppended() throws Exception {
        HomeFragment fragment = launchWithHomeUrl("http://127.0.0.1/unit/index.html", 0);
        WebView webView = fragment.webAppFragment.getView().findViewById(R.id.web_view);
        // Without customizecolor, 0xFFFFFF is appended as the query.
        assertEquals("http://127.0.0.1/unit/index.html?customizecolor=0xFFFFFF", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void signedGroupConfigShowsTheGroupMarketWithItsShortcut() throws Exception {
        HomeFragment fragment = launchWithHomeUrl(signed("http://127.0.0.1/g", "group"), 3);
        assertTrue(find(fragment.getChildFragmentManager(), GroupMarketFragment.class).isAdded());
        assertEquals(fragment.getString(R.string.string_home_toolbar_new_group), fragment.toolbar.getRightAction().getText().toString());
        // Moves the clock a second forward before the tap, because the double-tap guard compares
        // tap times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.toolbar.getRightAction().performClick();
        Intent group = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateNewGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("0", group.getStringExtra("folderid"));
    }

    @Test
    public void badSignatureFallsBackToTheWebPageAndVrNeedsNone() throws Exception {
        // enc is made for /other and the base is then swapped to /g, so the signature no longer
        // matches and the web page (child 0) is shown.
        String forged = signed("http://127.0.0.1/other", "group").replace("http://127.0.0.1/other", "http://127.0.0.1/g");
        launchWithHomeUrl(forged, 0);
        // Cleared so the second launch finds only the VR code.
        home.inviteCodes.clear();
        // The vr model carries no enc and still gives child 1.
        HomeFragment vr = launchWithHomeUrl("http://127.0.0.1/vr#config=" + Uri.encode("{\"model\":\"vr\"}"), 1);
        assertTrue(find(vr.getChildFragmentManager(), VrFragment.class).isAdded());
    }

    @Test
    public void teacherConfigShowsCourseListAndCreateCourse() throws Exception {
        HomeFragment fragment = launchWithHomeUrl(signed("http://127.0.0.1/t", "teacher"), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calls the create-course listener directly, with the toolbar's right action as the
        // clicked view.
        fragment.createCourseClickListener.onClick(fragment.toolbar.getRightAction());
        Intent course = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(-1, course.getIntExtra("folderId", 0));
        assertEquals(30721, course.getIntExtra("mode", 0));
    }

    @Test
    public void inviteMenuScansOrOpensTheInviteCodeScreen() throws Exception {
        HomeFragment fragment = launchWithHomeUrl("", 4);
        ShadowActivity host = shadowOf(fragment.getActivity());
        fragment.toolbar.getRightAction2().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 starts the scanner for a result with request code 991. Item 1 starts the
        // invite-code screen with 889 and fromWhere home_update.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ShadowActivity.IntentForResult scan = host.getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(991, scan.requestCode);

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        ShadowActivity.IntentForResult invite = host.getNextStartedActivityForResult();
        assertEquals(InvitationCodeActivity.class.getName(), invite.intent.getComponent().getClassName());
        assertEquals(889, invite.requestCode);
        assertEquals("home_update", invite.intent.getStringExtra("fromWhere"));
    }

    @Test
    public void titleTapOpensTheUnitPopup() throws Exception {
        HomeFragment fragment = launchWithHomeUrl("", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the unit popup shows, the right action is hidden and the second action's text
        // changes to the hide label.
        fragment.mainTabTitle.performClick();
        assertTrue(fragment.inviteCodeHelper.isPopupShowing());
        assertEquals(android.view.View.GONE, fragment.toolbar.getRightAction().getVisibility());
        assertEquals(fragment.getString(R.string.string_home_toolbar_hide), fragment.toolbar.getRightAction2().getText().toString());
    }
}
