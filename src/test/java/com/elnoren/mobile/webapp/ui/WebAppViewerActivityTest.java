/*
 * Tests that WebAppViewerActivity loads the address from either a WebViewerParams extra or a plain
 * "url" extra, shows the title and enables JavaScript. They also check that messages the page
 * posts through the "androidjsbridge" interface reach a registered protocol. postFromPage calls
 * the bridge's postNotification by reflection, then idles the main looper so the handling runs
 * before the assertions.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebAppViewerActivityTest {

    /**
     * Passes the params under "webViewerParams" and runs the activity through its full setup.
     */
    private WebAppViewerActivity open(WebViewerParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        return Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
    }

    /**
     * Public and static so other tests can post page messages the same way.
     */
    public static void postFromPage(WebView webView, String name, String message) throws Exception {
        Object bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("androidjsbridge");
        Method post = bridge.getClass().getMethod("postNotification", String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, name, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageWithItsParams() {
        WebViewerParams params = new WebViewerParams();
        // The address set in the webUrl field is loaded as is, the title goes into tv_web_title
        // and JavaScript is on.
        params.setTitle("Library");
        params.webUrl = "http://127.0.0.1/res/index.html";
        params.setToolbarType(1);
        WebAppViewerActivity activity = open(params);
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/res/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Library", ((TextView) activity.findViewById(R.id.tv_web_title)).getText().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pageHandsItsResultBackThroughTheRegisteredProtocol() throws Exception {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://127.0.0.1/pick");
        WebAppViewerActivity activity = open(params);
        WebView webView = activity.findViewById(R.id.web_view);
        // An unregistered name is ignored and the activity stays open.
        postFromPage(webView, "CLIENT_NO_SUCH_CALL", "{}");
        assertFalse(activity.isFinishing());
        // CLIENT_WEB_EXTRAINFO finishes with RESULT_OK and returns the raw message string under
        // "value".
        postFromPage(webView, "CLIENT_WEB_EXTRAINFO", "{\"url\":\"http://x\"}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"url\":\"http://x\"}", shadowOf(activity).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void urlExtraOpensThePageWithoutParams() {
        // With only a "url" extra and no params, that address is still loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        intent.putExtra("url", "http://127.0.0.1/lib");
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/lib", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
