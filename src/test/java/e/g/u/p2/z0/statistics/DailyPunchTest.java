/*
 * Tests the daily attendance fragments against a stub server seeded with twenty people in
 * department 5, one person in department 6, and punches for the first three on one fixed day. Each
 * test opens a fragment in FragmentContainerActivity with date, department and duty arguments. It
 * then polls the main looper until the list shows the expected rows. The tests cover paging of
 * people without a punch, listing of punch records, and the error state shown when the server
 * cannot be reached.
 */
package e.g.u.p2.z0.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.client.main.wifi.util.DateUtils;
import app.client.main.wifi.util.SignKeyProvider;
import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;
import server.AttendanceRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DailyPunchTest {
    /**
     * A fixed epoch-millisecond day keeps the seeded punch dates and the fragment's query on the
     * same day.
     */
    private static final long DAY = 1765929600000L;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("app.server", server.url());
        // Requests are signed with a key read from this property, so it must be set before any
        // fragment loads.
        System.setProperty(SignKeyProvider.PROPERTY, "test-key");
        Account account = new Account();
        account.setPuid("1001");
        AccountManager.getInstance().setAccount(account);
        AttendanceRoutes routes = AttendanceRoutes.of(server);
        for (int i = 1; i <= 20; i++) {
            // The last argument 5 matches the departmentId the fragments are opened with; x1 is
            // given 6 and is never counted.
            routes.addPerson("u" + i, "Person " + i, "Dept A", 5);
        }
        routes.addPerson("x1", "Other unit", "Dept B", 6);
        String date = DateUtils.formatDate(DAY);
        for (int i = 1; i <= 3; i++) {
            // "08:0" + i gives the times 08:01, 08:02 and 08:03.
            routes.addPunch("u" + i, date, "08:0" + i, 1);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FragmentContainerActivity open(Class<? extends Fragment> page) {
        Bundle args = new Bundle();
        args.putLong("dateTime", DAY);
        args.putInt("departmentId", 5);
        args.putInt("duty", 1);
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), page, args)).setup().get();
    }

    private RecyclerView.Adapter<?> rowsAfterLoad(FragmentContainerActivity activity, int expected) throws Exception {
        RecyclerView list = activity.findViewById(R.id.dailyRecyclerView);
        // The adapter holds one item beyond the data rows (the footer at position 15 after 15
        // rows, and 18 items for 17 people), so one is subtracted. It polls up to 200 rounds of 20
        // ms and returns the adapter even when the count never matches.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() - 1 != expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter();
    }

    @Test
    public void unpunchedPeopleArePagedFifteenAtATime() throws Exception {
        FragmentContainerActivity activity = open(DailyPunchPersonFragment.class);
        rowsAfterLoad(activity, 15);
        DailyPunchPersonFragment fragment = (DailyPunchPersonFragment) activity.getFragment();
        // 17 people have no punch: the 20 in department 5 minus the 3 who punched.
        assertEquals(17, fragment.getTotal3());
        RecyclerView list = activity.findViewById(R.id.dailyRecyclerView);
        // The first page holds 15 rows, so position 15 is the load-more footer.
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        LoadMoreFooter footer = (LoadMoreFooter) list.getLayoutManager().findViewByPosition(15);
        // An unreachable port makes the next-page request fail. The footer must then stop loading
        // and go back to its "load more" text so it can be clicked again.
        System.setProperty("app.server", "http://127.0.0.1:1");
        footer.performClick();
        for (int i = 0; i < 200 && footer.isLoading(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, footer.isLoading());
        assertEquals(activity.getString(R.string.load_more_more), ((TextView) footer.getChildAt(0)).getText().toString());
        System.setProperty("app.server", server.url());
        footer.performClick();
        // With the server restored, the retry adds the last 2 people: 17 rows plus the footer make
        // 18 items.
        assertEquals(18, rowsAfterLoad(activity, 17).getItemCount());
    }

    @Test
    public void punchRecordsOfTheDayAreListed() throws Exception {
        FragmentContainerActivity activity = open(DailyPunchRecordFragment.class);
        rowsAfterLoad(activity, 3);
        RecyclerView list = activity.findViewById(R.id.dailyRecyclerView);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Person 1", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // Rows follow the seeded order, so the first shows Person 1 with the 08:01 punch time.
        assertEquals("08:01", ((TextView) first.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void failedLoadShowsTheErrorState() throws Exception {
        // Stopping the server before the fragment opens makes its first load fail.
        server.stop();
        FragmentContainerActivity activity = open(DailyPunchRecordFragment.class);
        View errorLayout = activity.findViewById(R.id.errorLayout);
        for (int i = 0; i < 200 && errorLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        // The error layout's second child holds the message text.
        TextView text = (TextView) ((android.view.ViewGroup) errorLayout).getChildAt(1);
        assertEquals(activity.getString(R.string.wf_data_error), text.getText().toString());
    }
}
