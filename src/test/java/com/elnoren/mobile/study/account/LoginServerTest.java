package com.elnoren.mobile.study.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.common.utils.CommonUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the server stand-in for a test, with a guest user, and waits on the main looper. */
public abstract class LoginServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("app.server", server.url());
        AccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        AccountManager.getInstance().setAccount(new Account());
        LoginByCodeActivity.lastSendTime = 0;
        forgetLastTap();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        forgetLastTap();
    }

    /** The double-tap guard keeps the last tap time across tests, whose clocks start again. */
    private static void forgetLastTap() throws Exception {
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last code that the stand-in texted to the phone. */
    protected String inbox(String phone) throws Exception {
        try (Scanner in = new Scanner(new URL(server.url() + "/stub/sms/inbox?phone=" + phone).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getString("code");
        }
    }
}
