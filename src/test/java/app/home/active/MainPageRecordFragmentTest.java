/*
 * Starts the main tab activity with local records already cached and pinned and with recommended
 * resources on a stub server, then checks the record page's row order, adding a recommended row to
 * common, clearing recent records, the once-per-account upload of the active unit, and the titles
 * the rows show. setUp runs before every test: it points the app at a fresh StubServer, clears
 * configLoaded, nulls the WindowInsetListener singleton so no instance survives from an earlier
 * test, and logs in as uid u1 with puid p1. Records are read back through ResourceLogManager and
 * the row adapter, and server writes through RecordRoutes.find.
 */
package app.home.active;

import static app.home.active.MainPageFragmentTest.find;
import static app.home.active.MainPageFragmentTest.waitFor;
import static com.elnoren.mobile.LiveDataAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.InviteCode;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.client.mobile.study.record.ui.BaseRecordViewHolder;
import app.common.util.PreferenceUtils;
import app.core.mobile.resource.db.WindowInsetListener;
import app.home.record.RecordCompat;
import app.home.record.RecordLogs;
import app.resource.log.ResourceLogManager;
import app.resource.log.ResourceLogManagerTest;
import lib.mobile.app.note.NoteCacheManager;
import server.HomeRoutes;
import server.RecordRoutes;
import server.StubServer;

/** The records page ("常用"), page 0 of the home page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainPageRecordFragmentTest {
    private StubServer server;
    private RecordRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        routes = RecordRoutes.of(server);
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        MainPageFragment.configLoaded = false;
        app = RuntimeEnvironment.getApplication();
        // The static field named instance is cleared by reflection; passing null as the target is
        // how a static field is set.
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

    private static List<String> keys(app.study.home.mainpage.adapter.RecordAdapter adapter) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ResourceLog log = adapter.getItem(i);
            // Rows without a key are listed by their cataid, so every row gives one string for the
            // order checks.
            keys.add(log.getKey() != null ? log.getKey() : log.getCataid());
        }
        return keys;
    }

    @Test
    public void recordsThenRecommendationsAndAddingToCommon() throws Exception {
        // One cached resource becomes the recent record and one pinned log the common one, both
        // with cataid 100000001.
        NoteCacheManager.getInstance().cacheResource(app, ResourceLogManagerTest.resource("100000001", "recent"));
        NoteCacheManager.getInstance().pinLog(app,
                NoteCacheManager.createLog(app, ResourceLogManagerTest.resource("100000001", "pinned")));
        // Three recommended resources, rec0 to rec2, that share cataid 100000002.
        for (int i = 0; i < 3; i++) {
            Map<String, String> resource = new LinkedHashMap<>();
            resource.put("cataid", "100000002");
            resource.put("key", "rec" + i);
            resource.put("content", "{}");
            routes.recommended.add(resource);
        }
        FragmentActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> find(activity.getSupportFragmentManager(), MainPageRecordFragment.class) != null);
        MainPageRecordFragment page = find(activity.getSupportFragmentManager(), MainPageRecordFragment.class);
        // Eight rows: pinned, the edit button, the recent divider, recent, the recommend divider
        // and the three recommendations, in the order asserted below.
        waitFor(() -> page.adapter.getItemCount() == 8);
        assertEquals(java.util.Arrays.asList("pinned", RecordLogs.BUTTON_EDIT_ID, RecordLogs.DIVIDER_RECENT_ID, "recent",
                RecordLogs.DIVIDER_RECOMMEND_ID, "rec0", "rec1", "rec2"), keys(page.adapter));

        // "add to common" on a recommended row: the server and the local store get it
        page.itemActionListener.onItemToggle(page.adapter.getItem(6));
        // Index 6 is rec1 in that order; after the toggle the server holds its record, the row
        // count is still 8 and rec1 sits at index 1, right after the pinned row, while the stored
        // log list loaded with true has it at index 1 with topSign 1.
        waitFor(() -> routes.find("100000002", "rec1") != null && page.adapter.getItemCount() == 8
                && "rec1".equals(page.adapter.getItem(1).getKey()));
        assertEquals(1, await(ResourceLogManager.getInstance().loadLogs(app, true)).get(1).getTopSign());

        // "清空" clears the recent records
        page.itemActionListener.onClearClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // onClearClick shows a confirm dialog, and only its positive button clears; the wait ends
        // when the list loaded with false is empty and no "recent" row is left.
        waitFor(() -> await(ResourceLogManager.getInstance().loadLogs(app, false)).isEmpty()
                && !keys(page.adapter).contains("recent"));
    }

    @Test
    public void theActiveUnitIsRecordedOnceForTheAccount() throws Exception {
        InviteCode unit = new InviteCode();
        unit.setDwcode("D100");
        unit.setIsActive(1);
        // uploadCompatRecords gives a LiveData whose value, awaited here, is true when the unit
        // with isActive 1 was uploaded as a record with cataid 100000031 and the unit code as key.
        assertTrue(await(RecordCompat.uploadCompatRecords(Collections.singletonList(unit))));
        waitFor(() -> routes.find("100000031", "D100") != null);
        assertEquals("D100", await(ResourceLogManager.getInstance().loadLogs(app, true)).get(0).getKey());
        // The done flag is stored under the account's puid, p1, not under the unit.
        waitFor(() -> PreferenceUtils.getBoolean(app, RecordCompat.PREF_NAME, RecordCompat.PREF_KEY_PREFIX + "p1", false));
        // done once: a second unit is not recorded
        unit.setDwcode("D200");
        // The same account gets FALSE even for a different unit code, because the flag above is
        // already set.
        assertEquals(Boolean.FALSE, await(RecordCompat.uploadCompatRecords(Collections.singletonList(unit))));
    }

    @Test
    public void theActiveUnitsRecordShowsTheUnitsNameBesideAPagesTitle() throws Exception {
        Resource page = ResourceLogManagerTest.resource("100000001", "web");
        // The page title comes from resTitle inside the resource's JSON content.
        page.setContent("{\"resTitle\":\"课表\"}");
        NoteCacheManager.getInstance().pinLog(app, NoteCacheManager.createLog(app, page));
        // An invite code for puid p1 with unit D100 is what makes the unit row appear next to the
        // pinned page.
        HomeRoutes.of(server).addInviteCode("p1", "D100", "一中", 0, true, null);

        FragmentActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> find(activity.getSupportFragmentManager(), MainPageRecordFragment.class) != null);
        MainPageRecordFragment records = find(activity.getSupportFragmentManager(), MainPageRecordFragment.class);
        waitFor(() -> keys(records.adapter).containsAll(java.util.Arrays.asList("D100", "web")));
        assertEquals("一中", titleAt(records, keys(records.adapter).indexOf("D100")));
        assertEquals("课表", titleAt(records, keys(records.adapter).indexOf("web")));
    }

    private static String titleAt(MainPageRecordFragment page, int position) {
        // A fresh view holder is created and bound for the position, so titles can be read for any
        // row whether or not the RecyclerView laid it out.
        RecyclerView.ViewHolder holder = page.adapter.createViewHolder(page.recyclerView, page.adapter.getItemViewType(position));
        page.adapter.bindViewHolder(holder, position);
        return ((BaseRecordViewHolder) holder).titleView.getText().toString();
    }
}
