/*
 * Tests how WebAppViewerActivity answers the editor page's request to open the common bottom
 * panel, and what the panel's tools send back to the page. Each test starts a stub server and
 * opens the viewer on an editor URL. It then posts the OPEN message from the page with a JSON body
 * that sets visibility and tools, and works the panel that appears: formatting buttons,
 * editing-status events, tool filtering, and tools that start pickers, uploads or web pages.
 * Replies reach the page as JavaScript run in the WebView and are read back through ShadowWebView.
 * Asynchronous replies are awaited by polling with real sleeps and main-looper idles.
 */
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

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.common.widget.PickListFragment;
import app.core.framework.navigation.FragmentContainerActivity;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.JsonParser;
import e.g.u.w1.KnowledgeSelectActivity;
import server.CourseChatRoutes;
import server.PickerRoutes;

import e.g.q.h.EditingStatusEvent;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorCommonPanelProtocolTest {
    /**
     * The same name is used for commands the panel sends back to the page, as the expected trigger
     * scripts show.
     */
    private static final String OPEN = "CLIENT_OPEN_EDITOR_COMMON_PANNEL";
    private StubServer server;
    private WebAppViewerActivity activity;
    private WebView webView;

    @Before
    public void openEditorPage() throws Exception {
        server = StubServer.start();
        // Must be set before openEditor so that the viewer's requests go to the stub server.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        activity = openEditor();
        webView = activity.findViewById(R.id.web_view);
    }

    /**
     * Builds the viewer with WebViewerParams holding the editor URL and runs its full lifecycle.
     * It is public and static so other tests can open the same page.
     */
    public static WebAppViewerActivity openEditor() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://group.example/editor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        return Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CommonEditorBottomOptionsPanel panel() {
        // The panel is taken as the first child of bottom_container, so it only exists after an
        // OPEN message with show 1.
        return (CommonEditorBottomOptionsPanel) ((android.view.ViewGroup) activity.findViewById(R.id.bottom_container)).getChildAt(0);
    }

    private String lastToPage() {
        // Only the most recent script is kept, so each check has to follow the action that
        // produced it.
        return ((ShadowWebView) shadowOf(webView)).getLastEvaluatedJavascript();
    }

    public static void clickTool(CommonEditorBottomOptionsPanel panel, int position) {
        SwipeRecyclerView page = (SwipeRecyclerView) panel.viewPager.getChildAt(0);
        page.measure(800, 800);
        // A RecyclerView creates no view holders until it is measured and laid out. An 800 by 800
        // layout puts the first tools on screen so findViewHolderForAdapterPosition returns them;
        // an off-screen position gives null and the click throws.
        page.layout(0, 0, 800, 800);
        RecyclerView.ViewHolder holder = page.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    @Test
    public void formattingCommandsGoBackToThePageAndRefreshThePanel() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1}");
        CommonEditorBottomOptionsPanel panel = panel();
        // With no tools list, the first page shows the 7 default items.
        assertEquals(7, ((SwipeRecyclerView) panel.viewPager.getChildAt(0)).getAdapter().getItemCount());
        panel.findViewById(R.id.rl_font_sel).performClick();
        // The font sub-panel opens through posted work, so 200 ms of looper time lets it appear
        // before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean wasBold = panel.bold.isSelected();
        panel.fontPanelView.findViewById(R.id.rl_bold).performClick();
        // The command JSON is passed as a JSON-escaped string argument of jsBridge.trigger,
        // guarded by a window.jsBridge check.
        assertEquals("window.jsBridge && jsBridge.trigger(\"" + OPEN + "\",\"{\\\"setBold\\\":1}\")", lastToPage());
        // The bold button flips its own selection at once, without waiting for a status event from
        // the page.
        assertTrue(panel.bold.isSelected() != wasBold);
        panel.fontPanelView.findViewById(R.id.rl3).performClick();
        assertTrue(lastToPage().contains("{\\\"setTextColor\\\":3}"));
        assertTrue(panel.colorGreen.isSelected());
        panel.findViewById(R.id.rl_style_select).performClick();
        // The list-style button sends its command wrapped in an array.
        assertTrue(lastToPage().contains("[{\\\"setOrderedList\\\":1}]"));
    }

    @Test
    public void statusEventsOfThisPageOnlyRefreshTheListButtons() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1}");
        EditingItemStatus ordered = new Gson().fromJson("{\"orderedListType\":1}", EditingItemStatus.class);
        EventBus.getDefault().post(new EditingStatusEvent(Robolectric.setupActivity(Activity.class), ordered));
        assertFalse(panel().styleIcon.isSelected());
        // Status events carry their source activity. The one from another activity changes
        // nothing, while this activity's orderedListType 1 selects only the style icon.
        EventBus.getDefault().post(new EditingStatusEvent(activity, ordered));
        assertTrue(panel().styleIcon.isSelected());
        assertFalse(panel().composeIcon.isSelected());
    }

    @Test
    public void pageToolsAreFilteredAndANonShowCallHidesThePanel() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_organization_chat\"},{\"name\":\"cx_unknown\"}]}");
        CommonEditorBottomOptionsPanel panel = panel();
        // Neither of these two tool names yields a page, so the pager gets no adapter.
        assertEquals(null, panel.viewPager.getAdapter());
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_web\",\"info\":{\"title\":\"Quiz\",\"url\":\"https://quiz.example/new\"}},{\"name\":\"cx_image\",\"info\":{\"camera\":3}}]}");
        // The web and image tools fit on a single page.
        assertEquals(1, panel.viewPager.getAdapter().getCount());
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":0}");
        // Any show value other than 1 hides the panel.
        assertFalse(panel.isOperationShowing());
    }

    @Test
    public void aWebToolsResultIsHandedToTheEditorPage() throws Exception {
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_web\"}]}");
        clickTool(panel(), 0);
        // A web tool without title and url info starts nothing when clicked.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_web\",\"info\":{\"title\":\"Quiz\",\"url\":\"https://quiz.example/new\"}}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebAppViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewerParams params = started.intent.getParcelableExtra("webViewerParams");
        assertEquals("https://quiz.example/new", params.getUrl());
        // The result's "value" extra is forwarded unchanged to the page as CLIENT_WEB_EXTRAINFO.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("value", "{\"quizId\":5}"));
        assertEquals("window.jsBridge && jsBridge.trigger(\"CLIENT_WEB_EXTRAINFO\",\"{\\\"quizId\\\":5}\")", lastToPage());
    }

    private void bindUploadService() {
        UploadService service = Robolectric.setupService(UploadService.class);
        // Robolectric does not bind services by itself. Registering the real UploadService binder
        // for this intent makes the activity's bindService receive it, so this must run before a
        // tool starts an upload.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity.getApplicationContext(), UploadService.class),
                new ComponentName(activity, UploadService.class), service.onBind(new Intent()));
    }

    private JSONObject awaitExtraInfo() throws Exception {
        return awaitToPage("CLIENT_WEB_EXTRAINFO");
    }

    private JSONObject awaitToPage(String name) throws Exception {
        // Polls up to 500 rounds of 10 ms until the last script mentions name. String.valueOf
        // covers the null returned before any script has run.
        for (int i = 0; i < 500 && !String.valueOf(lastToPage()).contains(name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String sent = lastToPage();
        // Takes the second trigger argument: the text after the first comma, without the closing
        // parenthesis, is a JSON string literal. Wrapping it in brackets and parsing it as an
        // array unescapes it, so trigger("X","{\"a\":1}") yields the object {"a":1}. If no script
        // arrived, sent is null and this throws.
        return new JSONObject(new org.json.JSONArray("[" + sent.substring(sent.indexOf(',') + 1, sent.length() - 1) + "]").getString(0));
    }

    @Test
    public void aVideoPickedForThePageIsUploaded() throws Exception {
        bindUploadService();
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_video\"}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The video tool opens the system content picker rather than an app screen.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        File video = File.createTempFile("clip", ".mp4");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));
        JSONObject result = awaitExtraInfo();
        assertEquals("video", result.getString("type"));
        // For a file URI, the uploaded entry is named after the temp file.
        assertEquals(video.getName(), result.getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void aVideoPickedFromAProviderIsUploadedUnderItsDisplayName() throws Exception {
        bindUploadService();
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_video\"}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/clip.mp4");
        // The shadow resolver serves three bytes for this content URI, so the upload reports size
        // 3 and takes clip.mp4 as its name.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("abc".getBytes()));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        JSONObject video = awaitExtraInfo().getJSONArray("data").getJSONObject(0);
        assertEquals("clip.mp4", video.getString("name"));
        assertEquals(3, video.getInt("size"));
    }

    /** Picks one new three-byte image in the album that the image tool of camera type opens. */
    private File pickFromAlbum(int camera, int maxSize) throws Exception {
        // Callers pass camera 1 with maxSize 1 and the multi type with 9. The started album intent
        // must carry that limit as imgMaxSize.
        bindUploadService();
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_image\",\"info\":{\"camera\":" + camera + "}}]}");
        clickTool(panel(), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(maxSize, started.intent.getIntExtra("imgMaxSize", 0));

        File image = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        AlbumItem item = new AlbumItem();
        item.setMediaPath(image.getPath());
        ArrayList<AlbumItem> picked = new ArrayList<>();
        picked.add(item);
        // The album result returns the picked items under selectedBmp, the extra the activity
        // reads.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        return image;
    }

    @Test
    public void albumImagesAreUploadedAndTheirAnswerHandedToThePage() throws Exception {
        File image = pickFromAlbum(1, 1);
        JSONObject result = awaitExtraInfo();
        assertEquals("image", result.getString("type"));
        assertEquals(image.getName(), result.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(3, result.getJSONArray("data").getJSONObject(0).getInt("size"));
    }

    @Test
    public void multiImagesGoThroughTheImageEditorBeforeTheUpload() throws Exception {
        // With the multi camera type, a picked image first goes to EditImageActivity under
        // filePath and is only uploaded after that activity returns.
        File image = pickFromAlbum(EditorCommonPanelProtocol.CAMERA_TYPE_MULTI, 9);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(image.getPath(), edit.intent.getStringExtra("filePath"));
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("images", edit.intent.getStringExtra("images")));
        assertEquals(image.getName(), awaitExtraInfo().getJSONArray("data").getJSONObject(0).getString("name"));
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 rounds of 20 ms and then asserts, so a timeout fails the test instead of
        // passing silently.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Builds the picker screen from the intent the tool started and waits until its list has
     * loaded at least one row from the stub server.
     */
    private static PickListFragment<?> openPicker(Intent intent) throws Exception {
        final PickListFragment<?> picker = (PickListFragment<?>) Robolectric.buildActivity(FragmentContainerActivity.class, intent)
                .setup().get().getFragment();
        await(() -> picker.list.getAdapter() != null && picker.list.getAdapter().getCount() > 0);
        return picker;
    }

    private static void login() {
        Account account = new Account();
        account.setUid("t1");
        account.setPuid("pt1");
        // The stub routes key their data by puid "pt1", so every picker test logs in first.
        AccountManager.getInstance().setAccount(account);
    }

    @Test
    public void cloudDiskFilesOfSupportedTypesArePickedThroughTheRouter() throws Exception {
        login();
        PickerRoutes.DISK.put("pt1", JsonParser.parseString("[{resid:'r1',name:'plan.doc',suffix:'doc'},"
                + "{resid:'r2',name:'song.mp3',suffix:'mp3'},{resid:'r3',name:'memo.pdf',suffix:'pdf'}]").getAsJsonArray());
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_cloud\",\"info\":{\"supports\":[\"doc\",\"pdf\"]}}]}");
        clickTool(panel(), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The cloud tool is given no count limit here, and the started rules carry a maximum of
        // 10.
        assertEquals(10, ((CloudSelectRules) started.getSerializableExtra("rules")).maxCount);
        PickListFragment<?> picker = openPicker(started);
        // The mp3 file is dropped because only doc and pdf are supported, leaving two rows with
        // memo.pdf at index 1.
        assertEquals(2, picker.list.getAdapter().getCount());
        assertEquals("memo.pdf", picker.list.getAdapter().getItem(1));
        // The arguments are view, position and id. Only the position and id matter to the list's
        // checked state.
        picker.list.performItemClick(null, 1, 1);
        picker.getView().findViewById(R.id.pick_done).performClick();
        JSONObject result = awaitExtraInfo();
        assertEquals("cloud", result.getString("type"));
        assertEquals(1, result.getJSONArray("data").length());
        assertEquals("r3", result.getJSONArray("data").getJSONObject(0).getString("resid"));
    }

    @Test
    public void groupsArePickedUpToTheToolsLimit() throws Exception {
        login();
        PickerRoutes.GROUPS.put("pt1", JsonParser.parseString(
                "[{id:'g1',name:'读书会'},{id:'g2',name:'跑团'},{id:'g3',name:'摄影'}]").getAsJsonArray());
        WebAppViewerActivityTest.postFromPage(webView, OPEN,
                "{\"show\":1,\"tools\":[{\"name\":\"cx_group\",\"info\":{\"maxSelectLimitCount\":2}}]}");
        clickTool(panel(), 0);
        PickListFragment<?> picker = openPicker(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            picker.list.performItemClick(null, i, i);
        }
        // With maxSelectLimitCount 2, the third click is refused, so only g1 and g2 stay checked
        // and are returned in list order.
        assertEquals(2, picker.list.getCheckedItemCount());
        picker.getView().findViewById(R.id.pick_done).performClick();
        JSONObject result = awaitExtraInfo();
        assertEquals("group", result.getString("type"));
        assertEquals(2, result.getJSONArray("data").length());
        assertEquals("g2", result.getJSONArray("data").getJSONObject(1).getString("id"));
    }

    @Test
    public void libraryResourcesArePickedForThePage() throws Exception {
        login();
        // The library holds a news entry and a course entry. Each content field is a JSON string
        // that the picker reads for its row title.
        CourseChatRoutes.LIBRARY.put("pt1", JsonParser.parseString("[{cataid:'100000015',key:'w1',content:'{\"resTitle\":\"校园新闻\"}'},"
                + "{cataid:'100000002',key:'tea_c2',content:'{\"id\":\"c2\",\"name\":\"数据结构\"}'}]").getAsJsonArray());
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_subscribe\"}]}");
        clickTool(panel(), 0);
        final PickListFragment<?> picker = openPicker(shadowOf(activity).getNextStartedActivityForResult().intent);
        // Waits until the first row shows the resTitle from its content JSON before picking the
        // second row.
        await(() -> "校园新闻".equals(picker.list.getAdapter().getItem(0)));
        picker.list.performItemClick(null, 1, 1);
        picker.getView().findViewById(R.id.pick_done).performClick();
        JSONObject result = awaitExtraInfo();
        assertEquals("resource", result.getString("type"));
        assertEquals("tea_c2", result.getJSONArray("data").getJSONObject(0).getString("key"));
    }

    @Test
    public void chaptersOfACoursePickedGoToThePageAsTheChosenChapters() throws Exception {
        login();
        CourseChatRoutes.LIBRARY.put("pt1", JsonParser.parseString(
                "[{cataid:'100000002',key:'tea_c2',content:'{\"id\":\"c2\",\"name\":\"数据结构\"}'}]").getAsJsonArray());
        // Course c2 has three chapter rows; the first chapter lists 1.1 as its child.
        CourseChatRoutes.COURSES.put("c2", JsonParser.parseString("{id:'c2',name:'数据结构',clazzList:[],"
                + "chapterList:[{id:'1',name:'第一章',layer:1,childList:[{id:'1.1',layer:2}]},{id:'1.1',name:'第一节',layer:2},"
                + "{id:'2',name:'第二章',layer:1}]}").getAsJsonObject());
        WebAppViewerActivityTest.postFromPage(webView, OPEN, "{\"show\":1,\"tools\":[{\"name\":\"cx_chapter\"}]}");
        clickTool(panel(), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        final KnowledgeSelectActivity courses = Robolectric.buildActivity(KnowledgeSelectActivity.class, started).setup().get();
        // The course list built from the started intent must show exactly the one course entry
        // from the library.
        await(() -> courses.list.getAdapter() != null && courses.list.getAdapter().getCount() == 1);
        courses.list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult chapters = shadowOf(courses).getNextStartedActivityForResult();
        final CourseChapterSelectorActivity picker = Robolectric.buildActivity(CourseChapterSelectorActivity.class, chapters.intent)
                .setup().get();
        await(() -> picker.chapters.size() == 3);
        picker.chapterList.measure(800, 800);
        picker.chapterList.layout(0, 0, 800, 800);
        // Checking the first chapter also selects its child, so the page later receives two
        // chapters with 1.1 second.
        picker.chapterList.getChildAt(0).findViewById(R.id.cbSelector).performClick();
        picker.titleBar.getRightAction().performClick();

        // The message name is matched exactly as the code spells it.
        JSONObject info = new JSONObject(awaitToPage("CLIENT_LESSON_CHOOSECHPATER").getString("selectInfo"));
        assertEquals("数据结构", info.getString("name"));
        assertEquals(2, info.getJSONArray("chapterList").length());
        assertEquals("1.1", info.getJSONArray("chapterList").getJSONObject(1).getString("id"));
        shadowOf(courses).receiveResult(chapters.intent, Activity.RESULT_OK, null);
        // Returning OK from the chapter picker finishes the course list too.
        assertTrue(courses.isFinishing());
    }
}
