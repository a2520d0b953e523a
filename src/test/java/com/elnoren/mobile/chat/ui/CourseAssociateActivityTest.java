/*
 * Tests CourseAssociateActivity in list mode (fromType 1), in selection mode and through its task
 * panel, along with CourseChapterSelectorActivity. The StubServer answers from CourseChatRoutes
 * tables: tests fill them before opening a screen and read them afterward to see what the app
 * sent. setUp logs in t1, clears the cached library and writes course names for c1 and c2 to
 * course_data. It also stores course c2's detail with class k2 and chapters 1, 1.1 and 2. Rows
 * only exist after an explicit measure and layout, which the row helper forces.
 */
package com.elnoren.mobile.chat.ui;

import static com.elnoren.mobile.chat.ui.CourseChatActivityTest.await;
import static com.elnoren.mobile.chat.ui.CourseChatActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.mobile.picker.ResourceSelectHolder;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.study.app.StudyApplication;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import e.g.u.q0.t.ChapterManager;
import server.CourseChatRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseAssociateActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // login gives t1 the puid pt1, which is the key the LIBRARY route is filled under below.
        login("t1");
        // the library that an earlier test's user left in the app-wide cache is not this user's
        Field library = ResourceSelectHolder.class.getDeclaredField("resources");
        // The field is private, so reflection must make it accessible before it can be replaced.
        // An empty MutableLiveData holds no value, so nothing from before this test is observed.
        library.setAccessible(true);
        library.set(ResourceSelectHolder.getInstance(), new MutableLiveData<>());
        // commit writes synchronously, so the names are stored before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("course_data", Context.MODE_PRIVATE).edit()
                .putString("c1", "{id:'c1',name:'Java程序设计'}").putString("c2", "{id:'c2',name:'数据结构'}").commit();
        // Chapter 1 lists 1.1 as its child, and 1.1 also appears as its own entry; the picker
        // tests below wait for three chapters.
        CourseChatRoutes.COURSES.put("c2", JsonParser.parseString("{id:'c2',name:'数据结构',clazzList:[{id:'k2',name:'二班'}],"
                + "chapterList:[{id:'1',name:'第一章',layer:1,childList:[{id:'1.1',layer:2}]},{id:'1.1',name:'第一节',layer:2},"
                + "{id:'2',name:'第二章',layer:1}]}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A chat chat1 tied to course c1 with no class id set.
     */
    private static ChatCourseInfo info() {
        ChatCourseInfo info = new ChatCourseInfo();
        info.chatid = "chat1";
        info.courseid = "c1";
        return info;
    }

    /**
     * setClass overwrites any component already in the intent, so an intent taken from
     * getNextStartedActivity can be opened unchanged.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * A RecyclerView creates child rows only during layout. The list is measured at exactly 1080
     * by 1920 and laid out first. The index counts laid-out children, which matches adapter
     * positions while nothing is scrolled.
     */
    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    @Test
    public void listModeShowsTheLinkedCoursesButTheChatsOwn() throws Exception {
        // Of the three links, c1 is the chat's own course and c9 has no entry in course_data.
        // Waiting for exactly one course shows that both are left out, leaving only c2.
        CourseChatRoutes.LINKS.put("chat1", JsonParser.parseString(
                "[{courseid:'c1',clazzid:'k1'},{courseid:'c2',clazzid:'k2'},{courseid:'c9',clazzid:'k9'}]").getAsJsonArray());
        final CourseAssociateActivity activity = open(CourseAssociateActivity.class,
                new Intent().putExtra("fromType", 1).putExtra("courseInfo", info()));
        await(() -> activity.courseList.size() == 1);
        assertEquals(View.GONE, activity.associateTip.getVisibility());
        View first = row(activity.recyclerView, 0);
        assertEquals("数据结构", ((TextView) first.findViewById(R.id.tv_course_name)).getText().toString());
        // Tapping a linked course in list mode opens TeacherCourseActivity with that course as a
        // parcelable.
        first.performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("c2", ((Course) course.getParcelableExtra("course")).id);

        // With no links stored, a freshly opened screen must show the tip instead of a list.
        CourseChatRoutes.LINKS.clear();
        final CourseAssociateActivity empty = open(CourseAssociateActivity.class,
                new Intent().putExtra("fromType", 1).putExtra("courseInfo", info()));
        await(() -> empty.associateTip.getVisibility() == View.VISIBLE);
    }

    @Test
    public void selectionModeLinksThePickedCoursesAndHandsThemBack() throws Exception {
        // Two library entries have cataid 100000002 and one has 100000015. Each content is a JSON
        // string nested inside the JSON.
        CourseChatRoutes.LIBRARY.put("pt1", JsonParser.parseString("[{cataid:'100000002',key:'tea_c2',"
                + "content:'{\"id\":\"_fy_c2\",\"name\":\"数据结构\"}'},{cataid:'100000002',key:'tea_c3',"
                + "content:'{\"id\":\"c3\",\"name\":\"算法\"}'},{cataid:'100000015',key:'w',content:'{}'}]").getAsJsonArray());
        // filterList names c3, so that library course must not be offered for picking.
        Course excluded = new Course();
        excluded.id = "c3";
        ArrayList<Course> filter = new ArrayList<>();
        filter.add(excluded);
        final CourseAssociateActivity activity = open(CourseAssociateActivity.class,
                new Intent().putExtra("courseInfo", info()).putParcelableArrayListExtra("filterList", filter));
        // Only c2 is offered. Its stored id _fy_c2 is expected to come back as c2, while c3 and
        // the 100000015 entry are dropped.
        await(() -> activity.courseList.size() == 1);
        assertEquals("c2", activity.courseList.get(0).id);
        // Picking the row and confirming sends the link to the server, and the activity finishes
        // asynchronously.
        row(activity.recyclerView, 0).performClick();
        activity.confirmLayout.performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // successList hands the linked courses back to the caller. The server's link for chat1
        // carries clazzid k2, the class stored for c2 in setUp.
        List<Course> linked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("successList");
        assertEquals("c2", linked.get(0).id);
        assertEquals("k2", CourseChatRoutes.LINKS.get("chat1").get(0).getAsJsonObject().get("clazzid").getAsString());
    }

    /** Opens the task panel of the linked course c2 (class k2) and taps the tool named tool. */
    private static CourseAssociateActivity tapTaskTool(String tool) throws Exception {
        // Replaces chat1's links with c2 alone, so the list has a single row.
        CourseChatRoutes.LINKS.put("chat1", JsonParser.parseString("[{courseid:'c2',clazzid:'k2'}]").getAsJsonArray());
        // With selectType 2, tapping a course opens the task panel as a popup instead of starting
        // a screen.
        final CourseAssociateActivity activity = open(CourseAssociateActivity.class,
                new Intent().putExtra("fromType", 1).putExtra("selectType", 2).putExtra("courseInfo", info()));
        await(() -> activity.courseList.size() == 1);
        row(activity.recyclerView, 0).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        LinearLayout rows = panel.getContentView().findViewById(R.id.ll_items);
        // Clicks every row whose text equals tool, and nothing if none does; each row is assumed
        // to be a TextView.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (tool.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        return activity;
    }

    @Test
    public void taskPanelChapterToolLinksPickedChaptersToTheClass() throws Exception {
        // The chapter tool starts CourseChapterSelectorActivity, which is then opened from that
        // very intent.
        CourseAssociateActivity activity = tapTaskTool("cx_chapter");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseChapterSelectorActivity.class.getName(), pick.getComponent().getClassName());

        final CourseChapterSelectorActivity picker = open(CourseChapterSelectorActivity.class, pick);
        await(() -> picker.chapters.size() == 3);
        ((CheckBox) row(picker.chapterList, 0).findViewById(R.id.cbSelector)).performClick();
        // Ticking only chapter 1 also selects its child 1.1, so the confirm label counts 2.
        assertEquals("完成(2)", picker.titleBar.getRightAction().getText().toString());
        picker.titleBar.getRightAction().performClick();
        assertTrue(picker.isFinishing());
        // Confirming finishes the picker, and the task for class k2 is posted afterwards. Its
        // title lists both chapter ids, 1 and 1.1.
        await(() -> CourseChatRoutes.CLASS_TASKS.containsKey("k2"));
        assertEquals("章节 1,1.1", CourseChatRoutes.CLASS_TASKS.get("k2").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void taskPanelDiscussToolSendsTheCardToThisChat() throws Exception {
        tapTaskTool("cx_discuss");
        // The discuss tool asks for confirmation first. Accepting sends a card into chat1 whose
        // attachment names class k2; the conversation is looked up without being created.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("chat1", null, false);
        assertTrue(chat.getAllMessages().get(0).getStringAttribute("attachment", "").contains("\"classId\":\"k2\""));
    }

    @Test
    public void chapterPickerSelectAllTogglesAndCascades() throws Exception {
        // A bare course with only the id c2 is enough for the picker to load c2's chapters from
        // the server.
        Course course = new Course();
        course.id = "c2";
        final CourseChapterSelectorActivity picker = open(CourseChapterSelectorActivity.class,
                new Intent().putExtra("course", (android.os.Parcelable) course));
        await(() -> picker.chapters.size() == 3);
        assertEquals("数据结构", picker.titleBar.getTitleView().getText().toString());
        CheckBox first = row(picker.chapterList, 0).findViewById(R.id.cbSelector);
        // Ticking and unticking the first chapter clears the child it selected too, leaving no
        // selection.
        first.performClick();
        first.performClick();
        assertEquals(0, picker.selectedChapters.size());

        // The second left action selects all three chapters and switches to its deselect-all
        // label.
        picker.titleBar.getLeftAction2().performClick();
        assertEquals(3, picker.selectedChapters.size());
        assertEquals("取消全选", picker.titleBar.getLeftAction2().getText().toString());
        final List<Knowledge> handed = new ArrayList<>();
        // ChapterManager's listener collects whatever the picker hands over on confirm.
        ChapterManager.getInstance().setListener(new ChapterManager.OnChapterSelectedListener() {
            @Override
            public void onChapterSelected(Course selected, ArrayList<Knowledge> knowledges) {
                handed.addAll(knowledges);
            }
        });
        // Pressing the action again deselects everything and restores its select-all label.
        // Confirming now hands over no chapters.
        picker.titleBar.getLeftAction2().performClick();
        assertEquals("全选", picker.titleBar.getLeftAction2().getText().toString());
        picker.titleBar.getRightAction().performClick();
        assertTrue(handed.isEmpty());
    }
}
