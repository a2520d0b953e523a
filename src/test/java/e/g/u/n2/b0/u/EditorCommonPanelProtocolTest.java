package e.g.u.n2.b0.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.UploadService;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;
import com.fanzhou.common.AlbumItem;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import e.g.q.h.EditingStatusEvent;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorCommonPanelProtocolTest {
    private static final String OPEN = "CLIENT_OPEN_EDITOR_COMMON_PANNEL";
    private StubServer server;
    private WebAppViewerActivity activity;
    private WebView webView;

    @Before
    public void openEditorPage() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://group.example/editor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.web_view);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CommonEditorBottomOptionsPanel panel() {
        return (CommonEditorBottomOptionsPanel) ((android.view.ViewGroup) activity.findViewById(R.id.bottom_container)).getChildAt(0);
    }

    private String lastToPage() {
        return ((ShadowWebView) shadowOf(webView)).getLastEvaluatedJavascript();
    }

    private static void clickTool(CommonEditorBottomOptionsPanel panel, int position) {
        SwipeRecyclerView page = (SwipeRecyclerView) panel.viewPager.getChildAt(0);
        page.measure(800, 800);
        page.layout(0, 0, 800, 800);
        RecyclerView.ViewHolder holder = page.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    @Test
    public void formattingCommandsGoBackToThePageAndRefreshThePanel() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1}");
        CommonEditorBottomOptionsPanel panel = panel();
        assertEquals(7, ((SwipeRecyclerView) panel.viewPager.getChildAt(0)).getAdapter().getItemCount());
        panel.findViewById(R.id.rl_font_sel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean wasBold = panel.bold.isSelected();
        panel.fontPanelView.findViewById(R.id.rl_bold).performClick();
        assertEquals("window.jsBridge && jsBridge.trigger(\"" + OPEN + "\",\"{\\\"setBold\\\":1}\")", lastToPage());
        assertTrue(panel.bold.isSelected() != wasBold);
        panel.fontPanelView.findViewById(R.id.rl3).performClick();
        assertTrue(lastToPage().contains("{\\\"setTextColor\\\":3}"));
        assertTrue(panel.colorGreen.isSelected());
        panel.findViewById(R.id.rl_style_select).performClick();
        assertTrue(lastToPage().contains("[{\\\"setOrderedList\\\":1}]"));
    }

    @Test
    public void statusEventsOfThisPageOnlyRefreshTheListButtons() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1}");
        EditingItemStatus ordered = new Gson().fromJson("{\"orderedListType\":1}", EditingItemStatus.class);
        EventBus.getDefault().post(new EditingStatusEvent(Robolectric.setupActivity(Activity.class), ordered));
        assertFalse(panel().styleIcon.isSelected());
        EventBus.getDefault().post(new EditingStatusEvent(activity, ordered));
        assertTrue(panel().styleIcon.isSelected());
        assertFalse(panel().composeIcon.isSelected());
    }

    @Test
    public void pageToolsAreFilteredAndANonShowCallHidesThePanel() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_organization_chat\"},{\"name\":\"cx_unknown\"}]}");
        CommonEditorBottomOptionsPanel panel = panel();
        assertEquals(null, panel.viewPager.getAdapter());
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_web\",\"info\":{\"title\":\"Quiz\",\"url\":\"https://quiz.example/new\"}},{\"name\":\"cx_image\",\"info\":{\"camera\":3}}]}");
        assertEquals(1, panel.viewPager.getAdapter().getCount());
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":0}");
        assertFalse(panel.isOperationShowing());
    }

    @Test
    public void aWebToolsResultIsHandedToTheEditorPage() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_web\",\"info\":{\"title\":\"Quiz\",\"url\":\"https://quiz.example/new\"}}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebAppViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewerParams params = started.intent.getParcelableExtra("webViewerParams");
        assertEquals("https://quiz.example/new", params.getUrl());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("value", "{\"quizId\":5}"));
        assertEquals("window.jsBridge && jsBridge.trigger(\"CLIENT_WEB_EXTRAINFO\",\"{\\\"quizId\\\":5}\")", lastToPage());
    }

    private void bindUploadService() {
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity.getApplicationContext(), UploadService.class),
                new ComponentName(activity, UploadService.class), service.onBind(new Intent()));
    }

    private JSONObject awaitExtraInfo() throws Exception {
        for (int i = 0; i < 500 && !String.valueOf(lastToPage()).contains("CLIENT_WEB_EXTRAINFO"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String sent = lastToPage();
        return new JSONObject(new org.json.JSONArray("[" + sent.substring(sent.indexOf(',') + 1, sent.length() - 1) + "]").getString(0));
    }

    @Test
    public void aVideoPickedForThePageIsUploaded() throws Exception {
        bindUploadService();
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_video\"}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        File video = File.createTempFile("clip", ".mp4");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));
        JSONObject result = awaitExtraInfo();
        assertEquals("video", result.getString("type"));
        assertEquals(video.getName(), result.getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void albumImagesAreUploadedAndTheirAnswerHandedToThePage() throws Exception {
        bindUploadService();
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_image\",\"info\":{\"camera\":1}}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("imgMaxSize", 0));

        File image = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        AlbumItem item = new AlbumItem();
        item.setMediaPath(image.getPath());
        ArrayList<AlbumItem> picked = new ArrayList<>();
        picked.add(item);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        JSONObject result = awaitExtraInfo();
        assertEquals("image", result.getString("type"));
        assertEquals(image.getName(), result.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(3, result.getJSONArray("data").getJSONObject(0).getInt("size"));
    }
}
