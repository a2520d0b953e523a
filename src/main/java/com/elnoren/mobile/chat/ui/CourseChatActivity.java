/*
 * Runs the chat screen for a course or class group on top of the base chatting activity. It reads
 * a ChatCourseInfo from the launch intent, then resolves the user's class and role, first from a
 * local cache and then from the server, and uses that role to choose the title-bar button, the
 * bottom menu entries and the screen-cast controls. The group-type flags and the course info are
 * static, and onGroupLoaded refreshes the flags from the loaded IM group; most menu entries open
 * web pages whose addresses are built from the course and class ids. The task panel comes from a
 * server-provided bottom panel cached in preferences, or from view-model defaults, and its picks
 * (photos, video, cloud files, notes, links, chapters, tasks) end in upload or add-resource
 * requests for the current course and class. A student-feedback session mode, driven by the group
 * description or an event, lets a teacher end the session, which restores group muting and posts a
 * task event before closing.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.fanya.viewmodel.ClassTaskViewModel;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.WebLink;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.alibaba.android.arouter.launcher.ARouter;
import app.main.widget.popup.PopupManager;
import e.g.f0.a.AccountAction;
import app.mine.info.ForwardIntentBuilder;
import e.g.f0.e.i.ScreenOrientationController;
import app.common.AppDirs;
import app.client.security.ResourceKeyUtils;
import com.campus.course.helper.CourseLoader;
import e.g.j.e.CourseResourceSelector;
import e.g.j.e.WebOpener;
import e.g.j.f.ServerHosts;
import e.g.j.f.e.UrlConfig;
import e.g.k0.g.WebRouter;
import framework.app.AppContext;
import app.task.BackgroundTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import e.g.r.j.JsonUtils;
import e.g.r.k.KeyboardUtils;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;
import app.core.base.network.parser.BaseResponseParser;
import e.g.r.p.EmptyUtils;
import app.core.base.security.Md5Utils;
import app.common.util.PreferenceUtils;
import e.g.u.ChatUrls;
import e.g.u.a0.ChatMenuItem;
import e.g.u.a0.m.ChatGroupInfo;
import e.g.u.a0.m.GroupDescription;
import e.g.u.a0.o.ChatTaskEvent;
import e.g.u.a0.o.ClassChatSelectVideoEvent;
import e.g.u.a0.o.CourseAssociateEvent;
import e.g.u.a0.o.OnlineLessonEvent;
import e.g.u.a0.o.StuFeedbackEvent;
import com.campus.mobile.chat.manager.AttachmentSender;
import com.campus.mobile.chat.manager.ChatGroupHelper;
import e.g.u.a0.p.CourseDataManager;
import e.g.u.a0.p.EMGroupUtils;
import e.g.u.a0.p.GroupTypeUtils;
import e.g.u.a0.q.CourseChatMembersFragment;
import e.g.u.a0.q.CourseChatSettingsFragment;
import e.g.u.a0.r.ActiveTipCache;
import e.g.u.a0.r.ChatMessageTipFactory;
import e.g.u.a0.s.CourseMenuPopup;
import e.g.u.a0.s.TaskPanelPopup;
import com.campus.mobile.clouddisk.CloudFileConverter;
import app.toolbar.ArgumentKeys;
import e.g.u.g2.b.ApiService;
import e.g.u.g2.b.WorkUrls;
import e.g.u.g2.n.WebPageOpener;
import e.g.u.h0.k.ClazzCache;
import e.g.u.h0.k.CourseInfoRepository;
import e.g.u.k1.NoteBookHelper;
import e.g.u.k1.f0.NoteSelector;
import app.study.prefs.SharedPrefs;
import e.g.u.l2.UriUtils;
import e.g.u.l2.VideoPicker;
import e.g.u.q0.ClassTaskSelector;
import e.g.u.q0.CourseHomeLauncher;
import e.g.u.q0.ResourceConverter;
import e.g.u.q0.SelectionCache;
import com.campus.mobile.classroom.repository.BottomPanelRepository;
import e.g.u.q0.s.CourseAssociateRepository;
import e.g.u.q0.t.ChapterManager;
import e.g.u.v.IntentStarter;
import e.g.u.v.LanguageUtils;
import group.reply.ui.ConversationCleaner;
import e.g.u.v0.r0.TopicListLauncher;
import e.g.u.w1.CourseEntryLauncher;
import e.g.u.w1.ResourceSelectManager;
import e.o.AppConfig;
import e.o.g.ExtraKeys;
import e.o.g.GsonProvider;
import common.async.AsyncCallback;
import app.common.util.ActivityUtils;
import app.common.util.DisplayUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程群聊
 */
@NBSInstrumented
public class CourseChatActivity extends ChattingActivity {

    /**
     * Request codes for pickers and sub-screens; onActivityResult handles them here only while
     * isCourseGroup is true, and otherwise every result goes to the base class.
     */
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_FILE_UPLOAD = 32806;
    public static final int REQUEST_ALBUM = 32807;
    public static final int REQUEST_RESOURCE_SELECT = 32801;
    public static final int REQUEST_NOTE_SELECT = 32803;
    public static final int REQUEST_NOTE_LIST = 32804;
    public static final int REQUEST_NOTE_LINKER = 32808;
    /**
     * Static, so the count outlives a single instance. The album result sets it to the number of
     * picked images, a camera photo result resets it to zero, and openCamera allows 9 minus this
     * many shots (4 already picked leaves 5).
     */
    public static int selectedImageCount;
    /**
     * Value the join task in joinGroupIfNeeded returns when no SDK exception was thrown; the
     * callback compares it with raw SDK error codes, so it has to stay distinct from them.
     */
    public static final int ERROR_NONE = -100;
    /**
     * Static and replaced in each onCreate from the "chatCourseInfo" extra, so the most recently
     * created instance decides its value; setClazz, handleClazzInfo and checkAllSelected write
     * role, teacher and missing course fields back into it.
     */
    public static ChatCourseInfo chatCourseInfo;
    /**
     * Pseudo sender id: welcome messages are created with it as sender, and getContactInfo maps it
     * to courseUserInfo, so those rows show the course name and image instead of a real contact.
     */
    public static final String COURSE_USER_ID_KEY = "course_user_id";
    /**
     * Prefixed to the IM group id as a preference key; a true value records that a feedback
     * session found the group muted and unmuted it, so closing the session can mute it again.
     */
    public static final String SP_SILENT_STATUS_PREFIX = "sp_course_slient_status_";
    /**
     * 是否是课程群聊
     */
    public static boolean isCourseGroup;
    /**
     * 是否是上课群聊
     */
    public static boolean isOnlineLesson;
    /**
     * Combined with "_" and the account puid as the key that holds the bottom-panel JSON inside
     * the SP_COURSE_TASK_PREFIX store; for puid 123 the key is "chat_active_data_123".
     */
    public static final String ACTIVE_DATA_KEY = "chat_active_data";
    public static final String SP_COURSE_TASK_PREFIX = "sp_chat_course_task_";

    /**
     * Supplies the welcome attachments that loadWelcomeMessages turns into local messages when the
     * conversation is empty.
     */
    public ChatGroupHelper discussHelper;

    /**
     * Synthetic contact built in onCreate from the course name and image and returned by
     * getContactInfo for COURSE_USER_ID_KEY; onDestroy sets it to null.
     */
    public ContactPersonInfo courseUserInfo;

    /**
     * Feedback session id, taken from the group description in loadGroupInfo or from a
     * StuFeedbackEvent; isTeacherRole needs it to be non-empty.
     */
    public String feedbackSessionId;
    /**
     * Set together with feedbackSessionId; isTeacherRole requires both, plus a teacher in
     * chatCourseInfo, before the end button, cast announcements and message attributes apply.
     */
    public boolean isStuFeedback;  // 互动通知
    /**
     * Start time read from the group description, copied only while it is still 0, so later
     * description loads keep the first value; it is passed with every cast notification and
     * command.
     */
    public long castStartTime;

    /**
     * Class last accepted by checkAllSelected; openDiscussMission takes both the course and the
     * class from here.
     */
    public Clazz currentClazzInfo;

    /**
     * Singleton source of the courses linked to this chat, read by loadAssociatedCourses.
     */
    public CourseAssociateRepository courseListRepo;

    /**
     * Looks up a full course object by id while loadAssociatedCourses builds associatedCourses.
     */
    public CourseDataManager courseHelper;

    /**
     * Set by parseOnlineState when the online-state request reports a count above zero; it lets
     * students see the check-in menu entry.
     */
    public boolean hasOnlineTeacher;
    /**
     * Makes the mute check in updateEndButton run only once per instance, even when feedback
     * events arrive again.
     */
    public boolean silentInitialized;

    /**
     * Provides the default task items and performs chapter association; obtained through
     * ViewModelProviders, so it is scoped to this activity.
     */
    public ClassTaskViewModel classTaskViewModel;
    /**
     * Course that the task panel acts on; openActiveCourse sets it, openClazzNotice may replace it
     * with a fully loaded copy, and uploads, notices, task submission and web-tool placeholders
     * read its id.
     */
    public Course currentCourse;
    /**
     * Class paired with currentCourse; its id goes into every add-resource, add-task and chapter
     * request, and its chatid is where discuss attachments are sent.
     */
    public Clazz currentClazz;

    /**
     * Permission flags that buildTaskItems checks before it keeps notice and homework tools;
     * openActiveCourse grants both.
     */
    public CourseAuthority courseAuthority;

    /**
     * Gives the note selector its default notebook.
     */
    public NoteBookHelper menuHelper;

    public NBSTraceUnit traceUnit;

    /**
     * Last mode that updateCastMode accepted; it is written only while a cast is active and the
     * user is a teacher.
     */
    public int castMode = 0;

    /**
     * Other courses linked to this chat, excluding the chat's own course; their count (0, 1 or
     * more) decides between direct navigation and the course picker in several menu handlers.
     */
    public List<Course> associatedCourses = new ArrayList<>();

    /**
     * Maps each associated course id to the class id returned with it, so openActiveCourse can
     * pick the class of a single associated course.
     */
    public Map<String, String> courseClazzIds = new HashMap<>();

    /**
     * In-memory task-panel items; when this list is empty, showTaskPanel loads items instead of
     * showing the popup.
     */
    public List<TaskItem> bottomTaskItems = new ArrayList<>();

    /**
     * Album selection from the last REQUEST_ALBUM result; each new result replaces the whole list.
     */
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();

    /**
     * Receives the picks of the resource selector opened by openResourceSelector, which registers
     * it on the ResourceSelectManager singleton, and forwards them to submitResources.
     */
    public ResourceSelectManager.OnResourceSelectedListener resourceSelectListener =
            new ResourceSelectManager.OnResourceSelectedListener() {
        @Override
        public void onResourceSelected(List<Resource> resources) {
            submitResources(resources);
        }
    };

    /**
     * Becomes nonzero once startCastScreen has announced a cast; it stops a second announcement
     * and is sent as the session time with the stop notice and with every controller command.
     */
    public long castSessionStartTime = 0L;

