/*
 * Runs CreateTopicActivityNew, which writes, edits, forwards and drafts group topics, against a
 * local HTTP server. The tests also call the server's topic and label endpoints directly through
 * call(). Before each test an account with uid 502 and puid 501 is set, the static lastClickTime
 * in CommonUtils is reset, the test subscribes on EventBus, and the storage permission is granted.
 * After each test every opened activity's autosave timer is cancelled and the server is stopped.
 * Tests fill in the fields, tick labels, tap send, then check the server's stored topic, the draft
 * DAO, toasts and posted refresh events.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.EventCache;
import app.core.framework.navigation.FragmentContainerActivity;
import app.main.module.group.dao.TopicHistoryDao;
import app.main.module.group.event.TopicDetailRefreshEvent;
import app.main.module.group.event.TopicRefreshEvent;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityNewTest {
    private StubServer server;
    /**
     * Refresh events in the order they were posted, so events.get(0) is the first one posted
     * during the test.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Static so that the static open() can record each activity; stop() cancels their timers and
     * clears the list.
     */
    private static final List<CreateTopicActivityNew> opened = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setUid("502");
        account.setPuid("501");
        AccountManager.getInstance().setAccount(account);
        // Resets the private static lastClickTime in CommonUtils to 0 by reflection, so a value
        // left over from an earlier test does not carry into this one's clicks.
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Registering delivers the events handled by the two @Subscribe methods below into events.
        // stop() unregisters, so one test's listener never outlives it.
        EventBus.getDefault().register(this);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        for (CreateTopicActivityNew activity : opened) {
            // The autosave timer belongs to the activity. Cancelling it keeps its tasks from
            // running after this test's server has stopped.
            if (activity.autoSaveTimer != null) {
                activity.autoSaveTimer.cancel();
            }
        }
        opened.clear();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onTopicRefresh(TopicRefreshEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onDetailRefresh(TopicDetailRefreshEvent event) {
        events.add(event);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Unlike the helpers in the other tests, this one gives up silently after 500 tries (about
        // 5 s). A timeout then surfaces in the assertion that follows.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * With a form, setDoOutput makes HttpURLConnection send a POST with that body; without one it
     * sends a GET. The whole response is read and returned as UTF-8 text.
     */
    private String call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            return bytes.toString("UTF-8");
        }
    }

    private JSONObject topicOnServer(String uuid) throws Exception {
        // Returns the whole response. data holds the topic, and result is 0 when the server has
        // none under this uuid, as one test asserts.
        return new JSONObject(call("/apis/topic/getTopicBody?topicUUID=" + uuid, null));
    }

    /** A group on board bbs1 whose labels A and B are on the server too. */
    private Group groupWithLabels() throws Exception {
        List<TopicTagsInfo> labels = new ArrayList<>();
        for (String name : new String[]{"A", "B"}) {
            // Each label is created on the server first, so the uuid inside data, parsed into
            // TopicTagsInfo, is one the server knows.
            labels.add(new Gson().fromJson(new JSONObject(call("/apis/label/saveLabel", "bbsid=bbs1&name=" + name))
                    .getJSONObject("data").toString(), TopicTagsInfo.class));
        }
        // The group's id g1 and bbsid bbs1 match the keys used in the draft lookups, and its
        // circleLabel holds the two labels in the order they were created.
        return new Gson().fromJson("{\"id\":\"g1\",\"bbsid\":\"bbs1\",\"circleLabel\":" + new Gson().toJson(labels) + "}", Group.class);
    }

    private static Bundle groupArgs(Group group) {
        Bundle args = new Bundle();
        args.putInt(CreateTopicActivityNew.KEY_FROM, CreateTopicActivityNew.MODE_GROUP);
        args.putParcelable(CreateTopicActivityNew.KEY_GROUP_INFO, group);
        return args;
    }

    private static CreateTopicActivityNew open(Bundle args, String forwardText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class);
        intent.putExtra(CreateTopicActivityNew.KEY_ARGS, args);
        intent.putExtra(CreateTopicActivityNew.KEY_FORWARD_TEXT, forwardText);
        // setup() takes the activity through create, start and resume. The idle call then runs
        // anything those steps posted to the main looper.
        CreateTopicActivityNew activity = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
        opened.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void write(Activity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
    }

    private static String draftUuid(CreateTopicActivityNew activity) {
        // The editor fragment's EditorData id is the uuid a new topic is stored under on the
        // server, and the key its draft is saved with.
        EditorData data = activity.editorFragment.getArguments().getParcelable("editorData");
        return data.getId();
    }

    private static void send(CreateTopicActivityNew activity) {
        // Advances the main looper clock by a second before tapping the send action, then runs
        // whatever the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.rightAction.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox label(Activity activity, int index) {
        return (CheckBox) ((LinearLayout) activity.findViewById(R.id.ll_labels)).getChildAt(index);
    }

    @Test
    public void writesANewTopicWithItsTickedLabels() throws Exception {
        Group group = groupWithLabels();
        CreateTopicActivityNew activity = open(groupArgs(group), null);
        // The blank line in the content is collapsed when sending: the server stores the text as
        // "line one\nline two".
        write(activity, "Exam", "line one\n\nline two");
        label(activity, 0).setChecked(true);
        label(activity, 1).setChecked(true);
        send(activity);
        await(activity::isFinishing);

        JSONObject topic = topicOnServer(draftUuid(activity)).getJSONObject("data");
        assertEquals("Exam", topic.getString("title"));
        assertEquals("line one\nline two", topic.getString("text_content"));
        // Ticked labels are sent as their uuids, joined with commas in display order. A new topic
        // posts a TopicRefreshEvent of type all.
        assertEquals(group.getCircleLabel().get(0).getUuid() + "," + group.getCircleLabel().get(1).getUuid(), topic.getString("label"));
        assertEquals("all", ((TopicRefreshEvent) events.get(0)).getType());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnEmptyTopicAndOneWhoseVoiceIsStillUploading() throws Exception {
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        // With both title and content empty, send only shows the topiclist_send_wirte toast.
        send(activity);
        assertEquals(activity.getString(R.string.topiclist_send_wirte), ShadowToast.getTextOfLatestToast());

        ArrayList<Attachment> voice = new ArrayList<>();
        // With this voice attachment present, send shows the topiclist_send_topic_files toast, and
        // the screen stays open.
        voice.add(new Gson().fromJson("{\"attachmentType\":26,\"att_voice\":{\"objectId\":\"o1\"}}", Attachment.class));
        activity.editorFragment.addAttachments(voice);
        send(activity);
        assertEquals(activity.getString(R.string.topiclist_send_topic_files), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither attempt reached the server, since no topic exists under the draft uuid. The
        // server also answers result 0 to an addTopic with an empty title and content.
        assertEquals(0, topicOnServer(draftUuid(activity)).getInt("result"));
        assertEquals(0, new JSONObject(call("/apis/topic/addTopic", "uuid=u9&topicTitle=&topicContent=")).getInt("result"));
    }

    @Test
    public void aTopicWithOnlyAnAttachmentIsRefusedAndCanBeSentAgain() throws Exception {
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        ArrayList<Attachment> image = new ArrayList<>();
        // An attachment alone still counts as empty. The toast is shown, and the send action is
        // re-enabled so the user can send again.
        image.add(new Gson().fromJson("{\"attachmentType\":1}", Attachment.class));
        activity.editorFragment.addAttachments(image);
        send(activity);
        assertEquals("内容/文字/附件不能同时为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.rightAction.isEnabled());
    }

    @Test
    public void editsATopicLoadedFromTheServer() throws Exception {
        // Puts topic t1 on the server. In edit mode the activity loads its title and content
        // asynchronously from KEY_UUID, which is why the test waits for the title.
        call("/apis/topic/addTopic", "bbsid=bbs1&uuid=t1&topicTitle=Old&topicContent=old+text");
        Bundle args = new Bundle();
        args.putInt(CreateTopicActivityNew.KEY_FROM, CreateTopicActivityNew.MODE_EDIT_TOPIC);
        args.putParcelable(CreateTopicActivityNew.KEY_GROUP_INFO, groupWithLabels());
        args.putString(CreateTopicActivityNew.KEY_TOPIC_ID, "1");
        args.putString(CreateTopicActivityNew.KEY_UUID, "t1");
        CreateTopicActivityNew activity = open(args, null);
        EditText title = activity.findViewById(R.id.et_title);
        await(() -> "Old".equals(title.getText().toString()));
        assertEquals("old text", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());

        title.setText("New");
        // Sending in edit mode updates t1 in place and posts a TopicDetailRefreshEvent rather than
        // a TopicRefreshEvent.
        send(activity);
        await(activity::isFinishing);
        assertEquals("New", topicOnServer("t1").getJSONObject("data").getString("title"));
        assertTrue(events.get(0) instanceof TopicDetailRefreshEvent);
    }

    @Test
    public void autoSavesADraftWithItsLabelsAndDiscardsItOnLeaving() throws Exception {
        Group group = groupWithLabels();
        CreateTopicActivityNew activity = open(groupArgs(group), null);
        write(activity, "Draft", "some text");
        label(activity, 1).setChecked(true);
        TopicHistoryDao drafts = TopicHistoryDao.getInstance(activity);
        // The autosave timer writes the draft under the user uid, group id, bbs id and draft uuid,
        // so the test waits until that key exists.
        await(() -> drafts.exists("502", "g1", "bbs1", draftUuid(activity)));

        TopicHistory draft = drafts.query("502", "g1", "bbs1", draftUuid(activity));
        assertEquals("Draft", draft.getTitle());
        // An autosaved draft has isNormalSave 1, and its label_list is a JSON array holding only
        // the ticked label.
        assertEquals(1, draft.getIsNormalSave());
        TopicTagsInfo[] saved = new Gson().fromJson(draft.getLabel_list(), TopicTagsInfo[].class);
        assertEquals(1, saved.length);
        assertEquals(group.getCircleLabel().get(1).getUuid(), saved[0].getUuid());

        // After a second, back shows draftPopup. Its tv_first action discards the draft and
        // finishes, so the stored draft is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.draftPopup.isShowing());
        activity.draftPopup.getContentView().findViewById(R.id.tv_first).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(drafts.exists("502", "g1", "bbs1", draftUuid(activity)));
    }

    @Test
    public void savesTheDraftOnRequestAndCloses() throws Exception {
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        write(activity, "Kept", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        // tv_second saves the draft with isNormalSave 0, posts a TopicRefreshEvent of type
        // Topic_Draft, and finishes with RESULT_CANCELED.
        activity.draftPopup.getContentView().findViewById(R.id.tv_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Topic_Draft", ((TopicRefreshEvent) events.get(0)).getType());
        TopicHistoryDao drafts = TopicHistoryDao.getInstance(activity);
        assertEquals(0, drafts.query("502", "g1", "bbs1", draftUuid(activity)).getIsNormalSave());
    }

    @Test
    public void restoresTheDraftOfATopicAndGivesItUpOnLeaving() throws Exception {
        // The stored HTML content comes back as plain text in et_content, so the p tags are
        // stripped.
        TopicHistoryDao drafts = restoreDraft("<p>kept words</p>");
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        assertEquals("Saved", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());
        assertEquals("kept words", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());

        activity.onBackPressed();
        // For a restored draft, back shows a CustomerDialog rather than draftPopup. OK deletes
        // draft d1 and posts a Topic_Draft refresh.
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(drafts.exists("502", "g1", "bbs1", "d1"));
        assertEquals("Topic_Draft", ((TopicRefreshEvent) events.get(0)).getType());
    }

    /** Stores draft d1 of group g1 with the given content, and opens the topic d1 next. */
    private static TopicHistoryDao restoreDraft(String content) {
        TopicHistoryDao drafts = TopicHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        TopicHistory saved = new TopicHistory();
        saved.setUid("502");
        saved.setGroupId("g1");
        saved.setGroupBBSId("bbs1");
        saved.setUuid("d1");
        saved.setTitle("Saved");
        saved.setRtfContent(content);
        // Keyed by uid 502, group g1 and bbs bbs1, matching the account and groupWithLabels(). The
        // Topic put in EventCache under KEY_TOPIC makes the next activity opened restore d1.
        drafts.save(saved);
        Topic topic = new Topic();
        topic.setUuid("d1");
        EventCache.getInstance().put(CreateTopicActivityNew.KEY_TOPIC, topic);
        return drafts;
    }

    @Test
    public void aRestoredDraftKeepsItsImagesButOneWithoutASource() throws Exception {
        // Of the two img tags, only the one with a src is sent, so the stored topic has one
        // img_data entry.
        restoreDraft("<p>kept words</p><img src=\"http://img.example/1.png\"><img src=\"\">");
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        send(activity);
        await(activity::isFinishing);
        JSONObject topic = topicOnServer("d1").getJSONObject("data");
        assertEquals(1, topic.getJSONArray("img_data").length());
    }

    @Test
    public void forwardsTextAndPicturesIntoAGroup() throws Exception {
        Group group = groupWithLabels();
        Bundle args = new Bundle();
        args.putInt(CreateTopicActivityNew.KEY_FROM, CreateTopicActivityNew.MODE_FORWARD);
        // Forward mode takes its ForwardParams, its target groups and its pictures from these
        // args. The text from KEY_FORWARD_TEXT becomes the topic content.
        args.putParcelable("forwardParams", new ForwardParams(1, new SourceData(), Collections.emptyList()));
        args.putParcelableArrayList("selectedGroups", new ArrayList<>(Collections.singletonList(group)));
        ArrayList<ForwardPictureInfo> pictures = new ArrayList<>();
        pictures.add(new ForwardPictureInfo("http://img.example/1.png"));
        // A local path is also forwarded, but only the http picture ends up in img_data.
        pictures.add(new ForwardPictureInfo("/sdcard/2.png"));
        args.putParcelableArrayList("pictureList", pictures);
        CreateTopicActivityNew activity = open(args, "shared words");
        // In forward mode the labels arrive later, so the test waits for both check boxes.
        await(() -> ((LinearLayout) activity.findViewById(R.id.ll_labels)).getChildCount() == 2);

        send(activity);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A forward finishes with RESULT_OK and a success message in the result intent.
        assertEquals("发表成功", shadowOf(activity).getResultIntent().getStringExtra("success"));
        JSONObject topic = topicOnServer(draftUuid(activity)).getJSONObject("data");
        assertEquals("shared words", topic.getString("text_content"));
        assertEquals(1, topic.getJSONArray("img_data").length());
        assertEquals("http://img.example/1.png", topic.getJSONArray("img_data").getJSONObject(0).getString("imgUrl"));
    }

    @Test
    public void addsANewLabelFromTheTagEditorTickedBesideTheShownOnes() throws Exception {
        Group group = groupWithLabels();
        CreateTopicActivityNew activity = open(groupArgs(group), null);
        label(activity, 1).setChecked(true);
        activity.findViewById(R.id.btn_label_new).performClick();
        // btn_label_new starts BuildNewTagActivity with the group's bbsid. The test creates label
        // C on the server itself and returns it as addLableRes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuildNewTagActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bbs1", started.getStringExtra("bbsid"));

        TopicTagsInfo created = new Gson().fromJson(new JSONObject(call("/apis/label/saveLabel", "bbsid=bbs1&name=C"))
                .getJSONObject("data").toString(), TopicTagsInfo.class);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("addLableRes", created));
        // The returned label is appended and ticked, and the existing ticks are kept as they were.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.ll_labels)).getChildCount());
        assertFalse(label(activity, 0).isChecked());
        assertTrue(label(activity, 1).isChecked());
        assertEquals("C", label(activity, 2).getText().toString());
        assertTrue(label(activity, 2).isChecked());

        write(activity, "Labelled", "");
        send(activity);
        await(activity::isFinishing);
        assertEquals(group.getCircleLabel().get(1).getUuid() + "," + created.getUuid(),
                topicOnServer(draftUuid(activity)).getJSONObject("data").getString("label"));
        // The posted refresh event carries the uuid of the newly added label.
        assertEquals(created.getUuid(), ((TopicRefreshEvent) events.get(0)).getLabelUuid());
    }

    @Test
    public void closesWithoutTheStoragePermission() throws Exception {
        // Overrides the grant made in start(). The activity then finishes before creating
        // editorFragment and shows the storage-failed toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        assertTrue(activity.isFinishing());
        assertNull(activity.editorFragment);
        assertEquals(activity.getString(R.string.public_permission_external_storage_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takesTheLabelsLeftAfterTheLabelListsBatchEdit() throws Exception {
        Group group = groupWithLabels();
        call("/apis/label/saveLabel", "bbsid=bbs1&name=C");
        CreateTopicActivityNew activity = open(groupArgs(group), null);
        activity.findViewById(R.id.btn_label_edit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // btn_label_edit opens the label list fragment inside FragmentContainerActivity. Its list
        // is awaited at four items once label C exists.
        assertEquals("group.reply.ui.TopicTagListFragment", started.getStringExtra("fragment"));
        Activity list = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        ListView rows = list.findViewById(R.id.lvTopic);
        await(() -> rows.getAdapter().getCount() == 4);

        // btnRight2 opens the batch screen. Items 0 and 2 are ticked and deleted after confirming,
        // and its result is handed back to the list, which reloads with B first.
        list.findViewById(R.id.btnRight2).performClick();
        Intent picker = shadowOf(list).getNextStartedActivity();
        Activity batch = Robolectric.buildActivity(FragmentContainerActivity.class, picker).setup().get();
        ListView picked = batch.findViewById(R.id.lvTopic);
        picked.getAdapter().getView(0, null, picked).performClick();
        picked.getAdapter().getView(2, null, picked).performClick();
        batch.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> picked.getAdapter().getCount() == 2);
        shadowOf(list).receiveResult(picker, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("B", ((TopicTagsInfo) rows.getAdapter().getItem(0)).getName());

        // Handing the list's result to the topic screen replaces its labels, leaving a single
        // check box, B.
        shadowOf(activity).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_labels)).getChildCount());
        assertEquals("B", label(activity, 0).getText().toString());
    }

    @Test
    public void aNewTopicTakesAnEmptiedLabelList() throws Exception {
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        activity.findViewById(R.id.btn_label_edit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // An OK result whose listLabelArray is empty removes every label check box.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("listLabelArray", new ArrayList<TopicTagsInfo>()));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_labels)).getChildCount());
    }

    @Test
    public void theEditorsToolsOpenTheirPagesAndTheirAttachmentsJoin() throws Exception {
        CreateTopicActivityNew activity = open(groupArgs(groupWithLabels()), null);
        LinearLayout tools = activity.findViewById(R.id.ll_tools);
        // Each of the three tools starts a page with a WebViewerParams url. The third url's uid
        // parameter carries the account's puid 501, not its uid 502.
        assertEquals(3, tools.getChildCount());
        List<Intent> pages = new ArrayList<>();
        for (int i = 0; i < tools.getChildCount(); i++) {
            tools.getChildAt(i).performClick();
            pages.add(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(WebAppViewerActivity.class.getName(), pages.get(0).getComponent().getClassName());
        assertTrue(url(pages.get(0)).endsWith("pages/bbs?appType=6&bbsid=bbs1&groupId=g1"));
        assertEquals("https://app.example/punch/add", url(pages.get(1)));
        assertEquals(WebAppCommonViewer.class.getName(), pages.get(2).getComponent().getClassName());
        assertTrue(url(pages.get(2)).contains("testPaper/preAddQuestion?uid=501&"));

        ArrayList<Attachment> added = new ArrayList<>();
        added.add(new Gson().fromJson("{\"attachmentType\":1}", Attachment.class));
        added.add(new Gson().fromJson("{\"attachmentType\":2}", Attachment.class));
        // Attachments returned by a tool page under attachmentList join the editor, and the count
        // text reads 2.
        shadowOf(activity).receiveResult(pages.get(2), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("attachmentList", added));
        assertEquals(activity.getString(R.string.editor_attachment_count, 2),
                ((TextView) activity.findViewById(R.id.tv_attachments)).getText().toString());
    }

    private static String url(Intent page) {
        return ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl();
    }
}
