/*
 * Drives IdsAuthActivity through a sign-in against a local stub server. The activity loads a login
 * URL built from its oauthUrl and oauthAppId extras. The test stands in for the login page by
 * calling the server's auth endpoint, then hands the returned redirect to the WebView client as a
 * finished page. It waits for the activity to finish and checks the profile and token in the
 * result intent.
 */
package com.solrifen.idsauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IdsAuthActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Set before the activity is built so that its requests go to the stub server.
        System.setProperty("app.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the institution's login page does when the user signs in: it redirects with a token. */
    private String signIn(String query) throws Exception {
        // The "\\A" delimiter makes next() return the whole response body. optString returns ""
        // when the JSON has no redirect, as with a wrong password.
        try (Scanner in = new Scanner(new URL(server.url() + "/mobile/auth?" + query).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).optString("redirect");
        }
    }

    @Test
    public void returnsTheProfileOfTheSignedInUser() throws Exception {
        Intent intent = new Intent().putExtra("oauthUrl", server.url()).putExtra("oauthAppId", "app1");
        IdsAuthActivity activity = Robolectric.buildActivity(IdsAuthActivity.class, intent).setup().get();
        assertEquals(server.url() + "/mobile/auth?appId=app1", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("", signIn("appId=app1&username=20260001&password=wrong"));

        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, server.url() + "/mobile/default.html");
        // A finished page that carries no token must not end the activity.
        assertTrue(!activity.isFinishing());
        String page = server.url() + signIn("appId=app1&username=20260001&password=pass2026");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, page);
        // Waits up to 250 rounds of 20 ms. The real sleep lets the profile request run off the
        // main thread, and idling the looper delivers its result.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JSONObject profile = new JSONObject(shadow.getResultIntent().getStringExtra("userProfile"));
        assertEquals("张三", profile.getString("name"));
        // 13 is the length of "mobile_token=", so the token extra must equal everything after it
        // in the redirect URL.
        assertEquals(page.substring(page.indexOf("mobile_token=") + 13), shadow.getResultIntent().getStringExtra("token"));
    }
}