    /**
     * Hides the cast controller while the soft keyboard is shown and shows it again when the
     * keyboard closes; it is registered only when updateCastMode switches to mode 2.
     */
    public KeyboardUtils.OnKeyboardChangeListener fullscreenListener = new KeyboardUtils.OnKeyboardChangeListener() {

        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isShown, int height) {
            if (isShown) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            // Returns false in both cases.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // These helpers and the course info are prepared before super.onCreate, so overrides that
        // the base class may reach while it creates itself, such as getContactInfo, find them set.
        classTaskViewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        menuHelper = new NoteBookHelper(this);
        courseListRepo = CourseAssociateRepository.getInstance();
        courseHelper = CourseDataManager.getInstance(this);
        discussHelper = new ChatGroupHelper(this);
        // A missing extra leaves chatCourseInfo null; the contact below then gets empty name and
        // picture, and the title is left as the base class set it.
        chatCourseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("chatCourseInfo");

        courseUserInfo = new ContactPersonInfo();
        courseUserInfo.setUid(COURSE_USER_ID_KEY);
        courseUserInfo.setPic(chatCourseInfo == null ? "" : chatCourseInfo.getImageUrl());
        courseUserInfo.setName(chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());

        // Views such as silentBar, tvTitle and btnRight are used only after this call, which is
        // where the base class sets them up.
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe handlers below; onDestroy unregisters them before the base
        // teardown.
        EventBus.getDefault().register(this);
        silentBar.setVisibility(View.VISIBLE);
        TextView silentTV = findViewById(R.id.tvSilent);
        silentTV.setText("班级禁言中");
        ivTitle.setVisibility(View.GONE);

        // Course and online-lesson groups show the course name only while the group still has its
        // default name, and otherwise show the group's own name; other chats always show the
        // course name.
        if (chatCourseInfo != null) {
            if (isCourseGroup || isOnlineLesson) {
                tvTitle.setText(EMGroupUtils.hasDefaultName(groupInfo) ? chatCourseInfo.getCoursename() : groupInfo.getGroupName());
            } else {
                tvTitle.setText(chatCourseInfo.getCoursename());
            }
        }

        // Only course groups load the linked courses and the online-teacher state, which the
        // homework, course and check-in entries depend on.
        if (isCourseGroup) {
            loadAssociatedCourses();
            loadClassInfo();
        }

        // In an online lesson the right button is a mute toggle: a muted group asks for
        // confirmation before unmuting, while an unmuted group is muted at once through
        // saveSilent.
        if (isOnlineLesson) {
            btnRight.setTextColor(getResources().getColor(R.color.blue_0099ff));
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (EMGroupUtils.isSilent(groupInfo.getGroup())) {
                        showChatTalkDialog();
                    } else {
                        saveSilent(groupInfo.getGroup(), true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // Outside online lessons the right button opens group details for course groups,
            // passing the linked courses, or the course chat settings otherwise, both with request
            // code 65316.
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (isCourseGroup) {
                        Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                        intent.putExtra("imGroupName", groupInfo.getGroupId());
                        intent.putExtra("courseInfo", chatCourseInfo);
                        intent.putParcelableArrayListExtra("courseList", (ArrayList) associatedCourses);
                        startActivityForResult(intent, 65316);
                    } else {
                        Intent intent = new Intent(CourseChatActivity.this, CourseChatSettingsFragment.class);
                        intent.putExtra("courseInfo", chatCourseInfo);
                        IntentStarter.startForResult(CourseChatActivity.this, intent, 65316);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Runs after the click handlers are set: it writes the conversation's extension field,
        // resolves the class and role, then joins the IM group when the chat was opened from a
        // course.
        updateConversationInfo();
        loadClazzInfo();
        joinGroupIfNeeded();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * True only when a feedback session id is present, the feedback flag is set and chatCourseInfo
     * marks the user as a teacher; a student in the same session gets false.
     */
    private boolean isTeacherRole(String sessionId, boolean stuFeedback) {
        if (!StringUtils.isEmpty(sessionId) && stuFeedback) {
            if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the feedback-session state: teachers of an active session get the end button and a
     * cast announcement, everyone else loses the button and gets cast mode 0.
     */
    private void updateEndButton() {
        if (isTeacherRole(feedbackSessionId, isStuFeedback)) {

            if (isCourseTeacher()) {
                btnEnd.setVisibility(View.VISIBLE);
                btnEnd.setText("结束");
                btnEnd.setOnClickListener(this);

                // On the first pass of a session, a group that is muted with no stored flag gets
                // the flag stored and is unmuted; onCloseActivityResponse later reads the flag to
                // mute it again.
                if (!silentInitialized) {
                    boolean isSilent = EMGroupUtils.isSilent(groupInfo.getGroup());
                    boolean isQuestionSilent = SharedPrefs.getBoolean(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId());
                    if (isSilent && !isQuestionSilent) {
                        SharedPrefs.putBoolean(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId(), isSilent);
                        refreshGroupSilent(false);
                    }
                }
                silentInitialized = true;
            }

            // Mode 1 only records castMode without changing visibility; startCastScreen then
            // switches to mode 2 if it announces a cast.
            updateCastMode(1);
            startCastScreen();
        } else {
            btnEnd.setVisibility(View.GONE);
            updateCastMode(0);
        }
    }

    /**
     * Fetches the group from the server on a background thread, stores it locally, then writes the
     * requested silent value into its description through saveSilent. Returns at once when no
     * group info is loaded yet.
     */
    public void refreshGroupSilent(final boolean silent) {
        if (groupInfo == null) return;
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            EMGroup group = EMGroupUtils.fetchGroupFromServer(groupInfo.getGroupId());

                            EMGroupUtils.saveGroup(group);

                            return group;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, taskTag)
                .setCallback(new TaskCallback<EMGroup>() {

                    @Override
                    public void onComplete(EMGroup group) {
                        saveSilent(group, silent);
                    }


                    // Errors from the executor are ignored, so a failed refresh leaves the mute
                    // state and button text unchanged.
                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Defaults from the view model, built from the current course and class; used when no bottom
     * panel is cached.
     */
    private List<TaskItem> getDefaultTaskItems() {
        return classTaskViewModel.getDefaultTaskItems(currentCourse, currentClazz);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, so no bus event reaches this activity while it is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        courseUserInfo = null;
        // For a teacher in a feedback session this announces cast state 0 with the stored session
        // and start times, then sets cast mode 1.
        stopCastScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Besides starting the live through the base class, it stores the current course info as JSON
     * under "sp_live_course_info".
     */
    @Override
    public void startLive(String body) {
        super.startLive(body);
        Gson gson = GsonProvider.getGson();
        ChatCourseInfo courseInfo = chatCourseInfo;
        // When the provided instance is a Gson, serialization goes through the instrumented
        // wrapper; any other instance uses its own toJson. The same pattern recurs throughout this
        // class.
        SharedPrefs.putString(this, "sp_live_course_info",
                !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo));
    }

    /**
     * Shows a banner for unfinished activities in this group chat. It starts hidden and stays
     * hidden for non-group chats or groups the user already closed in this process, since
     * ActiveTipCache keeps the dismissed ids.
     */
    @Override
    public void showUnfinishedActiveTip() {
        activeTipHolder.layout.setVisibility(View.GONE);
        String currentGroupId = this.groupId;
        if (!isGroupChat) {
            return;
        }
        if (ActiveTipCache.dismissedGroupIds.contains(currentGroupId)) {
            return;
        }
        activeManager.loadUnfinishedActive(this, currentGroupId, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Results that arrive after the activity is destroyed are dropped so no view of a
                // finished screen is touched.
                if (result != null && !ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                    final NoFinishActiveInfo activeInfo = (NoFinishActiveInfo) result;
                    if (activeInfo != null && activeInfo.getCount() > 0) {
                        activeTipHolder.layout.setVisibility(View.VISIBLE);
                        // For a count of 3 the banner reads that there are 3 unviewed activities
                        // and invites a tap.
                        String tip = String.format("您近期有%d个未查看活动，点击查看",
                                Integer.valueOf(activeInfo.getCount()));
                        activeTipHolder.tvContent.setText(tip);
                        activeTipHolder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                // With exactly one activity, a live description that has a viewer
                                // name opens the live; otherwise its link opens with request code
                                // 65348. With several activities the activity list page for this
                                // group opens instead.
                                if (activeInfo.getCount() == 1) {
                                    LiveParams description = activeInfo.getDescription();
                                    if (description != null && !StringUtils.isEmpty(description.getViewerName())) {
                                        Gson gson = GsonProvider.getGson();
                                        watchLive(!(gson instanceof Gson) ? gson.toJson(description)
                                                : NBSGsonInstrumentation.toJson(gson, description));
                                        ContactPersonInfo creator = new ContactPersonInfo();
                                        creator.setName(description.getUserName());
                                        creator.setPic(description.getIconUrl());
                                    } else if (!StringUtils.isEmpty(activeInfo.getHref())) {
                                        openWebForResult(activeInfo.getHref(), null, 65348);
                                    }
                                } else {
                                    String url = ChatUrls.getActiveListUrl(groupId, 2);
                                    openWebForResult(url, null, 65348);
                                }
                                // Any tap hides the banner, but only the close icon records the
                                // group as dismissed.
                                activeTipHolder.layout.setVisibility(View.GONE);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        activeTipHolder.ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                activeTipHolder.layout.setVisibility(View.GONE);
                                ActiveTipCache.dismissedGroupIds.add(groupId);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        // The banner hides itself 10 seconds after it appears, whether or not it
                        // was tapped.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activeTipHolder.layout.setVisibility(View.GONE);
                            }
                        }, 10000L);
                    }
                }
            }
        });
    }

    @Override
    public boolean isCourseTeacher() {
        // Without course info nobody counts as the course teacher, which also hides the end button
        // and tip messages.
        if (chatCourseInfo == null) return false;
        return chatCourseInfo.isTeacher();
    }

    @Override
    public void loadWelcomeMessages() {
        // Welcome messages are added only to an empty conversation, so they appear once rather
        // than each time the chat opens.
        if (conversation.getAllMessages().size() == 0) {
            discussHelper.loadWelcomeAttachments(groupId, new AsyncCallback() {

                @Override
                public void onPostExecute(Object result) {
                    if (result == null) return;
                    List<Attachment> attachments = (List<Attachment>) result;
                    if (attachments == null) return;
                    // Each attachment becomes a received text message from COURSE_USER_ID_KEY, is
                    // inserted into the local store, and the adapter is refreshed once at the end.
                    for (Attachment attachment : attachments) {
                        EMMessage message = createAttachmentMessage(COURSE_USER_ID_KEY, attachment);
                        EMGroupUtils.insertMessage(message);
                    }
                    messageAdapter.notifyMessagesChanged();
                }
            });

        }
    }

    /**
     * Builds the @-mention request body: a map whose only entry "data" holds JSON with the
     * mentioned uids, general set to 1, the chat id and the course info as a nested object. A JSON
     * error leaves the map empty.
     */
    @Override
    public HashMap buildAtParams(JSONArray atMsgIds) {
        HashMap map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uids", atMsgIds);
            jsonObject.put("general", 1);
            jsonObject.put("chatid", groupId);
            Gson gson = GsonProvider.getGson();
            ChatCourseInfo courseInfo = chatCourseInfo;
            String value = !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo);
            jsonObject.put("courseInfo", new JSONObject(value));
            map.put("data", NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public ContactPersonInfo getContactInfo(String uid) {
        // The pseudo course uid resolves to the synthetic course contact; every other uid goes to
        // the base lookup.
        if (COURSE_USER_ID_KEY.equals(uid)) {
            return courseUserInfo;
        }
        return super.getContactInfo(uid);
    }

    /**
     * Online lessons show the right button to teachers only; every other chat always shows it.
     */
    @Override
    public void updateRightButton() {
        Button rightButton = this.btnRight;
        int visibility;
        if (isOnlineLesson) {
            if (chatCourseInfo == null || !chatCourseInfo.isTeacher()) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.VISIBLE;
        }
        rightButton.setVisibility(visibility);
    }

    @Override
    public void onGroupInfoChanged() {
        updateRightButton();
    }

    @Override
    public boolean onSendMessage(EMMessage message,
                                 Attachment att, boolean openChat) {
        // In a feedback session a teacher's messages carry attributes that suppress notifications
        // and tag them as feedback; online-lesson messages are also marked silent and tagged, and
        // both sets can apply to one message.
        if (isTeacherRole(feedbackSessionId, isStuFeedback)) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isStuFeedback", isStuFeedback);
        }
        if (isOnlineLesson) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isOnlineLesson", true);
        }
        return super.onSendMessage(message, att, openChat);
    }

    /**
     * Asks the server to close the feedback session for this course, class, session and group. A
     * successful HTTP response is parsed in onCloseActivityResponse; other HTTP responses are
     * ignored, and network failures show a toast if the screen still exists.
     */
    public void confirmEndActivity() {
        if (chatCourseInfo == null) {
            return;
        }
        ApiService apiService = ApiClientFactory.create("https://learn.example/").build(ApiService.class);
        apiService.closeFeedback(chatCourseInfo.courseid, chatCourseInfo.classid, feedbackSessionId, groupId)
                .enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call,
                          Response<String> response) {
                if (response.isSuccessful()) {
                    String content = response.body();
                    onCloseActivityResponse(content);
                }
            }

            @Override
            public void onFailure(Call<String> call,
                          Throwable t) {
                if (!ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                    ToastUtils.showShort(CourseChatActivity.this, "结束活动失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Parses the body as SimpleData; only result 1 counts as success. It then hides the end
     * button, posts ChatTaskEvent(2), mutes the group again if updateEndButton had unmuted it, and
     * finishes the screen.
     */
    private void onCloseActivityResponse(String content) {
        Gson gson = GsonProvider.getGson();
        SimpleData data = (SimpleData) (!(gson instanceof Gson) ? gson.fromJson(content, SimpleData.class)
                : NBSGsonInstrumentation.fromJson(gson, content, SimpleData.class));
        if (data == null) return;
        if (data.getResult() == 1) {
            updateRightButton();
            btnEnd.setVisibility(View.GONE);
            EventBus.getDefault().post(new ChatTaskEvent(2));
            // The stored flag is removed before the refresh, so a later session starts with a
            // clean state.
            if (SharedPrefs.getBoolean(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId())) {
                SharedPrefs.remove(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId());
                refreshGroupSilent(true);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Title taps open the course square page when the course is flagged as square (value 1),
     * otherwise the teacher or student course home with the course info as JSON; the end button
     * asks for confirmation; other clicks go to the base class.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == ivTitle || v == tvTitle) {
            if (chatCourseInfo != null) {
                if (chatCourseInfo.getIsCourseSquare() == 1) {
                    WebRouter.getInstance().getWebService()
                            .openWebLink(this, new WebLink().
                                    setToolbarType(2)
                                    .setTitle(chatCourseInfo.getCoursename())
                                    .setUrl(chatCourseInfo.getCourseSquareUrl()));
                } else {
                    Gson gson = GsonProvider.getGson();
                    ChatCourseInfo courseInfo = chatCourseInfo;
                    String courseJson = !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo);
                    if (chatCourseInfo.isTeacher()) {
                        CourseHomeLauncher.openTeacherCourse(this, courseJson);
                    } else {
                        CourseHomeLauncher.openStudentCourse(this, courseJson);
                    }
                }
            }
        } else if (v == btnEnd) {
            showEndActivityDialog();
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Confirmation dialog for ending the feedback session; only the positive button calls
     * confirmEndActivity.
     */
    private void showEndActivityDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setContent("结束活动？")
                .setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmEndActivity();
                    }
                }).setNegativeButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    /**
     * Confirmation dialog for lifting the mute; confirming writes silent 0 into the group
     * description.
     */
    private void showChatTalkDialog() {
        new CustomerDialog(this).setMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSilent(groupInfo.getGroup(), false);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Routes bottom-menu entries, identified by their label string resource ids, to handlers; ids
     * with no match do nothing.
     */
    @Override
    public void onMenuItemClick(int id) {
        if (id == R.string.btn_text_course) {
            openCourseEntry();
        } else if (id == R.string.course_homework) {
            openHomework();
        } else if (id == R.string.btn_text_check_in) {
            openCheckIn();
        } else if (id == R.string.mission_add) {
            openActiveView();
        } else if (id == R.string.btn_text_write) {
            openWriteTask();
        } else if (id == R.string.course_task_active) {
            openActiveCourse();
        }
    }

    /**
     * Opens the writing-task page for this class and chat; it reads classid and chatid from
     * chatCourseInfo, so that object has to be present.
     */
    private void openWriteTask() {
        String title = getString(R.string.btn_text_write);
        String url = String.format("https://app.example/writing/writingTask/newTask?classId=%s&classChatId=%s",
                chatCourseInfo.classid,
                chatCourseInfo.getChatid());
        WebPageOpener.open(this, title, url);
    }

    /**
     * Chooses the teacher or student activity view by role; both pages get the course and class
     * ids.
     */
    private void openActiveView() {
        String url;
        if (chatCourseInfo.isTeacher()) {
            url = String.format("https://learn.example/widget/active/teaActiveView" +
                            "?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s",
                    chatCourseInfo.courseid, chatCourseInfo.classid);
        } else {
            url = String.format("https://learn.example/widget/active/stuActiveView" +
                            "?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s",
                    chatCourseInfo.courseid, chatCourseInfo.classid);
        }
        WebPageOpener.open(this, "活动", url);
    }

    /**
     * Opens the check-in page with the class id and chat id.
     */
    private void openCheckIn() {
        String url = String.format("https://app.example/punch-class/index?classId=%s&classChatId=%s",
                chatCourseInfo.classid,
                chatCourseInfo.getChatid()
                );
        WebPageOpener.open(this, "打卡", url);
    }

    /**
     * Runs only after a login check. In a course group, teachers with no linked courses and all
     * students get the course entry screen; a teacher with one linked course goes straight to it;
     * a teacher with several gets the picker (fromType 1). Other chats open the course home by
     * role.
     */
    private void openCourseEntry() {
        AccountManager.getInstance().checkLogin(this, new AccountAction() {
            @Override
            public void run() {
                if (isCourseGroup && chatCourseInfo != null) {
                    if (chatCourseInfo.isTeacher()) {
                        if (associatedCourses == null || associatedCourses.isEmpty()) {
                            CourseEntryLauncher.open(CourseChatActivity.this, 2, chatCourseInfo);
                        } else {
                            if (associatedCourses.size() == 1) {
                                Intent intent = new Intent(CourseChatActivity.this, TeacherCourseActivity.class);
                                intent.putExtra("course", (Parcelable) associatedCourses.get(0));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                                intent.putExtra("fromType", 1);
                                intent.putExtra("courseInfo", chatCourseInfo);
                                startActivity(intent);
                            }
                        }
                    } else {
                        CourseEntryLauncher.open(CourseChatActivity.this, 2, chatCourseInfo);
                    }
                } else {
                    Gson gson = GsonProvider.getGson();
                    ChatCourseInfo courseInfo = chatCourseInfo;
                    if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                        CourseHomeLauncher.openTeacherCourse(CourseChatActivity.this,
                                !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo));
                    } else {
                        CourseHomeLauncher.openStudentCourse(CourseChatActivity.this,
                                !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo));
                    }
                }
            }
        });
    }

    /**
     * Teachers with one linked course open its teacher homework page and with several get the
     * picker with selectType 1; with none, the chat's own course id is used. Students open a work
     * page keyed by their puid.
     */
    private void openHomework() {
        if (chatCourseInfo.isTeacher()) {
            if (associatedCourses != null && !associatedCourses.isEmpty()) {
                if (associatedCourses.size() == 1) {
                    String url = String.format(UrlConfig.getTeacherWorkUrl(), associatedCourses.get(0).id);
                    WebOpener.getInstance().open((Context) this, "", 2, url);
                } else {
                    Intent intent = new Intent(this, CourseAssociateActivity.class);
                    intent.putExtra("fromType", 1);
                    intent.putExtra("selectType", 1);
                    intent.putExtra("courseInfo", chatCourseInfo);
                    startActivity(intent);
                }
            } else {
                String url = String.format(UrlConfig.getTeacherWorkUrl(), chatCourseInfo.courseid);
                WebOpener.getInstance().open((Context) this, "", 2, url);
            }
        } else {
            String uid = AccountManager.getInstance().getAccount().getPuid();
            // The enc parameter is the MD5 of the puid followed by a fixed suffix, so the page
            // receives both the id and its hash.
            String secret = uid + "<WORK_ENC_SALT>";
            String encStr = Md5Utils.md5(secret);
            String url = String.format("http://mooc-api.example/work/stu-work?userId=%s&enc=%s", uid, encStr);
            WebPageOpener.open(this, "作业", url);
        }
    }

    /**
     * Course work page built from the course and class ids, with 1 as the third argument.
     */
    private void openCourseWork() {
        WebPageOpener.open(this, "作业", WorkUrls.getWorkUrl(
                chatCourseInfo.courseid, chatCourseInfo.classid, 1));
    }

    /**
     * Routes attachment-panel entries by label id; entries not matched here fall through to the
     * base class.
     */
    @Override
    public void onAttachmentClick(int id) {
        if (id == R.string.attach_sign_in) {
            openSignIn();
        } else if (id == R.string.attach_vote) {
            openVote();
        } else if (id == R.string.attach_discuss_mission) {
            openDiscussMission();
        } else if (id == R.string.course_task_work) {
            openCourseWork();
        } else if (id == R.string.attach_sel_person) {
            openSelectPerson();
        } else if (id == R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
        } else if (id == R.string.attach_vote_question) {
            openVoteQuestion();
        } else if (id == R.string.attach_grade) {
            openGradeView();
        } else if (id == R.string.attach_missions) {
            openMissionWebView();
        } else if (id == R.string.course_exam) {
            openExamPublish();
        } else if (id == R.string.attach_test_mission) {
            openTestMission();
        } else if (id == R.string.btn_text_write) {
            openWriteTask();
        } else {
            super.onAttachmentClick(id);
        }
    }

    /**
     * The web tools below share one pattern: a URL template from UrlConfig filled with course and
     * class ids (and sometimes the puid), client tools on (1), toolbar type 2, opened in
     * WebAppCommonViewer.
     */
    private void openVote() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(UrlConfig.getVoteUrl(),
                chatCourseInfo.courseid, chatCourseInfo.classid));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The sign-in template takes course id, class id, puid and then the numbers 1 and 0, in that
     * order.
     */
    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(UrlConfig.getSignInUrl(),
                chatCourseInfo.courseid,
                chatCourseInfo.classid,
                AccountManager.getInstance().getAccount().getPuid(),
                1,
                0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The grade template takes course id, class id, 1, puid, an empty string and 0; the argument
     * order has to match the template's placeholders.
     */
    private void openGradeView() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(UrlConfig.getGradeUrl(),
                chatCourseInfo.courseid, chatCourseInfo.classid, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Same argument order as the grade page: course id, class id, 1, puid, empty string, 0.
     */
    private void openPreemptiveAnswer() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(UrlConfig.getPreemptiveAnswerUrl(),
                chatCourseInfo.courseid, chatCourseInfo.classid, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Reads course and class from currentClazzInfo, which exists only after checkAllSelected has
     * accepted a class.
     */
    private void openDiscussMission() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("course", currentClazzInfo.course);
        args.putParcelable("curClazz", currentClazzInfo);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Same argument order as the grade page, using the select-person template.
     */
    private void openSelectPerson() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(UrlConfig.getSelectPersonUrl(),
                chatCourseInfo.courseid,
                chatCourseInfo.classid,
                1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * This template takes both the puid and the uid, followed by 1 and 0.
     */
    private void openVoteQuestion() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(UrlConfig.getVoteQuestionUrl(),
                chatCourseInfo.courseid, chatCourseInfo.classid,
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), 1, 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Unlike the others, the mission URL is built by UrlConfig itself and opened in
     * WebAppViewerActivity.
     */
    private void openMissionWebView() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(UrlConfig.getMissionUrl(chatCourseInfo.courseid, chatCourseInfo.classid));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the published-exam list for the chat's course in the shared web opener with type 1.
     */
    private void openExamPublish() {
        WebOpener.getInstance().open((Context) this, "已发放", 1,
                String.format("https://mooc-api.example/exam/phone/publish-list?courseId=%s",
                        chatCourseInfo.courseid));
    }

    /**
     * The test-mission template takes course id, class id and puid.
     */
    private void openTestMission() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(UrlConfig.getTestMissionUrl(),
                chatCourseInfo.courseid,
                chatCourseInfo.classid,
                AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Turns a bottom-panel config into a flat list: a label item for each tool group followed by
     * its sub-tools, with titles and icons in English when the app language is English.
     */
    private List<TaskItem> buildTaskItems(CourseBottomPanel bottomPanel) {
        List<TaskItem> result = new ArrayList<>();
        Locale currentLocale = LanguageUtils.getLocale(this);
        boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), currentLocale.getLanguage());
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean tools : bottomPanel.getTools()) {
                TaskItem labelItem;
                // The first group becomes a LABEL_1 header carrying the menu-button icon and
                // option, but only when that button is present with show 1; every other group, or
                // the first without that button, gets a plain LABEL_2 header.
                if (bottomPanel.getTools().indexOf(tools) == 0
                        && bottomPanel.getMenuButton() != null
                        && bottomPanel.getMenuButton().getShow() == 1) {
                    ToolInfo panelInfo = new ToolInfo();
                    RightConfig rightConfig = bottomPanel.getMenuButton();
                    panelInfo.setLogo(isEnglish ? rightConfig.getEnIcon() : rightConfig.getIcon());
                    panelInfo.setOption(bottomPanel.getMenuButton().getOption());
                    panelInfo.setShow(bottomPanel.getShow());
                    labelItem = new TaskItem(isEnglish ? tools.getEnTitle() : tools.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_1.ordinal(), panelInfo);
                } else {
                    labelItem = new TaskItem(isEnglish ? tools.getEnTitle() : tools.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null);
                }
                result.add(labelItem);
                if (tools.getSubTools() != null && !tools.getSubTools().isEmpty()) {
                    for (BottomTool subTool : tools.getSubTools()) {
                        TaskItem item;
                        if (StringUtils.equals(subTool.getName(), ToolType.cx_clazz_notice.name())) {
                            // Notice tools are kept only when courseAuthority grants notice (1),
                            // and note tools only when notes are enabled in the app config.
                            if (courseAuthority == null || courseAuthority.getNotice() != 1) {
                                continue;
                            }
                            item = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    subTool.getInfo());
                        } else if (StringUtils.equals(subTool.getName(), ToolType.cx_note.name())) {
                            if (!AppConfig.NOTE_ENABLED) {
                                continue;
                            }
                            item = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    subTool.getInfo());
                        } else if (StringUtils.equals(subTool.getName(), ToolType.cx_web.name())) {
                            // A web tool without info or with an option type other than 1 is
                            // always kept; option type 1 needs homework permission. For example,
                            // with homework set to 0 a type-1 web tool is skipped and its group
                            // header stays.
                            if (subTool.getInfo() == null || subTool.getInfo().getOptionType() != 1) {
                                item = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                        subTool.getInfo());
                            } else {
                                if (courseAuthority == null || courseAuthority.getHomework() != 1) {
                                    continue;
                                }
                                item = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                        subTool.getInfo());
                            }
                        } else {
                            item = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                                    subTool.getInfo());
                        }
                        result.add(item);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a Clazz from the first element of the "data" array and attaches the first course of
     * its nested course list, with the entry's isteacher value as the course role. Blank input or
     * an empty array gives null; a JSON error returns whatever was filled in before it.
     */
    public static Clazz parseClazz(String json) {
        boolean isBlank = StringUtils.isBlank(json);
        Clazz clazz = null;
        if (isBlank) {
            return null;
        }
        try {
            JSONArray dataArray = new JSONObject(json).optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject clazzObj = (JSONObject) dataArray.get(0);
                clazz = new Clazz();
                clazz.id = clazzObj.optString("id");
                clazz.chatid = clazzObj.optString("chatid");
                clazz.bbsid = clazzObj.optString("bbsid");
                clazz.name = clazzObj.optString("name");
                clazz.isfiled = clazzObj.optInt("isfiled");
                int isTeacher = clazzObj.optInt("isteacher");
                JSONObject courseObj = clazzObj.optJSONObject("course");
                if (courseObj != null) {
                    Gson gson = GsonProvider.getGson();
                    // optString returns the nested "data" value as text whether the server sent it
                    // as a string or as an array, and Gson then reads it as a course list.
                    String courseJson = courseObj.optString("data");
                    Type type = new TypeToken<List<Course>>() {}.getType();
                    List courses = (List) (!(gson instanceof Gson) ? gson.fromJson(courseJson, type)
                            : NBSGsonInstrumentation.fromJson(gson, courseJson, type));
                    if (courses != null && courses.size() > 0) {
                        clazz.course = (Course) courses.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = isTeacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Resolves the class for this chat through the cache. Without course info or a class id
     * nothing happens; a cache miss falls through to a server load in showClazz.
     */
    private void loadClazzInfo() {
        if (chatCourseInfo == null || StringUtils.isEmpty(chatCourseInfo.getClassid())) {
            return;
        }
        ClazzCache.getInstance(this)
                .loadClazz(chatCourseInfo.getClassid())
                .observe(this, new Observer<Clazz>() {
                    @Override
                    public void onChanged(@Nullable Clazz clazz) {
                        if (clazz == null) {
                            showClazz(null);
                            return;
                        }
                        // For a course group the cached role is checked against the IM group:
                        // owner or admin should match a teacher role (1, 2 or 3). On a mismatch,
                        // e.g. a cached student role for the group owner, the server is asked
                        // again and the cached class is kept as fallback.
                        if (isCourseGroup && groupInfo != null) {
                            String userId = AccountManager.getInstance().getAccount().getUid();
                            boolean isMyGroup = StringUtils.equals(groupInfo.getOwner(), userId);
                            boolean isTeacherGroup = isMyGroup || EMGroupUtils.isAdmin(groupInfo.getGroup(), userId);
                            boolean isTeacherClass = false;
                            if (clazz.course != null) {
                                isTeacherClass = clazz.course.role == 1 || clazz.course.role == 2 || clazz.course.role == 3;
                            }
                            if (isTeacherGroup != isTeacherClass) {
                                showClazz(clazz);
                                return;
                            }
                        }
                        setClazz(clazz);
                    }
                });

    }

    /**
     * A class without a course gets role 4; roles 1 to 3 mark the user as teacher and request cast
     * mode 2. The class then passes through checkAllSelected.
     */
    private void setClazz(Clazz clazz) {
        chatCourseInfo.setRole(clazz.course != null ? clazz.course.role : 4);
        if (chatCourseInfo != null && clazz.course != null) {
            if (clazz.course.role == 1 || clazz.course.role == 2 || clazz.course.role == 3) {
                chatCourseInfo.setIsTeacher(true);
                updateCastMode(2);
            } else {
                chatCourseInfo.setIsTeacher(false);
            }
        }
        checkAllSelected(clazz);
    }

    /**
     * Loads course info from the server. Success with data is handled by handleClazzInfo; success
     * without data or an error falls back to the given cached class when there is one. Loading
     * states are ignored.
     */
    private void showClazz(final Clazz clazz) {
        CourseInfoRepository.getInstance()
                .loadCourseInfo(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid()).observe(
                        this, new Observer<ApiResult<DataModel<CourseInfo>>>() {
                            @Override
                            public void onChanged(@Nullable ApiResult<DataModel<CourseInfo>> result) {
                                if (result.isSuccess()) {
                                    if (result.data != null) {
                                        handleClazzInfo(result.data.getData());
                                    } else if (clazz != null) {
                                        setClazz(clazz);
                                    }
                                } else if (result.isError()) {
                                    if (clazz != null) {
                                        setClazz(clazz);
                                    }
                                }
                            }
                        });
    }

    /**
     * With items in memory the popup opens below the title bar and routes taps and the add-task
     * action. With none, the server panel is requested in the background, and the cached or
     * default items are loaded and shown at once.
     */
    public void showTaskPanel() {
        TaskPanelPopup popupWindowManager = new TaskPanelPopup();
        if (!bottomTaskItems.isEmpty()) {
            popupWindowManager.show(this, bottomTaskItems, findViewById(R.id.vTitleBar));
            popupWindowManager.setListener(new TaskPanelPopup.OnTaskItemClickListener() {
                @Override
                public void onItemClick(TaskItem taskItem) {
                    dispatchTaskItem(taskItem);
                }

                @Override
                public void onAddTask() {
                    openTaskList();
                }

                // Dismissal needs no cleanup.
                @Override
                public void onDismiss() {

                }
            });
        } else {
            // loadBottomPanel only stores fresh items for the next opening; loadTaskPanel shows
            // the panel now from cache or defaults, calling back into this method once the list is
            // filled.
            loadBottomPanel();
            loadTaskPanel();
        }

    }

    /**
     * Items are matched by their title, which holds a tool type name; titles that match no tool do
     * nothing.
     */
    private void dispatchTaskItem(TaskItem item) {
        if (StringUtils.equals(item.getTitle(), ToolType.cx_camera.name())) {
            openCamera(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_image.name())) {
            openImageAlbum(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_cloud.name())) {
            openCloudDisk(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_video.name())) {
            openVideoPicker(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_subscribe.name())) {
            openResourceSelector(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_note.name())) {
            openNoteSelector(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_copy_link.name())) {
            openNoteLinker(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_chapter.name())) {
            openCourseChapter(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            openClazzNotice(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_course_resource.name())) {
            openCourseResource(item);
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_class_discuss.name())) {
            openClassTopicDiscussion();
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_discuss.name())) {
            showSendDiscussDialog();
        } else if (StringUtils.equals(item.getTitle(), ToolType.cx_web.name())) {
            // A web tool titled like the resource attachment opens course resources; every other
            // web tool opens as a web page.
            if (StringUtils.equals(item.getInfo().getTitle(), getString(R.string.attach_resource))) {
                openCourseResource(item);
            } else if (StringUtils.equals(item.getInfo().getTitle(), getString(R.string.attach_local_pc_file))) {
                openWebTool(item);
            } else {
                openWebTool(item);
            }
        }
    }

    /**
     * Asks for confirmation before posting a discuss card for the current course to the class
     * chat.
     */
    private void showSendDiscussDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setContent(getResources().getString(R.string.send_discuss))
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareDiscussAttachment();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Builds a course-discuss attachment (type 53) from currentCourse and currentClazz, stamped
     * with the current time.
     */
    private Attachment buildDiscussAttachment() {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss courseDiscuss = new AttCourseDiscuss();
        courseDiscuss.setBbsId(currentCourse.bbsid);

        courseDiscuss.setClassId(currentClazz.id);
        courseDiscuss.setCourseId(currentCourse.id);
        courseDiscuss.setTitle(getResources().getString(R.string.course_task_discuss));
        courseDiscuss.setCreatorId(currentCourse.createrid);
        courseDiscuss.setCreatorName(currentCourse.creator);
        courseDiscuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(courseDiscuss);

        return attachment;
    }

    private void shareDiscussAttachment() {
        Attachment attachment = buildDiscussAttachment();
        List<Attachment> attDatas = new ArrayList<>();
        attDatas.add(attachment);
        // Sent to the chat id of currentClazz, not to groupId, so it reaches the chat of the class
        // chosen for the panel.
        new AttachmentSender(this).send(currentClazz.chatid, true, attDatas);
    }

    /**
     * Opens topic discussion with currentCourse and currentClazz, the pair chosen for the task
     * panel.
     */
    private void openClassTopicDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("course", currentCourse);
        args.putParcelable("curClazz", currentClazz);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * The link the user copies comes back as REQUEST_NOTE_LINKER and is sent as a web resource by
     * submitWebLink.
     */
    private void openNoteLinker(TaskItem item) {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_NOTE_LINKER);
    }

    /**
     * A single pick returns under REQUEST_NOTE_SELECT and a list pick under REQUEST_NOTE_LIST;
     * both end in submitNotes.
     */
    private void openNoteSelector(TaskItem item) {
        NoteSelector.open(this, null, REQUEST_NOTE_SELECT, REQUEST_NOTE_LIST, menuHelper.getDefaultNotebook(),
                ArgumentKeys.FROM_CHAT_NOTE);
    }

    /**
     * A course that already carries its class list opens the notice editor directly. Otherwise the
     * full course is loaded first, keeping the old mirror flag and fid, and the editor opens even
     * if that load returns nothing.
     */
    private void openClazzNotice(TaskItem item) {
        ArrayList<Clazz> clazzList = currentCourse.clazzList;
        if (clazzList != null && !clazzList.isEmpty()) {
            openNoticeEditor();
            return;
        }
        CourseLoader.loadCourseDetail(this, currentCourse.id, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    course.isMirror = currentCourse.isMirror;
                    course.fid = currentCourse.fid;
                    currentCourse = course;
                }
                openNoticeEditor();
            }
        });
    }

    /**
     * Closes any running instance of this activity first, so only the new one, started with the
     * caller's extras, stays open.
     */
    public static void startFromIntent(Context context, Intent intent) {
        AppContext.getInstance().finishActivity(CourseChatActivity.class);
        Intent destIntent = new Intent(context, CourseChatActivity.class);
        destIntent.putExtras(intent);
        context.startActivity(destIntent);
    }

    /**
     * Fetches the panel config for the current course and class while the loading view shows; a
     * response with result 1 is cached and converted by saveBottomPanel, and errors only hide the
     * loading view.
     */
    private void loadBottomPanel() {
        new BottomPanelRepository(this).loadBottomPanel(currentCourse.id, currentClazz.id)
                .observe(this, new Observer<ApiResult<DataModel<CourseBottomPanel>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<DataModel<CourseBottomPanel>> apiResult) {
                        if (apiResult.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResult.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResult.data.getResult() == 1) {
                                saveBottomPanel(apiResult.data.getData());
                            }
                        } else if (apiResult.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Without linked courses, the chapter, course-resource and discuss tools are removed, e.g.
     * [camera, chapter, note] becomes [camera, note]. The in-memory list is then replaced, and the
     * panel opens when anything is left.
     */
    private void loadTaskPanel() {
        List<TaskItem> taskItems = loadBottomTaskItems();
        if (associatedCourses == null || associatedCourses.isEmpty()) {
            List<TaskItem> filterList = new ArrayList<>();
            for (TaskItem item : taskItems) {
                if (!StringUtils.equals(item.getTitle(), ToolType.cx_chapter.name())
                        && !StringUtils.equals(item.getTitle(), ToolType.cx_course_resource.name())
                        && !StringUtils.equals(item.getTitle(), ToolType.cx_discuss.name())) {
                    filterList.add(item);
                }
            }
            taskItems.clear();
            taskItems.addAll(filterList);
        }
        bottomTaskItems.clear();
        bottomTaskItems.addAll(taskItems);
        if (!bottomTaskItems.isEmpty()) {
            showTaskPanel();
        }
    }

    /**
     * Persists the panel JSON per account, so a later opening can show it before the network
     * answers, and rebuilds the in-memory items from it.
     */
    private void saveBottomPanel(CourseBottomPanel bottomPanel) {
        if (bottomPanel != null) {
            PreferenceUtils.putString(this, SP_COURSE_TASK_PREFIX,
                    ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(),
                    JsonUtils.toJson(bottomPanel));
            List<TaskItem> taskItems = buildTaskItems(bottomPanel);
            bottomTaskItems.clear();
            bottomTaskItems.addAll(taskItems);
        }
    }

    /**
     * Reads the panel JSON stored by saveBottomPanel; an empty value or one that fails to parse
     * gives the view-model defaults.
     */
    private List<TaskItem> loadBottomTaskItems() {
        String json = PreferenceUtils.getString(this, SP_COURSE_TASK_PREFIX,
                ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(),
                "");
        if (!StringUtils.isEmpty(json)) {
            CourseBottomPanel bottomPanel = JsonUtils.fromJson(json, CourseBottomPanel.class);
            if (bottomPanel != null) {
                return buildTaskItems(bottomPanel);
            } else {
                return getDefaultTaskItems();
            }
        } else {
            return getDefaultTaskItems();
        }
    }

    /**
     * Turns join and leave commands into tip rows that only the course teacher sees. Joins also
     * need shouldShowTip to agree; leaves do not. Other commands go to the base class.
     */
    @Override
    public void onCmdMessageReceived(EMMessage message) {
        EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
        String action = cmdMsgBody.action();//获取自定义action
        if ("CMD_ENTER_INTO_COURSE".equals(action)) {
            if (shouldShowTip(message)) {
                if (isCourseTeacher()) {
                    ChatMessageTip item = new ChatMessageTip();
                    item.setType(2);
                    item.setShowUserId(message.getFrom());
                    // The attribute key is read as spelled; a missing attribute gives null.
                    item.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                    EMMessage cmdMessage = ChatMessageTipFactory.createTipMessage(message, item);
                    EMGroupUtils.insertMessage(cmdMessage);
                    refreshMessageList();
                }
            }
        } else if ("CMD_EXIT_COURSE".equals(action)) {
            if (isCourseTeacher()) {
                ChatMessageTip item = new ChatMessageTip();
                item.setType(3);
                item.setShowUserId(message.getFrom());
                item.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                EMMessage cmdMessage = ChatMessageTipFactory.createTipMessage(message, item);
                EMGroupUtils.insertMessage(cmdMessage);
                refreshMessageList();
            }
        } else {
            super.onCmdMessageReceived(message);
        }
    }

    /**
     * Wraps an attachment in a locally created received text message from the given sender to this
     * group, with the attachment as a JSON attribute. Its time is set two seconds before now; a
     * JSON error leaves the attachment attribute off.
     */
    private EMMessage createAttachmentMessage(String fromUid, Attachment attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("欢迎使用");
        try {
            Gson gson = GsonProvider.getGson();
            message.setAttribute("attachment", new JSONObject(!(gson instanceof Gson) ? gson.toJson(attachment)
                    : NBSGsonInstrumentation.toJson(gson, attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.addBody(txtBody);
        message.setFrom(fromUid);
        message.setTo(groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis() - 2000L);
        return message;
    }

    /**
     * Opens the cloud-disk picker with the item's supported types and maximum, or the defaults and
     * 100 when the item has no info. Cloud files are converted to resources, resources pass
     * through, other objects are dropped, and the result goes to submitResources.
     */
    private void openCloudDisk(TaskItem item) {
        List<String> types = item.getInfo() == null ? ResourceConverter.getDefaultSupports() : item.getInfo().getSupports();
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(item.getInfo() == null ? 100 : item.getInfo().getMaxSize());
        rule.setTitleClickAble(1);
        rule.setFolderEnable(1);
        rule.setSupportExp(types);
        rule.setSubscribeSupportExp(getSubscribeSupportIds());
        rule.setChooseResource(1);
        rule.setChooseSuKe(1);
        ICloudDiskService service = ARouter.getInstance().navigation(ICloudDiskService.class);
        service.selectFiles(this, rule).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null or empty pick sends nothing.
                if (objects == null || objects.isEmpty()) return;
                List<Resource> resources = new ArrayList<>();
                for (Object object : objects) {
                    if (object instanceof CloudDiskFile1) {
                        CloudDiskFile1 file1 = (CloudDiskFile1) object;
                        resources.add(CloudFileConverter.toResource(file1, AccountManager.getInstance().getAccount()));
                    } else if (object instanceof Resource) {
                        resources.add((Resource) object);
                    }
                }
                submitResources(resources);
            }
        });
    }

    /**
     * Ids of the subscription resource categories that the cloud-disk picker accepts.
     */
    private List<String> getSubscribeSupportIds() {
        ArrayList<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000019");
        list.add("100000018");
        list.add("100000020");
        list.add("100000021");
        // webpage
        list.add("100000015");
        list.add("100000028");
        list.add("100000022");
        list.add("100000026");
        list.add("100000023");
        return list;
    }

    /**
     * Requires mounted external storage and makes sure the topic image cache directory exists
     * before the camera opens.
     */
    private void openCamera(TaskItem item) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage(this, R.string.msg_no_sdcard);
            return;
        }

        File file = new File(AppDirs.CACHE_DIR + "/" + "topicimg" + "/");
        if (!file.exists()) {
            file.mkdirs();
        }

        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMaxCount(9 - selectedImageCount);
        builder.setMultiSelect(true);

        // During a voice call the camera opens with a reduced feature set and a tip saying a call
        // is in progress.
        if (VoiceCallManager.isInCall()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Album picker in mode 1, capped at the item's maximum or 9 when the item has no info.
     */
    private void openImageAlbum(TaskItem item) {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra(ExtraKeys.KEY_SELECT_MODE, 1);
        intent.putExtra("imgMaxSize", item.getInfo() == null ? 9 : item.getInfo().getMaxSize());
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openVideoPicker(TaskItem item) {
        VideoPicker.pickVideo(this);
    }

    /**
     * The listener is registered after the selector starts; picks reach submitResources through
     * resourceSelectListener rather than through onActivityResult.
     */
    private void openResourceSelector(TaskItem item) {
        Intent intent =
                ResourceSelectorFragment.createIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceSelectManager.getInstance().setListener(resourceSelectListener);
    }

    /**
     * Opens the course resource picker for the current course from the root folder "0"; picked
     * resources go straight to submitResources.
     */
    private void openCourseResource(TaskItem item) {
        Course course = currentCourse;
        CourseResourceSelector.open(this, "0", course.id, course.name, true, "资料", 0, 36865,
                false, 34406, course.isMirror, new CourseResourceSelector.OnResourcesSelectedListener() {
                    @Override
                    public void onResourcesSelected(List<Resource> resources) {
                        submitResources(resources);
                    }
                });
    }


    /**
     * Used for the REQUEST_FILE_UPLOAD result: the uploaded cloud files are converted to resources
     * and added to the class.
     */
    private void submitCloudFilesList(List<CloudDiskFile1> files) {
        submitResources(ResourceConverter.fromCloudFiles(files));
    }

    /**
     * Shows each image in the chat as uploading and passes the files to the upload list in mode 2;
     * when that screen returns REQUEST_FILE_UPLOAD, onActivityResult adds the uploaded files as
     * class resources.
     */
    private void submitWebLinkList(List<AlbumItem> files) {
        List infoFiles = new ArrayList<>();
        for (AlbumItem file : files) {
            String path = file.getMediaPath();
            addUploadingImage(prepareImage(path));
            infoFiles.add(new ImportFileInfo(path));
        }
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList selectFiles = new ArrayList<>();
        selectFiles.addAll(infoFiles);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", selectFiles);
        bundle.putInt("mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FILE_UPLOAD);
    }

    /**
     * Adds the chosen class tasks to the current course and class. Result 1 posts ChatTaskEvent(0)
     * and shows the server message; other results show the error message; errors only hide the
     * loading view.
     */
    private void submitCloudFiles(List<ClassTask> tasks) {
        ApiClientFactory.create().withParser(new BaseResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody response) throws IOException {
                String bodyText = response.string();
                Gson gson = GsonProvider.getGson();
                return (CourseBaseResponse) (!(gson instanceof Gson) ? gson.fromJson(bodyText, CourseBaseResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, bodyText, CourseBaseResponse.class));
            }
        }).baseUrl("http://study-api.example/")
                .build(ApiService.class)
                .addClassTasks(joinClassTaskAids(tasks), currentCourse.id, currentClazz.id,
                        !StringUtils.isEmpty("") ? 1 : 0, createEmptyParams())
                .observe(this, new Observer<ApiResult<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<CourseBaseResponse> apiResult) {
                        if (apiResult.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResult.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResult.data.getResult() == 1) {
                                EventBus.getDefault().post(new ChatTaskEvent(0));
                                ToastUtils.showShort(CourseChatActivity.this, apiResult.data.getMsg());
                            } else {
                                ToastUtils.showShort(CourseChatActivity.this, apiResult.data.getErrorMsg());
                            }
                        } else if (apiResult.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Empty extra-parameter map for the add-task request.
     */
    private HashMap<String, String> createEmptyParams() {
        return new HashMap<>();
    }

    /**
     * Joins task ids with commas and no trailing comma: tasks with ids 5, 7 and 9 give "5,7,9"; an
     * empty list gives "".
     */
    private String joinClassTaskAids(List<ClassTask> tasks) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tasks.size(); i++) {
            if (i == tasks.size() - 1) {
                sb.append(tasks.get(i).getAid());
            } else {
                sb.append(tasks.get(i).getAid() + ",");
            }
        }
        return sb.toString();
    }

    private String joinResourceIds(List<Resource> resources) {
        return ResourceConverter.toJson(resources);
    }

    /**
     * Posts resources to the current course and class; an empty list sends no request. The body is
     * parsed as class-task data, and a status other than 1 shows the server message as a toast.
     */
    private void submitResources(List<Resource> resources) {
        if (resources.isEmpty()) return;
        ApiClientFactory.create().withParser(new BaseResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody response) throws IOException {
                return parseClassTask(response.string());
            }
        }).baseUrl("http://study-api.example/")
                .build(ApiService.class)
                .addResources(currentCourse.id, currentClazz.id, joinResourceIds(resources))
                .observe(this, new Observer<ApiResult<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<Result> apiResult) {
                        if (apiResult.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResult.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResult.data != null) {
                                showResultError(apiResult.data);
                            }
                        } else if (apiResult.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Hands local files to the upload list in mode 2; the uploaded result returns as
     * REQUEST_FILE_UPLOAD.
     */
    private void submitImportFiles(List<ImportFileInfo> fileInfos) {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList files = new ArrayList();
        files.addAll(fileInfos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", files);
        bundle.putInt("mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FILE_UPLOAD);
    }

    /**
     * Converts notes to resources and adds them to the class.
     */
    private void submitNotes(Context context, ArrayList<Note> notes) {
        List<Resource> resources = ResourceConverter.fromNotes(context, notes);
        submitResources(resources);
    }

    /**
     * Builds a web resource from the title, text, image and URL extras returned by the note
     * linker, and submits it as one resource with the same category id as the webpage entry of the
     * subscription list.
     */
    private void submitWebLink(Intent intent) {
        String title = intent.getStringExtra("title");
        String desc = intent.getStringExtra("text");
        String imageUrl = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imageUrl);
        resWeb.setResContent(desc);
        resWeb.setResUrl(url);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        // The resource key ignores one trailing slash, so a URL ending in "/x/" and one ending in
        // "/x" produce the same key.
        resource.setKey(url.lastIndexOf("/") == url.length() - 1
                ? ResourceKeyUtils.generateKey(url.substring(0, url.length() - 1))
                : ResourceKeyUtils.generateKey(url));
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(resWeb) : NBSGsonInstrumentation.toJson(gson, resWeb));

        List<Resource> resources = new ArrayList<>();
        resources.add(resource);

        submitResources(resources);
    }

    /**
     * Resolves a local path for the video and uploads it when it names a file of at most 200 MB
     * (209715200 bytes = 200 × 1024 × 1024); a null uri is ignored, and larger or unresolved files
     * show a toast.
     */
    private void uploadVideo(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = "";
        // Content uris are resolved through the "_data" column of the first row, falling back to
        // UriUtils when the column lookup throws; an empty cursor leaves the path empty, which
        // then fails the file check. Other uris use their path directly.
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    }
                } catch (Exception e) {
                    path = UriUtils.getPath(this, uri);
                } finally {
                    cursor.close();
                }
            }
        } else {
            path = uri.getPath();
        }
        ImportFileInfo file = new ImportFileInfo(path);
        if (file.isFile()) {
            if (file.length() > 209715200L) {
                ToastUtils.showLong(this, "视频文件超过200M");
                return;
            }
            List<ImportFileInfo> files = new ArrayList<>();
            files.add(file);
            submitImportFiles(files);
        } else {
            ToastUtils.showLong(this, "无效视频文件");
        }
    }

    /**
     * Keeps the raw body and lets DataParser fill status, message and data as a ClassTask;
     * submitResources and the result toast read those fields.
     */
    private Result parseClassTask(String body) {
        Result result = new Result<>();
        result.setRawData(body);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * Returns status 0 for an empty body; otherwise status 1 with the first data entry's isteacher
     * value, e.g. a body whose first data entry has isteacher 3 gives 3. Any parse error still
     * returns status 1 with role 0.
     */
    private Result parseTeacherRole(String body) {
        Result result = new Result<>();
        int role = 0;
        result.setStatus(0);
        if (StringUtils.isEmpty(body)) {
            return result;
        }
        result.setRawData(body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray.length() > 0) {
                role = jsonArray.optJSONObject(0).optInt("isteacher");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setData(role);
        result.setStatus(1);
        return result;
    }

    /**
     * Only a status other than 1 produces a toast with the server message.
     */
    private void showResultError(Result result) {
        if (result.getStatus() != 1) {
            ToastUtils.showShort(this, result.getMessage());
        }
    }

    /**
     * Shared content is titled with a course-group tag and the course name; without course info
     * the base title is used.
     */
    @Override
    public String getShareTitle() {
        if (chatCourseInfo != null) {
            return "[课程群聊]" + chatCourseInfo.getCoursename();
        }
        return super.getShareTitle();
    }

    /**
     * A null group changes nothing here. A group with a description starts the feedback-session
     * check, and the static flags are reset from the group type, so a later chat of another kind
     * replaces them.
     */
    @Override
    public void onGroupLoaded(EMGroup group) {
        super.onGroupLoaded(group);
        if (group == null) return;
        if (!StringUtils.isEmpty(group.getDescription())) {
            loadGroupInfo();
        }
        isCourseGroup = GroupTypeUtils.isCourseGroup(group);
        isOnlineLesson = GroupTypeUtils.isOnlineLesson(group);
        if (isOnlineLesson) {
            updateMuteButton(EMGroupUtils.isSilent(group));
        }

    }

    /**
     * Forwards content with the course info attached; group chats with loaded info also get chat
     * and owner details, and private chats get a private-chat source marker.
     */
    @Override
    public void forwardMessage(String content) {
        Intent intent = ForwardIntentBuilder.build(this, null, content);
        if (!isGroupChat) {
            intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_PRIVATE_CHAT);
        }
        if (isGroupChat && groupInfo != null) {
            intent.putExtra("extroInfo", buildExtraInfo());
        }
        intent.putExtra(ArgumentKeys.KEY_SOURCE, ArgumentKeys.SOURCE_COURSE_CHAT);
        intent.putExtra("clazzData", chatCourseInfo);
        startActivity(intent);
    }

    /**
     * JSON with the chat id and course name, plus the owner's display name and puid when the
     * contact is known; any exception is ignored and whatever was added so far is returned.
     */
    private String buildExtraInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", groupInfo.getGroupId());
            jsonObject.put("chatName", chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
            ContactPersonInfo owner = contactManager.getContactPerson(groupInfo.getOwner());
            if (owner != null) {
                jsonObject.put("groupOwner", owner.getShowName());
                jsonObject.put("groupOwnerPuid", owner.getPuid());
            }
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Non-teachers ask the server for their class role; a result of 1 or 3 makes them teacher,
     * switches to cast mode 2 and attempts a cast. Known teachers attempt the cast right away.
     * Without course info nothing happens.
     */
    private void checkTeacherStatus() {
        if (chatCourseInfo == null) return;
        if (!chatCourseInfo.isTeacher()) {
            String url = ChatUrls.getClassTeacherRoleUrl(this, chatCourseInfo.classid);
            ApiClientFactory.create().withParser(new BaseResponseParser<Result>() {
                @Override
                public Result parse(ResponseBody response) throws IOException {
                    return parseTeacherRole(response.string());
                }
            }).baseUrl(ServerHosts.MOOC_HOST)
                    .build(ApiService.class)
                    .getTeacherRole(url)
                    .observe(this, new Observer<ApiResult<Result>>() {
                @Override
                public void onChanged(@Nullable ApiResult<Result> result) {
                    if (!result.isLoading()) {
                        if (result.isSuccess()) {
                            if (result != null) {
                                Object data = result.data;
                                if (data != null) {
                                    int teacherRole = (Integer) ((Result) data).getData();
                                    if (teacherRole == 1 || teacherRole == 3) {
                                        chatCourseInfo.setIsTeacher(true);
                                        updateCastMode(2);
                                        startCastScreen();
                                    }
                                }
                            }
                        } else {
                            result.isError();
                        }
                    }
                }
            });
        } else {
            startCastScreen();
        }
    }

    /**
     * Fetches whether a teacher is online in this class; only successful responses are parsed.
     */
    private void loadClassInfo() {
        ApiClientFactory.create("https://app.example/")
                .build(ApiService.class)
                .getOnlineState(chatCourseInfo.getClassid())
                .observe(this, new Observer<ApiResult<String>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<String> apiResult) {
                        if (apiResult.isSuccess()) {
                            String body = apiResult.data;
                            parseOnlineState(body);
                        }
                    }
                });
    }

    /**
     * A body whose "data" value is 2 sets hasOnlineTeacher to true, 0 or a missing value sets it
     * to false; the menu is then rebuilt. Invalid JSON leaves everything unchanged.
     */
    private void parseOnlineState(String body) {
        if (body == null) return;
        try {
            JSONObject jsonObject = new JSONObject(body);
            hasOnlineTeacher = jsonObject.optInt("data") > 0;
            updateBottomTools();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bottom menu: online lessons post an OnlineLessonEvent, refresh the right button
     * and offer only the activity entry; course groups offer course and homework, plus publish for
     * teachers and check-in for teachers or when a teacher is online; other chats offer only the
     * course entry.
     */
    private void updateBottomTools() {
        List<ChatMenuItem> menuItems = new ArrayList<>();
        if (isOnlineLesson) {
            EventBus.getDefault().post(new OnlineLessonEvent(chatCourseInfo.getChatid()));
            updateRightButton();
            menuItems.add(new ChatMenuItem(R.string.mission_add, R.drawable.ic_class_chat_activity));
        } else if (isCourseGroup) {
            menuItems.add(new ChatMenuItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
            menuItems.add(new ChatMenuItem(R.string.course_homework, R.drawable.ic_class_chat_homework));
            if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                menuItems.add(new ChatMenuItem(R.string.course_task_active, R.drawable.ic_class_chat_publish_activity));
            }
            if ((chatCourseInfo != null && chatCourseInfo.isTeacher()) || hasOnlineTeacher) {
                menuItems.add(new ChatMenuItem(R.string.btn_text_check_in, R.drawable.ic_class_chat_clock_in));
            }

        } else {
            menuItems.add(new ChatMenuItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
        }

        chatToolMenu.setMenuItems(menuItems);
    }

    /**
     * Reads session id, feedback flag and start time from the group description, then applies them
     * through updateEndButton. Returns when no group info is loaded.
     */
    private void loadGroupInfo() {
        ChatGroupInfo currentGroupInfo = groupInfo;
        if (currentGroupInfo == null) {
            return;
        }

        GroupDescription info = currentGroupInfo.getDescriptionInfo();
        feedbackSessionId = info.getSessionId();
        isStuFeedback = info.isStuFeedback();
        if (castStartTime == 0L) {
            castStartTime = info.getStartTime();
        }

        updateEndButton();
    }

    /**
     * Rebuilds the linked-course list and course-to-class map on a result of 1; other outcomes
     * keep the previous lists. Courses unknown to courseHelper and the chat's own course are
     * skipped, so for linked ids [A, B] where A is the chat's course, only B is kept.
     */
    private void loadAssociatedCourses() {
        courseListRepo.loadAssociatedCourses(chatCourseInfo.getChatid())
                .observe(this, new Observer<ApiResult<Result<List<CourseData>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<Result<List<CourseData>>> apiResult) {
                        if (apiResult.isSuccess()) {
                            Result<List<CourseData>> result = apiResult.data;
                            if (result != null && result.getResult() == 1) {
                                associatedCourses.clear();
                                courseClazzIds.clear();
                                List<CourseData> courseDataList = result.getData();
                                if (!EmptyUtils.isEmpty(new Collection[]{courseDataList})) {
                                    for (CourseData courseData : courseDataList) {
                                        BaseGearBean bean = courseHelper.getCourse(courseData.getCourseid());
                                        if (bean != null && !StringUtils.equals(bean.id, chatCourseInfo.getCourseid())) {
                                            ((List) associatedCourses).add(bean);
                                            courseClazzIds.put(bean.id, courseData.getClazzid());
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 加入群聊
     */
    private void joinGroupIfNeeded() {
        // Only chats opened from a course join automatically; on a background thread the user
        // joins the group unless already a member, and the task returns the SDK error code or
        // ERROR_NONE.
        if (chatFrom != ArgumentKeys.FROM_COURSE) {
            return;
        }
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<Integer>() {
                    @Override
                    public Integer doInBackground() {
                        if (!EMGroupUtils.getInstance(getApplicationContext()).isGroupMember(groupId)) {
                            try {
                                EMClient.getInstance().groupManager().joinGroup(groupId);
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                                return e.getErrorCode();
                            }
                        }

                        return ERROR_NONE;
                    }
                }, taskTag)
                .setCallback(new TaskCallback<Integer>() {

                    @Override
                    public void onComplete(Integer integer) {
                        if (ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                            return;
                        }
                        // Error 604 shows the group-full toast and closes the screen; ERROR_NONE
                        // loads the group; other codes are ignored.
                        if (integer.intValue() == 604) {
                            ToastUtils.showLong(CourseChatActivity.this, "群聊人数已满，无法加入该群聊");
                            finish();
                        } else if (integer.intValue() == ERROR_NONE) {
                            joinGroup(groupId);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Loads the group from the server and stores it locally. The SDK error code is passed from the
     * background task to the callback through a one-element array, since an inner class can only
     * capture effectively final variables.
     */
    @Override
    public void joinGroup(final String targetGroupId) {

        final int[] error = {0};
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {

                        try {
                            EMGroup group = EMGroupUtils.fetchGroupFromServer(targetGroupId);

                            EMGroupUtils.saveGroup(group);

                            return group;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            error[0] = e.getErrorCode();
                            return null;
                        }
                    }
                }, taskTag)
                .setCallback(new TaskCallback<EMGroup>() {

                    @Override
                    public void onComplete(EMGroup group) {
                        if (ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                            return;
                        }
                        // Called even with a null group, and onGroupLoaded returns early in that
                        // case.
                        onGroupLoaded(group);

                        if (group != null) {
                            updateRightButton();
                        } else if (error[0] == 605
                                || error[0] == 602
                                || error[0] == 600) {
                            // Code 602 restarts the join check, which can join and load the group
                            // again; codes 605 and 600 show the dissolved-group toast, delete the
                            // conversation and its local data, and close the screen. Other errors
                            // leave the screen as it is.
                            if (error[0] == 602) {
                                joinGroupIfNeeded();
                                return;
                            }
                            ToastUtils.showLong(CourseChatActivity.this, "群聊已解散");
                            EMClient.getInstance().chatManager().deleteConversation(targetGroupId, true);
                            ConversationCleaner cleaner = new ConversationCleaner();
                            cleaner.clear(CourseChatActivity.this, groupId);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Applies server course info. A course-square course only copies the square flag and URL.
     * Otherwise a class and course are built from the response and passed through
     * checkAllSelected; the result is cached when the course has an id.
     */
    private void handleClazzInfo(CourseInfo clazzInfo) {
        if (clazzInfo == null) return;
        if (clazzInfo.getIsCourseSquare() == 1) {
            chatCourseInfo.setIsCourseSquare(clazzInfo.getIsCourseSquare());
            chatCourseInfo.setCourseSquareUrl(clazzInfo.getCourseSquareUrl());
        } else {
            if (!EmptyUtils.isEmpty(clazzInfo.getClassId())) {
                Clazz clazz = new Clazz();
                clazz.setId(clazzInfo.getClassId());
                clazz.name = clazzInfo.getClazzName();
                clazz.chatid = clazzInfo.getChatid();
                clazz.bbsid = clazzInfo.getBbsid();
                clazz.roletype = clazzInfo.getRole();
                Course course = new Course();
                course.id = clazzInfo.getCourseId();
                course.name = clazzInfo.getCourseName();
                course.bbsid = clazzInfo.getBbsid();
                course.role = clazzInfo.getRole();
                // In a course group a nonzero teacher role overrides the plain role, e.g. role 4
                // with teacher role 2 becomes 2, which makes the user teacher and requests cast
                // mode 2.
                if (isCourseGroup && clazzInfo.getTeaRole() != 0) {
                    course.role = clazzInfo.getTeaRole();
                }
                course.teacherfactor = clazzInfo.getTeacherfactor();
                course.personid = clazzInfo.getPersonid();
                clazz.course = course;
                course.isCourseSquare = clazzInfo.getIsCourseSquare();
                course.courseSquareUrl = clazzInfo.getCourseSquareUrl();
                if (chatCourseInfo != null) {
                    chatCourseInfo.setRole(course.role);
                    if (clazz.course.role == 1 || clazz.course.role == 2 || clazz.course.role == 3) {
                        chatCourseInfo.setIsTeacher(true);
                        updateCastMode(2);
                    } else {
                        chatCourseInfo.setIsTeacher(false);
                    }
                }

                checkAllSelected(clazz);

                if (clazz.course != null && !StringUtils.isEmpty(clazz.course.id)) {
                    ClazzCache.getInstance(this).saveClazz(clazz);
                }
            } else if (EmptyUtils.isNotEmpty(clazzInfo.getCourseId())) {
                Clazz clazz = new Clazz();
                Course course = new Course();
                course.id = clazzInfo.getCourseId();
                course.name = clazzInfo.getCourseName();
                course.bbsid = clazzInfo.getBbsid();
                course.role = clazzInfo.getRole();
                if (isCourseGroup && clazzInfo.getTeaRole() != 0) {
                    course.role = clazzInfo.getTeaRole();
                }
                course.teacherfactor = clazzInfo.getTeacherfactor();
                course.personid = clazzInfo.getPersonid();
                clazz.course = course;
                course.isCourseSquare = clazzInfo.getIsCourseSquare();
                course.courseSquareUrl = clazzInfo.getCourseSquareUrl();
                if (chatCourseInfo != null) {
                    clazz.setId(chatCourseInfo.getClassid());
                    clazz.name = chatCourseInfo.getClazzName();
                    clazz.chatid = chatCourseInfo.getChatid();
                    clazz.bbsid = chatCourseInfo.getBbsid();
                    chatCourseInfo.setIsTeacher(true);
                    chatCourseInfo.setRole(course.role);
                    updateCastMode(2);
                }
                checkAllSelected(clazz);

                if (clazz.course != null && !StringUtils.isEmpty(clazz.course.id)) {
                    ClazzCache.getInstance(this).saveClazz(clazz);
                }

            }
        }
    }


    /**
     * 班级和课程信息都不为空时才继续处理
     */
    private void checkAllSelected(Clazz clazz) {
        // Fills course id, teacher factor and course name into chatCourseInfo only where they are
        // still empty, so server values never overwrite what the intent supplied. A newly filled
        // name also refreshes the title, using the same rule as onCreate.
        if (chatCourseInfo == null || clazz == null) {
            return;
        }
        if (clazz.course != null) {
            if (StringUtils.isEmpty(chatCourseInfo.getCourseid()) && !StringUtils.isEmpty(clazz.course.id)) {
                chatCourseInfo.setCourseid(clazz.course.id);
            }
            if (StringUtils.isEmpty(chatCourseInfo.getTeacherfactor()) && !StringUtils.isEmpty(clazz.course.teacherfactor)) {
                chatCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
            }
            if (StringUtils.isEmpty(chatCourseInfo.getCoursename()) && !StringUtils.isEmpty(clazz.course.name)) {
                chatCourseInfo.setCoursename(clazz.course.name);
                if (tvTitle != null) {
                    if (isCourseGroup || isOnlineLesson) {
                        tvTitle.setText(EMGroupUtils.hasDefaultName(groupInfo) ? chatCourseInfo.getCoursename() : groupInfo.getGroupName());
                    } else {
                        tvTitle.setText(chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
                    }
                }
            }
        }
        // The class is kept even when it has no course, and the menu is rebuilt, since role and
        // teacher flags may have changed.
        currentClazzInfo = clazz;
        updateBottomTools();
    }

    /**
     * Opens the chapter picker on a copy of currentCourse; the chosen chapters come back through
     * the ChapterManager listener and are linked to the current course and class.
     */
    private void openCourseChapter(TaskItem item) {
        Course course = CourseLoader.copyCourse(currentCourse);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CourseChapterSelectorActivity.class);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
        ChapterManager.getInstance().setListener(new ChapterManager.OnChapterSelectedListener() {
            @Override
            public void onChapterSelected(Course selectedCourse, ArrayList<Knowledge> knowledges) {
                associateChapters(currentCourse.id, currentClazz.id, selectedCourse, knowledges);
            }
        });
    }

    /**
     * Opens a panel web tool. The placeholders {courseId}, {classId} and {puid} are replaced with
     * the current ids, so a URL with "c={courseId}" and course 11 gets "c=11". Toolbar type 0
     * turns client tools off; any other value turns them on. Items without info or URL do nothing.
     */
    private void openWebTool(TaskItem item) {
        if (item.getInfo() != null) {
            String url = item.getInfo().getUrl();
            if (!EmptyUtils.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                if (url.contains("{courseId}") || url.contains("{classId}") || url.contains("{puid}")) {
                    url = url.replace("{courseId}", currentCourse.id)
                            .replace("{classId}", currentClazz.id)
                            .replace("{puid}", AccountManager.getInstance().getAccount().getPuid());
                }
                params.setUrl(url);
                params.setTitle(item.getInfo().getTitle());
                if (item.getInfo().getToolbarType() == 0) {
                    params.setUseClientTool(0);
                } else {
                    params.setUseClientTool(1);
                }
                params.setToolbarType(item.getInfo().getToolbarType());
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Links the chosen chapters through the view model while the loading view shows; a successful
     * response goes to handleAssociateResult.
     */
    private void associateChapters(String courseId, String clazzId, Course course, List<Knowledge> knowledges) {
        classTaskViewModel.associateChapters(courseId, clazzId, course, knowledges)
                .observe(this, new Observer<ApiResult<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<Result> resultApiResult) {
                        if (resultApiResult.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resultApiResult.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleAssociateResult(resultApiResult);
                        } else if (resultApiResult.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A status other than 1 shows the server message as a toast; a null body shows nothing.
     */
    private void handleAssociateResult(ApiResult<Result> result) {
        if (result.data != null) {
            if (result.data.getStatus() == 1) {
                ClassTaskItem item = new ClassTaskItem();
                if (result.data.getData() != null) {
                    ClassTask task = (ClassTask) result.data.getData();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(task);
                }
            } else {
                ToastUtils.showShort(this, result.data.getMessage());
            }
        }
    }

    /**
     * Opens the notice editor for currentCourse, with currentClazz as the only class, source 1 and
     * the course's mirror flag.
     */
    private void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle data = new Bundle();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        clazzList.add(currentClazz);
        data.putSerializable("clazzList", clazzList);
        data.putString("courseid", currentCourse.id);
        data.putString("courseName", currentCourse.name);
        data.putInt("mFrom", 1);
        data.putString("clazzId", currentClazz.id);
        data.putInt("isMirror", currentCourse.isMirror);
        intent.putExtra("args", data);
        startActivity(intent);
    }

    /**
     * With zero or one linked course, the panel's course and class are set (the chat's own ids, or
     * the single linked course with its mapped class id), notice and homework rights are granted
     * and the panel opens. With several, the picker opens with selectType 2.
     */
    private void openActiveCourse() {
        if (associatedCourses == null || associatedCourses.isEmpty()) {
            currentCourse = new Course();
            currentCourse.id = chatCourseInfo.courseid;
            currentClazz = new Clazz();
            currentClazz.id = chatCourseInfo.classid;
            courseAuthority = new CourseAuthority();
            courseAuthority.setNotice(1);
            courseAuthority.setHomework(1);
            showTaskPanel();
        } else {
            if (associatedCourses.size() == 1) {
                currentCourse = new Course();
                currentCourse.id = associatedCourses.get(0).id;
                currentClazz = new Clazz();
                currentClazz.id = courseClazzIds.get(associatedCourses.get(0).id);
                courseAuthority = new CourseAuthority();
                courseAuthority.setNotice(1);
                courseAuthority.setHomework(1);
                showTaskPanel();
            } else {
                Intent intent = new Intent(this, CourseAssociateActivity.class);
                intent.putExtra("fromType", 1);
                intent.putExtra("selectType", 2);
                intent.putExtra("courseInfo", chatCourseInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * Writes a course entry of type 11 with the course name and info into the conversation's
     * extension field, which the conversation list can read; the existing value is kept only when
     * entering from the message list or a share.
     */
    private void updateConversationInfo() {
        EMConversation currentConversation = conversation;
        if (currentConversation == null) return;
        String extField = currentConversation.getExtField();
        int from = chatFrom;
        boolean fromListEntry = from == ArgumentKeys.FROM_MESSAGE_LIST ||
                from == ArgumentKeys.FROM_SHARE;

        // 已有扩展字段且从这两个入口进入时不覆盖
        if (!StringUtils.isEmpty(extField) && fromListEntry) {
            return;
        }
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(groupId);
        conversationInfo.setImageResourse(R.drawable.resource_course_logo);
        conversationInfo.setTitle(chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
        conversationInfo.setType(11);
        conversationInfo.setChatCourseInfo(chatCourseInfo);
        conversation.setExtField(conversationInfo.toJsonStr());
    }

    /**
     * Reloads the linked courses 100 ms after a link change is posted.
     */
    @Subscribe
    public void onCourseAssociate(CourseAssociateEvent message) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAssociatedCourses();
            }
         }, 100L);

    }

    /**
     * Applies a feedback-session change only when the event names this group; a feedback value of
     * 1 turns the mode on and anything else turns it off.
     */
    @Subscribe
    public void onStuFeedbackEvent(StuFeedbackEvent event) {
        if (!StringUtils.equals(event.getGroupId(), groupId)) {
            return;
        }
        feedbackSessionId = event.getSessionId();
        isStuFeedback = event.getFeedback() == 1;

        updateEndButton();
    }

    /**
     * Sends a video picked elsewhere for this course group; events for other groups, or without a
     * uri, are ignored.
     */
    @Subscribe
    public void onClassChatSelectVideo(ClassChatSelectVideoEvent event) {
        if (isCourseGroup && event != null && StringUtils.equals(event.getGroupId(), groupId)) {
            Uri uri = event.getUri();
            if (uri != null) {
                sendVideo(uri);
            }
        }
    }

    /**
     * Results are handled here only in course groups; a result code of -1 is Activity.RESULT_OK.
     * Codes without a case fall through to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isCourseGroup) {
            if (requestCode == REQUEST_CAMERA) {
                List<AlbumItem> albumItems = new ArrayList<>();
                if (resultCode == -1 && data != null) {
                    JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                    if (cameraResult != null) {
                        int optMode = cameraResult.getOptMode();
                        // Camera mode 1 returns photos, whose uri scheme-specific parts become
                        // album paths uploaded through submitWebLinkList; the photo count resets
                        // to zero. Mode 2 returns a video, which is both uploaded and sent as a
                        // chat message.
                        if (optMode == 1) {
                            List<Uri> imageUris = cameraResult.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : imageUris) {
                                String mediaPath = uri.getSchemeSpecificPart();
                                AlbumItem item = new AlbumItem();
                                item.setMediaPath(mediaPath);
                                albumItems.add(item);
                            }
                            selectedImageCount = 0;
                            submitWebLinkList(albumItems);
                        } else if (optMode == 2) {
                            Uri videoUri = cameraResult.getVideoUri();
                            uploadVideo(videoUri);
                            sendVideo(videoUri);
                        }
                    }
                }
            } else if (requestCode == REQUEST_FILE_UPLOAD) {
                if (resultCode == -1 && data != null) {
                    submitCloudFilesList(data.<CloudDiskFile1>getParcelableArrayListExtra("data"));
                }
            } else if (requestCode == REQUEST_ALBUM) {
                if (resultCode == -1 && data != null) {
                    // The album list replaces the previous selection; an empty or missing list
                    // clears it, setting the count to 0.
                    List selected = (List) data.getSerializableExtra("selectedBmp");
                    if (selected != null && !selected.isEmpty()) {
                        selectedAlbumItems.clear();
                        selectedAlbumItems.addAll(selected);
                    } else {
                        selectedAlbumItems.clear();
                    }
                    selectedImageCount = selectedAlbumItems.size();
                    submitWebLinkList(selectedAlbumItems);
                }
            } else if (requestCode == REQUEST_NOTE_LINKER) {
                if (resultCode == -1 && data != null) {
                    submitWebLink(data);
                }
            } else if (requestCode == 65332) {
                if (resultCode == -1 && data != null) {
                    uploadVideo(Uri.parse(data.getStringExtra("video_uri")));
                }
            } else if (requestCode == REQUEST_NOTE_SELECT) {
                if (resultCode == -1 && data != null) {
                    Note note = (Note) data.getParcelableExtra("note");
                    if (note != null) {
                        ArrayList<Note> notes = new ArrayList<>();
                        notes.add(note);
                        submitNotes((Context) this, notes);
                    }
                }
            } else if (requestCode == REQUEST_NOTE_LIST) {
                if (resultCode == -1 && data != null) {
                    // The list selection travels through SelectionCache rather than the intent and
                    // is removed right after reading, so a later result cannot reuse it.
                    ArrayList selectedList = (ArrayList) SelectionCache.getInstance().get("listSelected");
                    SelectionCache.getInstance().remove("listSelected");
                    if (selectedList == null || selectedList.isEmpty()) {
                        return;
                    }
                    ArrayList<Note> notes = new ArrayList<>();
                    for (Parcelable parcelable : (ArrayList<Parcelable>) selectedList) {
                        if (!(parcelable instanceof Note) && !(parcelable instanceof NoteInfo)) {
                            continue;
                        }
                        notes.add((Note) parcelable);
                    }
                    submitNotes((Context) this, notes);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses an open-class response in the background: the status is always copied into the
     * result, and only status 1 with a data object fills in an OpenClassInfo. Invalid JSON leaves
     * the result untouched.
     */
    @NBSInstrumented
    public class OpenClassLoadListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id,
                                           Result result) {
            try {
                String json = result.getRawData();

                JSONObject resultObj = new JSONObject(json);
                int status = resultObj.optInt("status");
                if (status == 1) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    if (dataObj != null) {
                        Gson gson = GsonProvider.getGson();
                        String jsonElement;
                        if (!(dataObj instanceof JSONObject)) {
                            jsonElement = dataObj.toString();
                        } else {
                            jsonElement = NBSJSONObjectInstrumentation.toString(dataObj);
                        }
                        result.setData((OpenClassInfo) (!(gson instanceof Gson) ? gson.fromJson(jsonElement, OpenClassInfo.class)
                                : NBSGsonInstrumentation.fromJson(gson, jsonElement, OpenClassInfo.class)));
                    }
                }
                result.setStatus(status);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 启动课堂投屏
     */
    private void startCastScreen() {
        // Announces the cast only once per instance, and only for a teacher in a feedback session;
        // the announcement carries state 1, the puid, the new session start time and
        // castStartTime, after which the controller switches to mode 2.
        if (castSessionStartTime > 0L) return;
        if (isTeacherRole(feedbackSessionId, isStuFeedback)) {
            ClassCastScreenManager mgr = ClassCastScreenManager.getInstance();
            castSessionStartTime = System.currentTimeMillis();
            mgr.notifyCastState(this, groupId, 1,
                    AccountManager.getInstance().getAccount().getPuid(), castSessionStartTime,
                    castStartTime, 1);
            updateCastMode(2);
        }
    }

    /**
     * 停止课堂投屏
     */
    private void stopCastScreen() {
        // Sends state 0 with the same session and start times for a teacher in a feedback session,
        // then records cast mode 1.
        if (isTeacherRole(feedbackSessionId, isStuFeedback)) {
            ClassCastScreenManager.getInstance().notifyCastState(this, groupId, 1,
                    AccountManager.getInstance().getAccount().getPuid(), castSessionStartTime,
                    castStartTime, 0);
            updateCastMode(1);
        }
    }

    /**
     * Picked class tasks are added to the current course and class through submitCloudFiles.
     */
    private void openTaskList() {
        ClassTaskSelector.select(this, currentCourse.id, currentClazz.id, "", new ClassTaskSelector.OnTasksSelectedListener() {
            @Override
            public void onTasksSelected(List<ClassTask> classTasks) {
                submitCloudFiles(classTasks);
            }
        });
    }

    /**
     * Builds a course popup whose entries open course pages by role (home, homework, exams), Q&A,
     * materials, notices, topics, members or settings, and shows it 8 dp and 64 dp from the
     * anchor.
     */
    private void showCourseMenu(View anchor) {
        CourseMenuPopup menuPopup = new CourseMenuPopup();
        final WebOpener webOpener = WebOpener.getInstance();
        menuPopup.setOnMenuClickListener(new CourseMenuPopup.OnMenuClickListener() {
            @Override
            public void onCourseHomeClick() {
                Gson gson = GsonProvider.getGson();
                ChatCourseInfo courseInfo = chatCourseInfo;
                if (chatCourseInfo.isTeacher()) {
                    CourseHomeLauncher.openTeacherCourse(CourseChatActivity.this,
                            !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo));
                } else {
                    CourseHomeLauncher.openStudentCourse(CourseChatActivity.this,
                            !(gson instanceof Gson) ? gson.toJson(courseInfo) : NBSGsonInstrumentation.toJson(gson, courseInfo));
                }
            }

            @Override
            public void onQuestionClick() {
                String url = String.format(UrlConfig.getQuestionUrl(), chatCourseInfo.getCourseid());
                webOpener.open((Context) CourseChatActivity.this, "答疑", 2, url);
            }

            @Override
            public void onHomeworkClick() {
                if (chatCourseInfo.isTeacher()) {
                    String url = String.format(UrlConfig.getTeacherWorkUrl(), chatCourseInfo.getCourseid());
                    webOpener.open((Context) CourseChatActivity.this, "已发放", 2, url);
                } else {
                    String url = String.format(UrlConfig.getStudentWorkUrl(), chatCourseInfo.getCourseid(),
                            chatCourseInfo.getClassid());
                    webOpener.open((Context) CourseChatActivity.this, "作业", 2, url);
                }
            }

            @Override
            public void onMaterialClick() {
                String title = getString(R.string.topiclist_item_material);
                String url = UrlConfig.getMaterialUrl(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                webOpener.open((Context) CourseChatActivity.this, title, 2, url);
            }

            @Override
            public void onSettingClick() {
                Intent intent = new Intent(CourseChatActivity.this, CourseChatSettingsFragment.class);
                intent.putExtra("courseInfo", chatCourseInfo);
                startFragmentForResult(intent, 65316);
            }

            @Override
            public void onNoticeClick() {
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", chatCourseInfo.getCourseid());
                startActivity(intent);
            }

            @Override
            public void onTopicClick() {
                if (chatCourseInfo == null) {
                    return;
                }
                // Topics open with a course and class rebuilt from chatCourseInfo, because no
                // loaded course is needed for that page.
                Course course = new Course();
                course.id = chatCourseInfo.getCourseid();
                course.teacherfactor = chatCourseInfo.getTeacherfactor();
                course.name = chatCourseInfo.getCoursename();
                course.imageurl = chatCourseInfo.getImageUrl();
                course.classscore = chatCourseInfo.getClassscore();
                Clazz clazz = new Clazz();
                clazz.id = chatCourseInfo.getClassid();
                clazz.bbsid = chatCourseInfo.getBbsid();
                clazz.chatid = chatCourseInfo.getChatid();
                List<Clazz> clazzList = new ArrayList<>();
                clazzList.add(clazz);
                Intent intent = TopicListLauncher.createIntent(CourseChatActivity.this, null, chatCourseInfo.getBbsid(),
                        null, course, 0, 0, clazzList);
                startActivity(intent);
            }

            @Override
            public void onExamClick() {
                if (chatCourseInfo.isTeacher()) {
                    String url = String.format(UrlConfig.getTeacherExamUrl(), chatCourseInfo.getCourseid());
                    webOpener.open((Context) CourseChatActivity.this, "已发放", 2, url);
                } else {
                    String title = getString(R.string.course_exam);
                    String url = String.format(UrlConfig.getStudentExamUrl(), chatCourseInfo.getCourseid(),
                            chatCourseInfo.getClassid());
                    webOpener.open((Context) CourseChatActivity.this, title, 2, url);
                }
            }

            @Override
            public void onMemberClick() {
                Intent intent = new Intent(CourseChatActivity.this, CourseChatMembersFragment.class);
                intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_COURSE);
                intent.putExtra("imGroupId", groupId);
                intent.putExtra("courseInfo", chatCourseInfo);
                startFragment(intent);
            }

            @Override
            public void onMoreClick() {
            }
        });
        PopupWindow window = menuPopup.createPopup(this, 2);
        window.showAtLocation(anchor, 53, DisplayUtils.dp2px(this, 8.0F), DisplayUtils.dp2px(this, 64.0F));
        PopupManager.getInstance().add(window);
    }

    /**
     * Muted groups show the unmute label and unmuted groups the mute label.
     */
    private void updateMuteButton(boolean isMuted) {
        if (isMuted) {
            btnRight.setText(getString(R.string.message_tip_unMute_person2));
        } else {
            btnRight.setText(getString(R.string.message_tip_mute_person));
        }
    }

    /**
     * Writes silent 1 or 0 into the group description JSON, starting from an empty object when the
     * description is empty or not JSON, so other keys in a valid description are kept. The button
     * text changes only once the update returns a result.
     */
    private void saveSilent(EMGroup group, final boolean isSilent) {
        if (group == null) {
            return;
        }
        String extString = group.getDescription();
        JSONObject extObj = null;
        if (!StringUtils.isEmpty(extString)) {
            try {
                extObj = new JSONObject(extString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extObj == null) {
            extObj = new JSONObject();
        }
        try {
            extObj.put("silent", isSilent ? 1 : 0);
            groupDescriptionHelper.updateDescription(group.getGroupId(), extObj, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result != null) {
                        updateMuteButton(isSilent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新课堂投屏控制条
     * @param mode 0: 隐藏 2：显示
     */
    public void updateCastMode(int mode) {
        // Applies only while a cast is active and the user is a teacher; otherwise the controller
        // is hidden. Mode 0 hides it, mode 2 shows it and wires its callbacks, and mode 1 only
        // records castMode without changing visibility.
        if (chatCourseInfo == null) return;
        final ClassCastScreenManager mgr = ClassCastScreenManager.getInstance();
        if (mgr.getCastStatus() == 1 && chatCourseInfo.isTeacher()) {
            castMode = mode;
            if (mode == 0) {
                screenCastController.setVisibility(View.GONE);
            } else if (mode == 2) {
                KeyboardUtils.addKeyboardListener(this, fullscreenListener);
                screenCastController.setVisibility(View.VISIBLE);
                screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {

                    // Orientation mode 2 requests orientation 1; any other mode resets it to 0.
                    @Override
                    public void onOrientationChanged(int mode) {
                        if (mode == 2) {
                            ScreenOrientationController.getInstance().setOrientation(1);
                        } else {
                            ScreenOrientationController.getInstance().setOrientation(0);
                        }

                    }

                    @Override
                    public void onScreenRotated(int mode) {
                        // A rotation in mode 2 requests orientation 2; any other mode resets it to
                        // 0.
                        if (mode == 2) {
                            ScreenOrientationController.getInstance().setOrientation(2);
                        } else {
                            ScreenOrientationController.getInstance().setOrientation(0);
                        }
                    }

                    @Override
                    public void onCastTypeSelected(int mode) {
                        ScreenOrientationController.getInstance().setOrientation(0);
                        mgr.sendCastCommand(1, groupId, castSessionStartTime,
                                castStartTime, 0, mode);
                    }

                    @Override
                    public void onCastSwitched(int mode) {
                        ScreenOrientationController.getInstance().setOrientation(0);
                        mgr.sendCastCommand(1, groupId, castSessionStartTime,
                                castStartTime, 1, mode);
                    }

                    @Override
                    public void onExit() {
                        ScreenOrientationController.getInstance().setOrientation(0);
                        mgr.sendCastCommand(1, groupId, castSessionStartTime,
                                castStartTime, -1, 2);
                    }
                });
            }
        } else {
            screenCastController.setVisibility(View.GONE);
        }
    }
}
