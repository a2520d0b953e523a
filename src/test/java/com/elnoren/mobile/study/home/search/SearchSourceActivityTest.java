/*
 * Robolectric tests for the search screen, which fetches word suggestions from a stub server and
 * opens results in the web viewer. setUp seeds three words and resets the view-model factory so
 * each test builds its view models afresh. open passes a search URL and hint only when a URL is
 * given, so a null URL exercises the default hint and DEFAULT_SEARCH_URL. startedUrl reads the URL
 * out of the next started intent, or returns null when none was started.
 */
package com.elnoren.mobile.study.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.mobile.study.home.search.SearchSourceFragment;
import server.SearchRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSourceActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // Two words start with 数 and one starts with 英; the suggestion counts checked below depend
        // on this.
        SearchRoutes.of(server).words.addAll(Arrays.asList("数学分析", "数据结构", "英语"));
        java.lang.reflect.Field factory = android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms gives about 10 s before the closing assert fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private SearchSourceActivity open(String url, String hint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSourceActivity.class);
        if (url != null) {
            intent.putExtra("home_search_url", url).putExtra("home_search_hint", hint);
        }
        return Robolectric.buildActivity(SearchSourceActivity.class, intent).setup().get();
    }

    private static String startedUrl(SearchSourceActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which lets the tests assert that a search opened nothing.
        return started == null ? null : ((WebViewerParams) started.getParcelableExtra("webViewerParams")).getUrl();
    }

    @Test
    public void typingSuggestsAndATappedSuggestionOpensItsResults() throws Exception {
        SearchSourceActivity activity = open("https://m.portal.example/mobile/searchbox", "找资源");
        assertEquals("找资源", activity.searchEditText.getHint().toString());
        activity.searchEditText.setText("数");
        waitFor(() -> activity.searchFragment.tipAdapter != null && activity.searchFragment.tipAdapter.getCount() == 2);
        // Suggestions keep the server's order, so 数据结构 comes second.
        assertEquals("数据结构", activity.searchFragment.tipAdapter.getItem(1));

        ListView tips = activity.findViewById(R.id.lv_tips);
        // Tapping a suggestion fills the field, adds the word as the panel's first child and
        // starts the search at once.
        tips.performItemClick(null, 1, 1);
        assertEquals("数据结构", activity.searchEditText.getText().toString());
        assertEquals("数据结构", ((TextView) activity.searchPanel.getChildAt(0)).getText().toString());
        Uri results = Uri.parse(startedUrl(activity));
        // The results URL keeps the given path and carries the word as the keyword query
        // parameter.
        assertEquals("/mobile/searchbox", results.getPath());
        assertEquals("数据结构", results.getQueryParameter("keyword"));
    }

    @Test
    public void anEmptyQuerySearchesNothingAndShowsThePanel() throws Exception {
        SearchSourceActivity activity = open(null, null);
        assertEquals(activity.getString(R.string.string_home_search_information), activity.searchEditText.getHint().toString());
        activity.searchEditText.setText("英");
        waitFor(() -> activity.searchFragment.tipAdapter != null && activity.searchFragment.tipAdapter.getCount() == 1);
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());

        activity.searchEditText.setText("");
        // Drains the main looper so the views reflect the emptied field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.clearButton.getVisibility());
        assertEquals(View.VISIBLE, activity.searchPanel.getVisibility());
        // A query of only spaces starts no search.
        activity.searchEditText.setText("  ");
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(startedUrl(activity));

        activity.searchEditText.setText("英语");
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no URL passed in, the search uses DEFAULT_SEARCH_URL; the query is stripped before
        // comparing so only the base is checked.
        assertEquals(SearchSourceFragment.DEFAULT_SEARCH_URL, Uri.parse(startedUrl(activity)).buildUpon().clearQuery().build().toString());
    }
}
