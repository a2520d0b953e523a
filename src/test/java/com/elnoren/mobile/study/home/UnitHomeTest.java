/*
 * Robolectric tests for switching the active unit by invite code, run against a local stub server.
 * Each setUp starts a StubServer, points the app at it through a system property and resets
 * process-wide statics: the manager instance, the view-model factory and the last-tap time.
 * Without these resets, one test's state would leak into the next. The UI tests seed server-side
 * codes in UnitRoutes, build the activity and poll with await until the asynchronous load lands.
 * They then check the server's isActive flags and the intents started. The two tests at the end
 * call the sorting, inserting and unit-picking logic directly, without the server.
 */
package com.elnoren.mobile.study.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.study.home.micro.MicroInviteCodeManager;
import com.elnoren.mobile.study.home.micro.SelectMicroUnitActivity;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.home.active.MainPageFragmentTest;
import server.HomeRoutes;
import server.StubServer;
import server.UnitRoutes;

@RunWith(RobolectricTestRunner.class)
public class UnitHomeTest {
    private StubServer server;
    /**
     * Server-side code rows. Tests seed them before building an activity and read isActive
     * afterwards to see which code the app made active.
     */
    private UnitRoutes units;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before any activity is built, so the app's requests go to this test's freshly
        // started server.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        units = UnitRoutes.of(server);
        // Cleared so that codes held by an earlier test's manager instance do not carry over.
        MicroInviteCodeManager.instance = null;
        freshViewModels();
        // Taps are only taken 500 ms apart; each test starts with no earlier tap.
        java.lang.reflect.Field lastClick = com.android.common.utils.CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        // setUp starts a fresh server and route list for every test, so seeded codes never carry
        // over.
        server.stop();
    }

    /** The view-model factory is process-wide and keeps the first test's Application. */
    public static void freshViewModels() throws Exception {
        // Nulling the static forces the next lookup to create a new factory rather than reuse the
        // stale one.
        java.lang.reflect.Field factory = android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and then draining the main looper, which gives
     * background responses about 5 s to post. The final assert fails the test if the condition
     * never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds a row as the stub server stores it. active is 1 for the active code and 0 otherwise,
     * and sort is the order key the client sorts by.
     */
    private static UnitRoutes.Code serverCode(String dwcode, String name, long fid, int active, int sort) {
        UnitRoutes.Code code = new UnitRoutes.Code();
        code.dwcode = dwcode;
        code.displayname = name;
        code.fid = fid;
        code.isActive = active;
        code.sort = sort;
        return code;
    }

    /**
     * Client-side code whose display name equals its dwcode, so lists can be checked by code
     * alone.
     */
    private static InviteCode code(String dwcode, int active, int sort) {
        InviteCode code = new InviteCode();
        code.setDwcode(dwcode);
        code.setDisplayname(dwcode);
        code.setIsActive(active);
        code.setSort(sort);
        return code;
    }

    /**
     * Keeps list order, so assertEquals checks both the members and their order.
     */
    private static List<String> dwcodes(List<InviteCode> codes) {
        List<String> list = new ArrayList<>();
        for (InviteCode code : codes) {
            list.add(code.getDwcode());
        }
        return list;
    }

    @Test
    public void unitHomeSwitchesTheUnitThroughThePopup() throws Exception {
        // The server holds the personal code, 一中 as the active one, and 二中 as inactive with the
        // higher sort value.
        units.codes.addAll(Arrays.asList(serverCode("000000", "个人", 0, 0, 0),
                serverCode("111111", "一中", 101, 1, 1), serverCode("222222", "二中", 202, 0, 5)));
        HomeMicroAppActivity activity = Robolectric.buildActivity(HomeMicroAppActivity.class).setup().get();
        // The title is read only after the code list has arrived; it shows the active code's name.
        await(() -> activity.inviteCodeData != null);
        assertEquals("一中", activity.toolbar.getTitleView().getText().toString());

        activity.toolbar.getTitleView().performClick();
        assertTrue(activity.presenter.isShowing());
        // The personal code "000000" is not offered.
        assertEquals(Arrays.asList("111111", "222222"), dwcodes(activity.presenter.inviteCodes));
        // Position 1 is 二中, because the popup list has dropped 000000 and starts at 111111.
        activity.presenter.onItemClick(null, 1);
        await(() -> !activity.presenter.isShowing());

        assertEquals("二中", activity.toolbar.getTitleView().getText().toString());
        // Index 2 in seeding order is 二中, which the server now marks active.
        assertEquals(1, units.codes.get(2).isActive);
        // The local list is reordered: personal code first, then the newly picked 222222 ahead of
        // the old 111111.
        assertEquals(Arrays.asList("000000", "222222", "111111"), dwcodes(activity.inviteCodeData.getList()));

        // Search opens the search page; the menu opens the record manager.
        activity.toolbar.getRightAction().performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(HomeMicroAppActivity.SEARCH_APP_URL, ((WebViewerParams) search.getParcelableExtra("webViewerParams")).getUrl());
        activity.toolbar.getRightAction2().performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordManagerActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(RecordManagerActivity.MODE_MANAGE, manage.getIntExtra("mode", -1));
        // Once the page says the unit has records, the menu opens them for the current unit.
        activity.webAppFragment.onProtocol("CLIENT_HOMEPAGE_PARAMS", "{\"status\":1}");
        activity.toolbar.getRightAction2().performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordManagerActivity.MODE_DEFAULT, records.getIntExtra("mode", -1));
        // The fid 202 from the picked code is passed as a string extra.
        assertEquals("202", records.getStringExtra("fid"));
        assertEquals("222222", records.getStringExtra("dwcode"));
    }

    @Test
    public void aCodeTheServerRefusesKeepsThePopupAndSaysWhy() throws Exception {
        units.codes.add(serverCode("111111", "一中", 101, 1, 1));
        HomeMicroAppActivity activity = Robolectric.buildActivity(HomeMicroAppActivity.class).setup().get();
        await(() -> activity.inviteCodeData != null);
        // With the server list emptied, any code the app sends is unknown to the server.
        units.codes.clear();
        InviteCode gone = code("333333", 0, 0);
        // Appended locally only. The popup, which omits 000000, shows it at position 1 after 一中.
        activity.inviteCodeData.getList().add(gone);
        activity.toolbar.getTitleView().performClick();
        activity.presenter.onItemClick(null, 1);
        // The toast carries the server's refusal text. The popup stays open and the title keeps
        // the old unit.
        await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.presenter.isShowing());
        assertEquals("一中", activity.toolbar.getTitleView().getText().toString());

        // A second tap on the title closes the popup it opened.
        activity.toolbar.getTitleView().performClick();
        assertFalse(activity.presenter.isShowing());
    }

    @Test
    public void theHomeMenusInviteCodeScreenJoinsTheTypedCode() throws Exception {
        units.codes.addAll(Arrays.asList(serverCode("000000", "个人", 0, 0, 0),
                serverCode("111111", "一中", 101, 1, 1), serverCode("222222", "二中", 202, 0, 5)));
        // Account 3001 is given 111111 on the home route, so the main tab's home loads a unit
        // before the menu is used.
        Account account = new Account();
        account.setUid("3001");
        account.setPuid("3001");
        AccountManager.getInstance().setAccount(account);
        HomeRoutes.of(server).addInviteCode("3001", "111111", "一中", 101, true, "");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HomeFragment home = MainPageFragmentTest.find(main.getSupportFragmentManager(), HomeFragment.class);
        // Waits until the flipper shows child 4; only then are the toolbar actions used.
        await(() -> home.viewFlipper != null && home.viewFlipper.getDisplayedChild() == 4);
        home.toolbar.getRightAction2().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 1 starts the invite-code screen for a result.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cleared so later checks on the main activity do not see this intent again.
        shadowOf(main).clearNextStartedActivities();
        // Built with the very intent the menu produced, so it starts with the same extras.
        InvitationCodeActivity activity = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        View join = activity.findViewById(R.id.btn_join);

        // An empty field is refused without asking the server.
        join.performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        // 111111 (index 1) is still active, which shows no join request reached the server.
        assertEquals(1, units.codes.get(1).isActive);
        // A known code becomes the active unit and opens its home.
        activity.codeInput.setText("222222");
        join.performClick();
        // The join is asynchronous, so the test waits until some activity has been started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeMicroAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 222222 at index 2 is now the one marked active on the server.
        assertEquals(1, units.codes.get(2).isActive);
        // "000000" switches to the personal unit, which has no unit home.
        activity.codeInput.setText("000000");
        join.performClick();
        await(() -> units.codes.get(0).isActive == 1);
        // Drains any start posted after the server change before checking that none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown code shows the server's message and changes nothing.
        activity.codeInput.setText("999999");
        join.performClick();
        await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The personal code (index 0) stays active after the refused code.
        assertEquals(1, units.codes.get(0).isActive);
    }

    @Test
    public void codesSortPersonalThenActiveThenBySort() {
        InviteCodeData data = new InviteCodeData();
        // Worked case: both 000000 entries come first whatever their sort. The active b and d
        // follow in either order. The inactive codes come last by sort, highest first: c 9, e 5, a
        // 1.
        data.setList(new ArrayList<>(Arrays.asList(code("a", 0, 1), code("000000", 0, 0), code("b", 1, 0),
                code("c", 0, 9), code("000000", 0, 3), code("d", 1, 2), code("e", 0, 5))));
        MicroInviteCodeManager.sortInviteCodes(data);
        List<String> sorted = dwcodes(data.getList());
        assertEquals(Arrays.asList("000000", "000000"), sorted.subList(0, 2));
        assertTrue(sorted.subList(2, 4).containsAll(Arrays.asList("b", "d")));
        assertEquals(Arrays.asList("c", "e", "a"), sorted.subList(4, 7));

        // A picked code goes first after "000000" and is the only active one.
        InviteCodeData codes = new InviteCodeData();
        codes.setList(new ArrayList<>(Arrays.asList(code("000000", 0, 0), code("a", 1, 0), code("b", 0, 0))));
        // The incoming b replaces the existing entry rather than adding one, so the list stays
        // three long.
        MicroInviteCodeManager.insertInviteCode(codes, code("b", 1, 0));
        assertEquals(Arrays.asList("000000", "b", "a"), dwcodes(codes.getList()));
        assertEquals(0, codes.getList().get(2).getIsActive());
    }

    @Test
    public void pickingAUnitOpensItsAppsToAdd() {
        InviteCodeData data = new InviteCodeData();
        InviteCode personal = code("000000", 0, 0);
        personal.setSource(1);
        InviteCode own = code("111111", 0, 0);
        own.setSource(1);
        own.setFid(101);
        InviteCode linked = code("222222", 0, 0);
        linked.setWeburl("https://unit.example/home");
        InviteCode other = code("333333", 0, 0);
        other.setWeburl("https://other.example/home");
        // 000000 and 111111 have source 1, 222222 and 333333 have a weburl. Only 333333 is left
        // out of the units below.
        data.setList(Arrays.asList(personal, own, linked, other));
        // Saved before the activity is built, so the view model reads this list when it starts.
        InviteCodeManager.getInstance().save(RuntimeEnvironment.getApplication(), data);

        SelectMicroUnitActivity activity = Robolectric.buildActivity(SelectMicroUnitActivity.class).setup().get();
        assertEquals(Arrays.asList("000000", "111111", "222222"), dwcodes(activity.viewModel.getUnits()));
        assertEquals(3, activity.adapter.getItemCount());
        // Tapping the personal code at position 0 starts nothing.
        activity.itemClickListener.onItemClick(null, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.itemClickListener.onItemClick(null, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The title extra is the display name, which code() sets equal to the dwcode. The fid 101
        // is passed as a string.
        assertEquals("111111", intent.getStringExtra("title"));
        assertEquals("101", intent.getStringExtra("fid"));
        assertEquals(RecordManagerActivity.MODE_ADD, intent.getIntExtra("mode", -1));
        // Picking a unit leaves this screen open beneath the record manager.
        assertFalse(activity.isFinishing());
    }
}
