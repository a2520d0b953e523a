/*
 * Tests HomeRepository against a local StubServer whose address is set as the app's server
 * property before each test. fetchHomeConfig answers through an ApiCallback, recorded by Outcome;
 * the invite-code calls emit ApiResult updates to an activity that acts as lifecycle owner,
 * collected in lists. await drives the asynchronous answers by idling the main looper until a
 * condition holds. The tests cover the unit list, an error status turned into a ServerException,
 * and a code checked, joined, quit and then recovered in that order.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.library.network.ApiResult;
import framework.network.response.ApiCallback;
import server.HomeRoutes;
import server.StubServer;
import server.UnitRoutes;

@RunWith(RobolectricTestRunner.class)
public class HomeRepositoryTest {
    private StubServer server;
    private FragmentActivity owner;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Requests go to the stub only if the property is set before the repository sends them.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // A started activity serves as the lifecycle owner that the observers in the tests need.
        owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 200 times at 25 ms, about 5 seconds, idling the main looper each round so
     * posted callbacks run; the final assertion makes a timeout fail the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps whatever the callback last delivered, so a test can wait on data or on error.
     */
    private static class Outcome<T> implements ApiCallback<T> {
        T data;
        Throwable error;

        @Override
        public void onResponse(T data) {
            this.data = data;
        }

        @Override
        public void onFailure(Throwable error) {
            this.error = error;
        }
    }

    @Test
    public void fetchHomeConfigListsTheAccountsUnits() throws Exception {
        HomeRoutes.of(server).addInviteCode("42", "A100", "First school", 7, true, null);
        Outcome<Data<InviteCodeData>> outcome = new Outcome<>();
        HomeRepository.getInstance().fetchHomeConfig("42", outcome);
        await(() -> outcome.data != null);
        assertEquals(1, outcome.data.getResult());
        assertEquals("First school", outcome.data.getData().getList().get(0).getDisplayname());
    }

    @Test
    public void anErrorStatusBecomesAServerException() throws Exception {
        // A handler that throws makes the stub answer with an error status, whose reason phrase
        // the repository is expected to carry as the exception message.
        server.route("/apis/right/getHomeConfigByUid.jspx", request -> {
            throw new IllegalStateException("down");
        });
        Outcome<Data<InviteCodeData>> outcome = new Outcome<>();
        HomeRepository.getInstance().fetchHomeConfig("42", outcome);
        await(() -> outcome.error != null);
        assertTrue(outcome.error instanceof ServerException);
        assertEquals("Internal Server Error", outcome.error.getMessage());
    }

    /**
     * Emissions arrive as a loading state followed by the result, so this waits until the latest
     * one is no longer loading and returns it.
     */
    private ApiResult<InviteCodeResult> last(List<ApiResult<InviteCodeResult>> results) throws Exception {
        await(() -> !results.isEmpty() && !results.get(results.size() - 1).isLoading());
        return results.get(results.size() - 1);
    }

    @Test
    public void checkJoinQuitAndRecoverACode() throws Exception {
        UnitRoutes units = UnitRoutes.of(server);
        UnitRoutes.Code unit = new UnitRoutes.Code();
        unit.dwcode = "B200";
        unit.displayname = "Second school";
        units.units.put(unit.dwcode, unit);
        HomeRepository repository = HomeRepository.getInstance();

        List<ApiResult<InviteCodeResult>> checked = new ArrayList<>();
        repository.checkInviteCode(owner, "NOPE", checked::add);
        // An unknown code is expected to give result 0.
        assertEquals(0, last(checked).data.getResult());
        // Clearing the list makes last wait for this call's answer instead of returning the
        // previous one.
        checked.clear();
        repository.checkInviteCode(owner, "B200", checked::add);
        assertEquals("Second school", last(checked).data.getData().getHomeConfig().getDisplayname());
        // Checking a code only reads the unit; nothing is joined yet.
        assertTrue(units.codes.isEmpty());

        List<ApiResult<InviteCodeResult>> joined = new ArrayList<>();
        repository.verifyInviteCode(owner, "B200", 42, 7, 1, joined::add);
        // Joining is expected to give result 2, an active home config, and one stored code.
        assertEquals(2, last(joined).data.getResult());
        assertEquals(1, last(joined).data.getData().getHomeConfig().getIsActive());
        assertEquals(1, units.codes.size());

        List<ApiResult<Data>> quit = new ArrayList<>();
        repository.quitInviteCode(owner, "B200", quit::add);
        // Quit emits a plain Data result, so the wait is on isSuccess rather than on last.
        await(() -> !quit.isEmpty() && quit.get(quit.size() - 1).isSuccess());
        assertTrue(units.codes.isEmpty());

        List<ApiResult<InviteCodeResult>> recovered = new ArrayList<>();
        // recoverInviteCode returns an observable instead of taking a callback, so it is observed
        // here directly with the same owner.
        repository.recoverInviteCode("B200").observe(owner, recovered::add);
        assertEquals(1, last(recovered).data.getResult());
        assertEquals("B200", units.codes.get(0).dwcode);
    }
}
