/*
 * Tests CourseChatActivity against a StubServer and the EMClient chat calls the tests drive
 * directly. Each test logs a user in, creates the group under a different owner and fills
 * CourseChatRoutes tables. It then opens the activity with the group name, course info and source
 * in the intent. Background work is awaited by idling the main looper until a condition holds, and
 * the result is checked through visible text, started intents, dialogs, toasts or the route
 * tables. The cases are joining, refusal and closing, the teacher menu, task panel tools,
 * sessions, muting, camera limits and EventBus events. login, await and screen are static so
 * CourseAssociateActivityTest can reuse them.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StartExample;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.core.framework.navigation.FragmentContainerActivity;
import app.toolbar.ArgumentKeys;
import e.g.u.a0.o.ClassChatSelectVideoEvent;
import e.g.u.a0.o.CourseAssociateEvent;
import server.CourseChatRoutes;
import server.CourseResourceRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {
    private StubServer server;
    private String groupId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // A new group id per test, so no group, conversation or route entry keyed by an earlier
        // test's id can match.
        groupId = "g" + UUID.randomUUID();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The puid is p plus the uid, so t1 becomes pt1. That value is the library key, part of the
     * cached panel preference name and the puid in the sign-in URL.
     */
    static void login(String uid) {
        Account account = new Account();
        account.setUid(uid);
        account.setPuid("p" + uid);
        AccountManager.getInstance().setAccount(account);
        EMClient.getInstance().login(uid);
    }

    /**
     * Runs up to 300 rounds of idle, check and 20 ms sleep, about 6 seconds of sleeping. The
     * condition is checked after idling, so posted work runs first. An exception thrown by the
     * condition ends the wait.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        StartExample.collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Ties the group to course c1 and class k1. The teacher flag is whatever the caller passes.
     */
    private ChatCourseInfo courseInfo(boolean teacher) {
        ChatCourseInfo info = new ChatCourseInfo();
        info.chatid = groupId;
        info.courseid = "c1";
        info.classid = "k1";
        info.coursename = "Java程序设计";
        info.isTeacher = teacher;
        return info;
    }

    /**
     * Logs in as owner so that user creates the group, then logs the previous user back in. With
     * known set, the group is also fetched from the server, so it is known locally before the
     * activity opens. Left unset, the activity has to find the group itself.
     */
    private void createGroup(String owner, String description, int maxUsers, boolean known) throws Exception {
        String user = EMClient.getInstance().getCurrentUser();
        EMClient.getInstance().login(owner);
        EMClient.getInstance().groupManager().createGroup(groupId, "", owner, description, maxUsers);
        if (known) {
            EMClient.getInstance().groupManager().getGroupFromServer(groupId);
        }
        EMClient.getInstance().login(user);
    }

    /**
     * setup runs the activity through resume, so its first loading starts immediately.
     */
    private CourseChatActivity open(ChatCourseInfo info, int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class);
        intent.putExtra("imGroupName", groupId);
        intent.putExtra("chatCourseInfo", info);
        intent.putExtra(ArgumentKeys.KEY_FROM, from);
        return Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
    }

    /**
     * Scans depth first and ignores visibility. return ends only the current level, so after a
     * nested click the parent keeps scanning. A later sibling subtree with the same text is
     * clicked as well.
     */
    private static void clickText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
            if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }

    /**
     * Gathers the menu's visible entries one per line. Newlines are turned into spaces and
     * trimmed, which gives the four teacher entries separated by single spaces.
     */
    private static String menu(Activity activity) {
        StringBuilder text = new StringBuilder();
        StartExample.collectText(activity.findViewById(R.id.llMenu), text);
        return text.toString().replace('\n', ' ').trim();
    }

    /**
     * Builds a group of 50 members owned by t1 and known locally. The server's course info for
     * class k1 gives role 1 and points at this group.
     */
    private void teacherCourseGroup(String description) throws Exception {
        login("t1");
        createGroup("t1", description, 50, true);
        CourseChatRoutes.COURSE_INFO.put("k1", JsonParser.parseString(
                "{courseId:'c1',courseName:'Java程序设计',classId:'k1',clazzName:'一班',chatid:'" + groupId + "',role:1}")
                .getAsJsonObject());
    }

    /**
     * s1's puid ps1 appears only in a3's viewers, so a1 and a2 are unseen and the tip must count
     * 2. The group is not fetched beforehand, so the join itself must make it known with s1 as a
     * member.
     */
    @Test
    public void studentJoinsCourseGroupSeesWelcomeAndTipAndChats() throws Exception {
        login("s1");
        createGroup("t1", "{\"groupType\":1}", 50, false);
        CourseChatRoutes.WELCOME.put(groupId, JsonParser.parseString("[{attachmentType:53}]").getAsJsonArray());
        CourseChatRoutes.ACTIVITIES.put(groupId, JsonParser.parseString(
                "[{id:'a1',href:'h1',viewers:[]},{id:'a2',href:'h2',viewers:['ps2']},{id:'a3',href:'h3',viewers:['ps1']}]")
                .getAsJsonArray());

        final CourseChatActivity activity = open(courseInfo(false), ArgumentKeys.FROM_COURSE);
        await(() -> screen(activity).contains("Java程序设计: 欢迎使用") && screen(activity).contains("您近期有2个未查看活动"));
        await(() -> EMClient.getInstance().groupManager().getGroup(groupId) != null);
        assertTrue(EMClient.getInstance().groupManager().getGroup(groupId).getMembers().contains("s1"));

        ((EditText) activity.findViewById(R.id.etMessage)).setText("老师好");
        // Sends a message from s1, then delivers a reply from t1 into the same group. Each line on
        // screen reads sender, colon, text.
        activity.findViewById(R.id.btnSend).performClick();
        EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
        reply.addBody(new EMTextMessageBody("同学好"));
        reply.setFrom("t1");
        reply.setTo(groupId);
        reply.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().deliver(reply);
        await(() -> screen(activity).contains("s1: 老师好") && screen(activity).contains("t1: 同学好"));

        // Tapping the activity tip opens WebAppViewerActivity at a URL that contains the group id.
        activity.activeTipHolder.layout.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl().contains(groupId));
    }

    @Test
    public void fullGroupCannotBeJoined() throws Exception {
        login("s2");
        // The group allows one member and is already owned by t1. Opening it as s2 must be
        // refused, with the full-group toast, and the activity finishes.
        createGroup("t1", "{\"groupType\":1}", 1, false);
        final CourseChatActivity activity = open(courseInfo(false), ArgumentKeys.FROM_COURSE);
        await(activity::isFinishing);
        assertEquals("群聊人数已满，无法加入该群聊", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dissolvedGroupClosesTheChat() throws Exception {
        login("s3");
        // No group was ever created for this id. The chat must close with the dissolved toast and
        // leave no conversation behind; getConversation with false does not create one.
        final CourseChatActivity activity = open(courseInfo(false), ArgumentKeys.FROM_MESSAGE_LIST);
        await(activity::isFinishing);
        assertEquals("群聊已解散", ShadowToast.getTextOfLatestToast());
        assertEquals(null, EMClient.getInstance().chatManager().getConversation(groupId, null, false));
    }

    @Test
    public void teacherRoleGivesMenuWhoseEntriesOpenTheirScreens() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        CourseChatRoutes.LINKS.put(groupId, JsonParser.parseString(
                "[{courseid:'c1',clazzid:'k1'},{courseid:'c2',clazzid:'k2'},{courseid:'c3',clazzid:'k3'}]").getAsJsonArray());
        RuntimeEnvironment.getApplication().getSharedPreferences("course_data", Context.MODE_PRIVATE).edit()
                .putString("c2", "{id:'c2',name:'数据结构'}").putString("c3", "{id:'c3',name:'算法'}").commit();
        // The info is passed with isTeacher false. The assertion below expects the static
        // chatCourseInfo to report a teacher once COURSE_INFO's role 1 arrives.
        ChatCourseInfo info = courseInfo(false);
        final CourseChatActivity activity = open(info, ArgumentKeys.FROM_MESSAGE_LIST);
        // Of the three links, the chat's own course c1 is left out, so two associated courses
        // remain.
        await(() -> menu(activity).equals("课程 作业 发布活动 打卡") && activity.associatedCourses.size() == 2);
        assertTrue(CourseChatActivity.chatCourseInfo.isTeacher());

        // The course entry opens CourseAssociateActivity in list mode. The homework entry starts a
        // screen with selectType 1.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "课程");
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseAssociateActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(1, course.getIntExtra("fromType", 0));
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "作业");
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("selectType", 0));

        // Sign-in opens WebAppCommonViewer. The URL carries the course, the class and t1's puid.
        activity.onAttachmentClick(R.string.attach_sign_in);
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), sign.getComponent().getClassName());
        String url = ((WebViewerParams) sign.getParcelableExtra("webViewerParams")).getUrl();
        assertTrue(url, url.contains("courseId=c1&classId=k1&puid=pt1"));
    }

    @Test
    public void taskPanelCachesItsConfigPublishesResourcesAndTasks() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        // One tool group whose English title is Tools, holding three tools.
        CourseChatRoutes.PANELS.put("", JsonParser.parseString(
                "{tools:[{title:'工具',enTitle:'Tools',subTools:[{name:'cx_copy_link'},{name:'cx_chapter'},{name:'cx_note'}]}]}").getAsJsonObject());
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        await(() -> menu(activity).contains("发布活动"));

        // The first opening shows the panel and stores its config in the sp_chat_course_task_
        // preferences under t1's puid.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        await(() -> activity.getSharedPreferences("sp_chat_course_task_", 0).contains("chat_active_data_pt1"));
        panel.dismiss();

        // Rows list the group's English title first, then the tool names in their given order.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String items = "";
        LinearLayout rows = panel.getContentView().findViewById(R.id.ll_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            items += ((TextView) rows.getChildAt(i)).getText() + " ";
        }
        assertEquals("Tools cx_copy_link cx_chapter cx_note ", items);
        // The note tool starts a fragment container that shows NoteListResultFragment in choice
        // mode.
        clickText(rows, "cx_note");
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.note.list.NoteListResultFragment", notes.getStringExtra("fragment"));
        assertTrue(notes.getBooleanExtra("choiceModel", false));
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        rows = panel.getContentView().findViewById(R.id.ll_items);
        clickText(rows, "cx_copy_link");
        Intent linker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteLinkerActivity.class.getName(), linker.getComponent().getClassName());
        // The linker's result carries a title and a URL. It becomes a resource for class k1 posted
        // with cataid 100000015.
        shadowOf(activity).receiveResult(linker, Activity.RESULT_OK, new Intent()
                .putExtra("title", "课程主页").putExtra("linker_url", "https://learn.example/c1/"));
        await(() -> CourseChatRoutes.CLASS_RESOURCES.containsKey("k1"));
        JsonArray resources = CourseChatRoutes.CLASS_RESOURCES.get("k1");
        assertEquals("100000015", resources.get(0).getAsJsonObject().get("cataid").getAsString());

        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        // Adding a task opens a list dialog. Item 0 is clicked through a fresh row view and then
        // confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_task).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = pick.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pick.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The first published task for k1 must be k1-1, followed by a toast counting one task.
        await(() -> CourseChatRoutes.PUBLISHED.containsKey("k1"));
        assertEquals("k1-1", CourseChatRoutes.PUBLISHED.get("k1").get(0));
        await(() -> "已发布1个任务".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens a tool of the task panel; the page it starts, with its resource picker. */
    private static ResourceSelectorFragment openTool(CourseChatActivity activity, String tool) throws Exception {
        // Opens the panel and taps the tool. The started intent is then built as a
        // FragmentContainerActivity whose fragment is expected to be a ResourceSelectorFragment.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_items), tool);
        return (ResourceSelectorFragment) Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().getFragment();
    }

    /**
     * Joins each list item's toString with a trailing space; two items give, for example, the text
     * used in the checks below.
     */
    private static String rows(ResourceSelectorFragment picker) {
        String rows = "";
        for (int i = 0; i < picker.list.getCount(); i++) {
            rows += picker.list.getItemAtPosition(i) + " ";
        }
        return rows;
    }

    @Test
    public void taskPanelCourseResourceToolListsTheCoursesResourcesAndTheLibraryIsLoadedOnEachOpen() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        CourseChatRoutes.PANELS.put("", JsonParser.parseString(
                "{tools:[{title:'工具',enTitle:'Tools',subTools:[{name:'cx_course_resource'},{name:'cx_subscribe'}]}]}").getAsJsonObject());
        // Two resources belong to c1 and one to c2; each content carries the title the picker
        // shows.
        String[][] rows = {{"1", "c1", "课件"}, {"2", "c2", "别的课程"}, {"3", "c1", "讲义"}};
        for (String[] row : rows) {
            CourseResourceRoutes.RESOURCES.add(JsonParser.parseString("{dataId:'" + row[0] + "',courseId:'" + row[1]
                    + "',folderId:'-1',cataid:'100000015',key:'w" + row[0] + "',content:'{\"resTitle\":\"" + row[2] + "\"}'}")
                    .getAsJsonObject());
        }
        CourseChatRoutes.LIBRARY.put("pt1", JsonParser.parseString(
                "[{cataid:'100000015',key:'l1',content:'{\"resTitle\":\"收藏1\"}'}]").getAsJsonArray());
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        await(() -> menu(activity).contains("发布活动"));
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        await(() -> activity.getSharedPreferences("sp_chat_course_task_", 0).contains("chat_active_data_pt1"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        final ResourceSelectorFragment course = openTool(activity, "cx_course_resource");
        // Only c1's two resources are listed, in their stored order. Checking both and finishing
        // posts two resources to k1.
        await(() -> rows(course).equals("课件 讲义 "));
        course.list.setItemChecked(0, true);
        course.list.setItemChecked(1, true);
        course.getView().findViewById(R.id.pick_done).performClick();
        await(() -> CourseChatRoutes.CLASS_RESOURCES.containsKey("k1"));
        assertEquals(2, CourseChatRoutes.CLASS_RESOURCES.get("k1").size());

        final ResourceSelectorFragment library = openTool(activity, "cx_subscribe");
        await(() -> rows(library).equals("收藏1 "));
        // Changes the stored library in place. The next opening must show both entries, so the
        // library is loaded again each time the tool opens.
        CourseChatRoutes.LIBRARY.get("pt1").add(JsonParser.parseString(
                "{cataid:'100000015',key:'l2',content:'{\"resTitle\":\"收藏2\"}'}"));
        final ResourceSelectorFragment again = openTool(activity, "cx_subscribe");
        await(() -> rows(again).equals("收藏1 收藏2 "));
    }

    @Test
    public void teacherEndsFeedbackSessionAndControlsTheCast() throws Exception {
        // The description starts a feedback session s-1, which must show the end button and the
        // cast controller.
        teacherCourseGroup("{\"groupType\":1,\"sessionId\":\"s-1\",\"stuFeedback\":1,\"startTime\":1000}");
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        assertEquals(View.VISIBLE, activity.btnEnd.getVisibility());
        assertEquals("结束", activity.btnEnd.getText().toString());
        assertEquals(View.VISIBLE, activity.screenCastController.getVisibility());
        // The controller's exit action queues a cast command naming the group with -1 and 2.
        clickText(activity.screenCastController, "退出");
        assertTrue(ClassCastScreenManager.getInstance().getCommands().contains("command " + groupId + " -1 2"));

        // startLive stores the current course info, with courseid c1, in app_prefs.
        activity.startLive("{}");
        assertTrue(activity.getSharedPreferences("app_prefs", 0).getString("sp_live_course_info", "").contains("\"courseid\":\"c1\""));

        // Ending needs confirmation in a dialog. Confirming closes session s-1 on the server and
        // finishes the activity.
        activity.btnEnd.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        await(activity::isFinishing);
        assertTrue(CourseChatRoutes.CLOSED_SESSIONS.contains("s-1"));
    }

    @Test
    public void onlineLessonTeacherMutesAndUnmutesTheGroup() throws Exception {
        // In an online-lesson group, groupType 2, the right button toggles muting of the whole
        // group.
        teacherCourseGroup("{\"groupType\":2}");
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        assertEquals("全员禁言", activity.btnRight.getText().toString());
        // Muting writes silent 1 into the group description on the server, and the label changes
        // once that finishes.
        activity.btnRight.performClick();
        await(() -> "解除禁言".equals(activity.btnRight.getText().toString()));
        assertTrue(EMClient.getInstance().groupManager().getGroupFromServer(groupId).getDescription().contains("\"silent\":1"));

        // Unmuting needs confirmation first, after which silent 1 is gone from the description.
        activity.btnRight.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> "全员禁言".equals(activity.btnRight.getText().toString()));
        assertFalse(EMClient.getInstance().groupManager().getGroupFromServer(groupId).getDescription().contains("\"silent\":1"));
    }

    @Test
    public void taskPanelWithNoToolsShowsNothingInsteadOfLoopingBack() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        // An empty tool list is stored as the panel config.
        CourseChatRoutes.PANELS.put("", JsonParser.parseString("{tools:[]}").getAsJsonObject());
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        await(() -> menu(activity).contains("发布活动"));
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        await(() -> activity.getSharedPreferences("sp_chat_course_task_", 0).contains("chat_active_data_pt1"));
        first.dismiss();

        // With no tools, the second tap leaves bottomTaskItems empty and opens no new popup, so
        // the latest popup is still the first one.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        assertTrue(activity.bottomTaskItems.isEmpty());
        assertEquals(first, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void cameraAllowsNinePhotosAgainAfterTakenPhotosAreSent() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        CourseChatRoutes.PANELS.put("", JsonParser.parseString(
                "{tools:[{title:'工具',enTitle:'Tools',subTools:[{name:'cx_camera'}]}]}").getAsJsonObject());
        // The count is static, shared by every CourseChatActivity, so it is reset before the
        // activity opens.
        CourseChatActivity.selectedImageCount = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        await(() -> menu(activity).contains("发布活动"));
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        await(() -> activity.getSharedPreferences("sp_chat_course_task_", 0).contains("chat_active_data_pt1"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // Nine photos come back from the camera and are handed to UploadListActivity.
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            photos.add(Uri.parse("file:///sdcard/p" + i + ".jpg"));
        }
        activity.onActivityResult(CourseChatActivity.REQUEST_CAMERA, Activity.RESULT_OK,
                new Intent().putExtra("data", new JCameraResult(1, photos, null)));
        assertEquals(UploadListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After sending, the camera tool must open JCameraActivity allowing nine photos again.
        clickText((ViewGroup) activity.findViewById(R.id.llMenu), "发布活动");
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_items), "cx_camera");
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(JCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(9, ((JCameraConfig) camera.getSerializableExtra("config")).maxCount);
    }

    @Test
    public void eventsOfTheLinkedCoursesScreenReachTheChat() throws Exception {
        teacherCourseGroup("{\"groupType\":1}");
        RuntimeEnvironment.getApplication().getSharedPreferences("course_data", Context.MODE_PRIVATE).edit()
                .putString("c5", "{id:'c5',name:'编译原理'}").commit();
        final CourseChatActivity activity = open(courseInfo(true), ArgumentKeys.FROM_MESSAGE_LIST);
        await(() -> menu(activity).contains("发布活动"));
        // No links are stored when the activity opens, so no course is associated yet.
        assertTrue(activity.associatedCourses.isEmpty());

        // The event carries an empty list while the server now links c5. The wait expects the
        // activity to load the association from the server.
        CourseChatRoutes.LINKS.put(groupId, JsonParser.parseString("[{courseid:'c5',clazzid:'k5'}]").getAsJsonArray());
        EventBus.getDefault().post(new CourseAssociateEvent(new ArrayList<Course>()));
        // idleFor also advances the looper clock by 200 ms, which runs work posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> activity.associatedCourses.size() == 1);

        // A video chosen for this group must land in the conversation as a VIDEO message right
        // away, with no waiting.
        EventBus.getDefault().post(new ClassChatSelectVideoEvent(groupId, Uri.parse("file:///sdcard/a.mp4")));
        assertEquals(EMMessage.Type.VIDEO, activity.conversation.getAllMessages().get(0).getType());
    }
}
