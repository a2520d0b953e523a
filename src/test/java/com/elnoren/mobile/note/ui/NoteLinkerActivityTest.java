/*
 * Tests NoteLinkerActivity, which fetches a web page from a per-test StubServer and returns its
 * title, description and first image as result extras. In the first test the linker is started
 * from the editor's cx_copy_link tool. It turns away an empty address and one without a scheme,
 * then fetches a valid page, and its result is fed back to the editor, which passes it to the page
 * through JavaScript. In the second test the linker runs on its own, and a page whose image is a
 * data URI still returns its title, with an empty image.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import e.g.u.n2.b0.u.EditorCommonPanelProtocolTest;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoteLinkerActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The server address must be in place before any activity is built so that the linker
        // fetches from this stub.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFetchedPagesTitleTextAndImageGoToTheEditorAndBadAddressesAreRefused() throws Exception {
        // The title contains an HTML entity that must come back decoded. The description comes
        // from the meta tag. Of the two images, only the first, a root-relative path, is expected
        // to be returned.
        server.files.put("/c1/home.html", ("<html><head><title>Java &amp; 课程主页</title>"
                + "<meta name=\"description\" content=\"第一章 入门\"></head>"
                + "<body><img src=\"/img/logo.png\"><img src=\"b.png\"></body></html>").getBytes(StandardCharsets.UTF_8));
        WebAppViewerActivity editor = EditorCommonPanelProtocolTest.openEditor();
        WebView webView = editor.findViewById(R.id.web_view);
        WebAppViewerActivityTest.postFromPage(webView, "CLIENT_OPEN_EDITOR_COMMON_PANNEL", "{\"show\":1,\"tools\":[{\"name\":\"cx_copy_link\"}]}");
        EditorCommonPanelProtocolTest.clickTool((CommonEditorBottomOptionsPanel) ((ViewGroup) editor.findViewById(R.id.bottom_container)).getChildAt(0), 0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        NoteLinkerActivity linker = Robolectric.buildActivity(NoteLinkerActivity.class, started).setup().get();
        EditText address = linker.findViewById(R.id.et_linker_url);

        // With the field empty, OK shows a toast prompting for a link and nothing is fetched.
        linker.findViewById(R.id.btn_linker_ok).performClick();
        assertEquals("请输入网页链接", ShadowToast.getTextOfLatestToast());
        // An address without a scheme is refused with a format-error toast, and the screen stays
        // open.
        address.setText("learn.example/c1/home.html");
        linker.findViewById(R.id.btn_linker_ok).performClick();
        assertEquals("链接格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(linker.isFinishing());

        address.setText("https://learn.example/c1/home.html");
        linker.findViewById(R.id.btn_linker_ok).performClick();
        // The fetch is asynchronous, so await polls until the linker finishes.
        EditorCommonPanelProtocolTest.await(linker::isFinishing);
        Intent result = shadowOf(linker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(linker).getResultCode());
        assertEquals("Java & 课程主页", result.getStringExtra("title"));
        assertEquals("第一章 入门", result.getStringExtra("text"));
        // The root-relative image path is resolved against the page's host, not its /c1/
        // directory.
        assertEquals("https://learn.example/img/logo.png", result.getStringExtra("img"));
        // The linker's result is delivered to the editor as if the started activity had returned,
        // which makes the editor run JavaScript in its web view.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
        String toPage = ((ShadowWebView) shadowOf(webView)).getLastEvaluatedJavascript();
        // The evaluated script is passed as the assertion message so it can be read when the check
        // fails.
        assertTrue(toPage, toPage.contains("CLIENT_WEB_EXTRAINFO") && toPage.contains("resource") && toPage.contains("第一章 入门"));
    }

    @Test
    public void aPageWhoseImageCannotBeResolvedStillGivesItsLink() throws Exception {
        server.files.put("/c1/lazy.html", "<html><title>T</title><img src=\"data:image/gif;base64,R0lG\"></html>"
                .getBytes(StandardCharsets.UTF_8));
        // Built with no intent, this shows the linker does not need the editor's launch extras.
        NoteLinkerActivity linker = Robolectric.buildActivity(NoteLinkerActivity.class).setup().get();
        ((EditText) linker.findViewById(R.id.et_linker_url)).setText("https://learn.example/c1/lazy.html");
        linker.findViewById(R.id.btn_linker_ok).performClick();
        EditorCommonPanelProtocolTest.await(linker::isFinishing);
        assertEquals("T", shadowOf(linker).getResultIntent().getStringExtra("title"));
        // When the image cannot be resolved, the img extra is an empty string rather than absent.
        assertEquals("", shadowOf(linker).getResultIntent().getStringExtra("img"));
    }
}
