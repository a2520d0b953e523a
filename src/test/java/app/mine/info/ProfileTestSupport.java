package app.mine.info;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.MineRoutes;
import server.StubServer;

/** Starts the server stand-in and signs in the seeded user 1001 (an admin of units 2001 and 2002). */
public abstract class ProfileTestSupport {
    protected StubServer server;
    protected MineRoutes data;

    @Before
    public void startServer() throws Exception {
        resetTapGuards();
        server = StubServer.start();
        data = MineRoutes.of(server);
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setPuid("1001");
        account.setUid("u1001");
        account.setName("张三");
        account.setFid("2001");
        account.setSex(1);
        account.setSchoolname("第一中学");
        account.setPic("http://photo.cdn.example/p/1001.png");
        account.setUnitConfigInfos(Arrays.asList(new UnitConfigInfo(2001), new UnitConfigInfo(2002)));
        AccountManager.getInstance().setAccount(account);
        app.auth.manager.UserAuthManager.getInstance().setCurrentUserAuth(null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetTapGuards();
        app.auth.manager.UserAuthManager.getInstance().setCurrentUserAuth(null);
    }

    /** The double-tap guards keep the last tap's time across tests, whose clocks start over. */
    private static void resetTapGuards() throws Exception {
        for (Class<?> guard : new Class<?>[]{com.android.common.utils.CommonUtils.class, app.common.util.StringUtils.class}) {
            java.lang.reflect.Field lastClick = guard.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        }
    }

    /** Runs the main looper until the condition holds (answers of the server come on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the double-tap guard pass the next click. */
    protected static void nextTap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
