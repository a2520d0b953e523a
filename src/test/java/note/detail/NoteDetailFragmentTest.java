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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailFragmentTest {

    @Test
    public void previewLoadsTheNoteIntoThePageAndSendsTheSampleReply() {
        Bundle args = new Bundle();
        args.putString(NoteDetailFragment.ARG_CONTENT, "<p>Hello</p>");
        Intent intent = ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), NoteDetailFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        NoteDetailFragment fragment = (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        WebView webView = fragment.webContainer.getWebView();
        assertNull(fragment.rootView.findViewById(R.id.placeholder_note_view));
        assertTrue(webView.getParent().getParent() == fragment.rootView);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("previewnew.html"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, page);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("loadNote('") && script.contains("<p>Hello</p>"));

        fragment.toolbar.getRightAction().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updateTitle(\"2020年9月问题汇总【每天更新ing】\")", shadowOf(webView).getLastEvaluatedJavascript());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "www.example.com/a"));
        assertEquals("http://www.example.com/a", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }
}
