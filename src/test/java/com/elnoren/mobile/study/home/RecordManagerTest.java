/*
 * Exercises the record manager screen, which adds a unit's apps to the pinned list, removes pinned
 * apps and saves their dragged order. Each result is checked in the local log store and on the
 * server's record routes. Each test starts a fresh server, points the app at it through a system
 * property, resets the process-wide store and view models, and signs in account u1. The pin helper
 * seeds both stores in one order, so the screen's list and the server's records start out equal.
 */
package com.elnoren.mobile.study.home;

import static com.elnoren.mobile.study.home.UnitHomeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.resource.db.WindowInsetListener;
import app.core.mobile.study.home.record.RecordAddFragment;
import app.core.mobile.study.home.record.RecordManagerFragment;
import server.RecordRoutes;
import server.StubServer;
import server.UnitRoutes;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    /**
     * Cataid given to every app, log and record these tests create.
     */
    private static final String APP = "100000015";
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Points the application at this test's server.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        // Must follow the context assignment, since it deletes the database through that context.
        resetStore();
        Account account = new Account();
        // u1 is the user whose logs pin stores and the assertions look up.
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The store's helper and the view-model factory are process-wide and keep the Application they
     * were made with; each test starts with fresh ones and a fresh database.
     */
    private void resetStore() throws Exception {
        UnitHomeTest.freshViewModels();
        java.lang.reflect.Field instance = WindowInsetListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The old helper is closed before the static is cleared, so the database is closed before
        // it is deleted.
        if (instance.get(null) != null) {
            ((WindowInsetListener) instance.get(null)).close();
        }
        // Clears the static so the closed helper is not handed out again.
        instance.set(null, null);
        context.deleteDatabase(WindowInsetListener.DB_NAME);
    }

    private static Resource app(String key, String title) {
        Resource resource = new Resource();
        resource.setCataid(APP);
        resource.setKey(key);
        // Key and title go unescaped into the JSON content, and the resUrl ends in the key.
        resource.setContent("{\"resTitle\":\"" + title + "\",\"resUrl\":\"https://apps.example/" + key + "\"}");
        return resource;
    }

    /** Pins the apps in the local store and on the record server, in this order. */
    private void pin(String... keys) {
        List<ResourceLog> logs = new ArrayList<>();
        for (String key : keys) {
            ResourceLog log = new ResourceLog();
            log.setCataid(APP);
            log.setKey(key);
            log.setTopSign(1);
            // Order numbers follow the argument order from 0: pin("k1", "k2") gives k1 order 0 and
            // k2 order 1.
            log.setOrderNumber(logs.size());
            // The content is escaped twice, as a string inside a string, and titled with the key.
            log.setResourceJson("{\"cataid\":\"" + APP + "\",\"key\":\"" + key + "\",\"content\":\"{\\\"resTitle\\\":\\\"" + key + "\\\"}\"}");
            logs.add(log);
            RecordRoutes.Record record = new RecordRoutes.Record();
            record.cataid = APP;
            record.key = key;
            record.top = 1;
            // Server records are appended in the same order, which savesTheDraggedOrderOnBack
            // later reads back.
            RecordRoutes.of(server).records.add(record);
        }
        // All logs are inserted in one call, after the loop.
        WindowInsetListener.getInstance(context).insertLogs("u1", logs);
    }

    private static <T extends Fragment> T fragment(RecordManagerActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test with the name of the missing fragment type.
        throw new AssertionError(type.getSimpleName());
    }

    private static RecordManagerActivity open(Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(RecordManagerActivity.class, intent).setup().get();
    }

    @Test
    public void addsAUnitsAppToTheCommonList() throws Exception {
        UnitRoutes.Category category = new UnitRoutes.Category();
        category.classifyId = "c1";
        category.classifyName = "教学";
        for (Resource resource : new Resource[]{app("a1", "课表"), app("a2", "成绩")}) {
            java.util.Map<String, String> json = new java.util.HashMap<>();
            json.put("cataid", resource.getCataid());
            json.put("key", resource.getKey());
            json.put("content", resource.getContent());
            category.appList.add(json);
        }
        // The apps are keyed by "101", the fid extra passed below.
        UnitRoutes.of(server).apps.put("101", java.util.Collections.singletonList(category));
        Intent intent = new Intent(context, RecordManagerActivity.class).putExtra("fid", "101").putExtra("dwcode", "111111");
        RecordManagerActivity activity = open(intent);
        assertEquals(View.VISIBLE, activity.indicator.getVisibility());
        RecordAddFragment add = fragment(activity, RecordAddFragment.class);
        // Three results: a category row, then the two apps.
        await(() -> add.viewModel.getSearchResults().size() == 3);
        assertEquals("ID_MICRO_RECORD_CLASSIFY", add.viewModel.getSearchResult(0).getCataid());
        // The category row at position 0 has a span size of 4.
        assertEquals(4, add.spanSizeLookup.getSpanSize(0));

        // Pins the app at position 1, a1.
        add.itemActionListener.onTopAction(add.viewModel.getSearchResult(1), 1);
        // Runs the posted updates before the top sign and the save action are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, add.viewModel.getSearchResult(1).getTopSign());
        assertEquals(View.VISIBLE, activity.toolbar.getRightAction().getVisibility());
        // Saving finishes the screen. The server and store are checked after that.
        activity.toolbar.getRightAction().performClick();
        await(activity::isFinishing);

        assertEquals(1, RecordRoutes.of(server).find(APP, "a1").top);
        // The app that was not pinned, a2, must not reach the server.
        assertNull(RecordRoutes.of(server).find(APP, "a2"));
        assertNotNull(WindowInsetListener.getInstance(context).findLog("u1", APP, "a1"));
    }

    @Test
    public void recreatedScreenWiresItsRestoredTabs() {
        Intent intent = new Intent(context, RecordManagerActivity.class).putExtra("fid", "101").putExtra("dwcode", "111111");
        // recreate destroys and rebuilds the activity, so its fragments come back through the
        // fragment manager's restore.
        RecordManagerActivity activity = Robolectric.buildActivity(RecordManagerActivity.class, intent).setup().recreate().get();
        // The restored fragments must be wired to the new activity's listener and field.
        assertSame(activity.resourceListener, fragment(activity, RecordAddFragment.class).listener);
        assertSame(fragment(activity, RecordManagerFragment.class), activity.editFragment);
    }

    @Test
    public void removesAnAppAfterConfirming() throws Exception {
        pin("k1", "k2");
        RecordManagerActivity activity = open(new Intent(context, RecordManagerActivity.class)
                .putExtra("mode", RecordManagerActivity.MODE_EDIT));
        RecordManagerFragment edit = fragment(activity, RecordManagerFragment.class);
        await(() -> edit.adapter.getItemCount() == 2);

        // Asking to remove k1 shows a confirmation dialog. Nothing is removed until its positive
        // button is clicked.
        edit.itemActionListener.onAction(edit.adapter.getItem(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on both the list and the server, since each is checked on its own.
        await(() -> edit.adapter.getItemCount() == 1 && RecordRoutes.of(server).find(APP, "k1") == null);
        assertEquals("k2", edit.adapter.getItem(0).getKey());
    }

    @Test
    public void savesTheDraggedOrderOnBack() throws Exception {
        pin("k1", "k2", "k3");
        RecordManagerActivity activity = open(new Intent(context, RecordManagerActivity.class)
                .putExtra("mode", RecordManagerActivity.MODE_EDIT));
        RecordManagerFragment edit = fragment(activity, RecordManagerFragment.class);
        await(() -> edit.adapter.getItemCount() == 3);

        // A drag moves the row one place at a time.
        edit.adapter.moveItem(2, 1);
        edit.adapter.moveItem(1, 0);
        // Ends the drag. The order is only sent when back is pressed.
        edit.adapter.dragFinished();
        activity.onBackPressed();
        await(activity::isFinishing);
        List<String> order = new ArrayList<>();
        for (RecordRoutes.Record record : RecordRoutes.of(server).records) {
            order.add(record.key);
        }
        // The server's records must follow the saved order.
        assertEquals(java.util.Arrays.asList("k3", "k1", "k2"), order);
    }

    @Test
    public void backToTopShowsFarDownTheList() throws Exception {
        String[] keys = new String[80];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "k" + i;
        }
        pin(keys);
        RecordManagerActivity activity = open(new Intent(context, RecordManagerActivity.class)
                .putExtra("mode", RecordManagerActivity.MODE_MANAGE));
        RecordManagerFragment edit = fragment(activity, RecordManagerFragment.class);
        await(() -> edit.adapter.getItemCount() == 80);
        // The back-to-top button starts hidden while the list is at its top.
        assertEquals(View.GONE, edit.floatButton.getVisibility());
        edit.recyclerView.scrollToPosition(79);
        // Runs pending layout so the list sits at position 79 before the scroll callback.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the listener directly with a downward dy of 1 while far down the list. This must
        // show the button.
        edit.scrollListener.onScrolled(edit.recyclerView, 0, 1);
        assertEquals(View.VISIBLE, edit.floatButton.getVisibility());
    }
}
