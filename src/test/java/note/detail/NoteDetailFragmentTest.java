/*
 * Checks the note preview of NoteDetailFragment. The fragment puts a WebView in place of a
 * placeholder and loads a page ending in previewnew.html; once that page finishes loading, it
 * evaluates loadNote with the note's HTML inside a JSON object. The tests also cover the toolbar's
 * right action and how the WebViewClient handles tel: links, links with a bare host and ftp links.
 */
package note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailFragmentTest {

    private static NoteDetailFragment open(String content) {
        Bundle args = new Bundle();
        args.putString(NoteDetailFragment.ARG_CONTENT, content);
        Intent intent = ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), NoteDetailFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // The fragment is looked up in android.R.id.content, the container that
        // FragmentContainerActivity fills.
        return (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void previewLoadsTheNoteIntoThePageAndSendsTheSampleReply() {
        NoteDetailFragment fragment = open("<p>Hello</p>");
        FragmentContainerActivity activity = (FragmentContainerActivity) fragment.getActivity();
        WebView webView = fragment.webContainer.getWebView();
        // The placeholder is gone and the WebView's grandparent is the root view: the web
        // container took the placeholder's place.
        assertNull(fragment.rootView.findViewById(R.id.placeholder_note_view));
        assertTrue(webView.getParent().getParent() == fragment.rootView);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("previewnew.html"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric loads no real page, so the page-finished callback is fired by hand and the
        // posted work is then run.
        client.onPageFinished(webView, page);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("loadNote('") && script.contains("<p>Hello</p>"));

        // The right action evaluates updateTitle with a fixed title string, not one taken from the
        // note.
        fragment.toolbar.getRightAction().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updateTitle(\"2020年9月问题汇总【每天更新ing】\")", shadowOf(webView).getLastEvaluatedJavascript());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "www.example.com/a"));
        assertEquals("http://www.example.com/a", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // With activity checking on, starting an activity that nothing resolves throws, so this
        // asserts that the ftp link still comes back as handled without that error escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://example.com/f"));
    }

    @Test
    public void noteWithQuotesAndBackslashesReachesThePageAsTheSameJson() {
        // Double quotes, an HTML entity and a single backslash (the Java "\\" in "C:\\new") test
        // the escaping on the way into the script.
        String content = "<p class=\"a\">x &quot;y&quot; C:\\new</p>";
        NoteDetailFragment fragment = open(content);
        WebView webView = fragment.webContainer.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Cuts off the leading "loadNote('" and the trailing "')", leaving the quoted argument.
        String literal = script.substring("loadNote('".length(), script.length() - "')".length());
        // The regex drops one backslash before each escaped character, undoing the script-string
        // escaping. What remains must parse as JSON whose "content" equals the input exactly.
        assertEquals(content, JsonParser.parseString(literal.replaceAll("\\\\(.)", "$1")).getAsJsonObject().get("content").getAsString());
    }
}
