/*
 * Lets a user link teaching courses to a group chat, list the courses already linked, and push
 * course material into that chat. Launched with fromType 0, it runs in selection mode: it loads
 * candidate courses from the resource holder, drops the ones passed in filterList, and sends each
 * checked course through associate and bindClazz one after another. Launched with any other
 * fromType, it runs in list mode: it shows the linked courses, and a tap either opens the course
 * or, when selectType is 2, opens a task panel. The task panel is built from a bottom-panel
 * configuration cached per account. Each panel tool opens a picker whose result comes back through
 * onActivityResult or a callback and ends in submitResources, submitClassTasks or an IM message.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.LiveData;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import e.o.AppConfig;
import com.base.cache.CacheNames;
import e.o.g.ExtraKeys;
import e.o.g.GsonProvider;
import app.common.util.ActivityUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.common.AppDirs;
import app.client.security.ResourceKeyUtils;
import com.campus.course.helper.CourseLoader;
import com.campus.course.helper.CourseNavigator;
import com.campus.course.helper.ResourcePicker;
import com.campus.course.web.api.ChapterUrlBuilder;
import app.common.json.JsonProviderHolder;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;
import app.core.base.network.parser.BaseResponseParser;
import core.common.library.activity.BaseActivity;
import com.android.common.utils.CommonUtils;
import app.common.util.PreferenceUtils;
import com.campus.mobile.chat.adapter.CourseSelectAdapter;
import e.g.u.a0.o.CourseAssociateEvent;
import e.g.u.a0.o.ChatTaskEvent;
import e.g.u.a0.o.ClassChatSelectVideoEvent;
import com.campus.mobile.chat.manager.AttachmentSender;
import com.campus.mobile.chat.manager.ChatGroupHelper;
import com.campus.mobile.chat.manager.GearManager;
import com.campus.mobile.chat.manager.ImMessageSender;
import com.campus.mobile.chat.widget.TaskPanel;
import com.campus.mobile.classroom.ClassTaskLoader;
import com.campus.mobile.classroom.DefaultSupportTypes;
import app.cache.EventCache;
import e.g.u.q0.t.ChapterManager;
import com.campus.mobile.classroom.repository.BottomPanelRepository;
import com.campus.mobile.classroom.repository.CourseRepository;
import com.campus.mobile.clouddisk.CloudFileConverter;
import app.toolbar.ArgumentKeys;
import com.campus.mobile.media.InsetHostActivity;
import com.campus.mobile.media.UriPathResolver;
import com.campus.mobile.note.ChatHelper;
import com.campus.mobile.note.selector.NoteLauncher;
import com.campus.mobile.picker.ResourceSelectHolder;
import e.g.u.w1.ResourceSelectManager;
import com.campus.mobile.settings.ConfigCache;
import com.campus.mobile.task.api.CourseApi;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.course.bean.CourseData;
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
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as both the selector and the list of linked courses, and as the host for all task-panel
 * pickers. It implements the adapter listener to receive course taps and View.OnClickListener for
 * the confirm bar.
 */
@NBSInstrumented
public class CourseAssociateActivity extends BaseActivity implements View.OnClickListener, CourseSelectAdapter.Listener {
    /**
     * Prefix of the preference key that stores the cached bottom-panel JSON. The current account's
     * puid is appended after "_", so each account keeps its own copy.
     */
    public static final String CHAT_ACTIVE_DATA_KEY = "chat_active_data";
    /**
     * Name of the preference file used by loadSavedTaskItems and saveBottomPanel; both must use
     * the same name and key for the cache to be read back.
     */
    public static final String SP_COURSE_TASK_NAME = "sp_chat_course_task_";
    /**
     * Request code used when this activity starts another instance of itself in selection mode;
     * the child returns its successList to onActivityResult under this code.
     */
    public static final int REQUEST_SELECT_COURSE = 65281;
    /**
     * Passed to startActivityForResult by openResourceSelector, but onActivityResult has no branch
     * for it; the selected resources arrive through resourceCallback instead.
     */
    public static final int REQUEST_RESOURCE_SELECT = 32801;
    public static final int REQUEST_NOTE_SELECT = 32803;
    public static final int REQUEST_NOTE_LIST = 32804;
    /**
     * Used by openCamera; the result branch turns captured photos into AlbumItems or hands a
     * recorded video to resolveVideoUri.
     */
    public static final int REQUEST_CAMERA = 32805;
    /**
     * Code for the upload list opened by openUploadList; its result is a list of CloudDiskFile1
     * that goes on to submitCloudFiles.
     */
    public static final int REQUEST_UPLOAD_FILES = 32806;
    public static final int REQUEST_ALBUM = 32807;
    /**
     * Result of NoteLinkerActivity, whose title, text, img and linker_url extras are turned into a
     * web resource by submitWebLink.
     */
    public static final int REQUEST_NOTE_LINKER = 32808;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public CourseSelectAdapter adapter;
    public RelativeLayout confirmLayout;
    public TextView associateTip;
    /**
     * A single loading indicator shared by every network call on the page; each observer hides it
     * on success or error, so a new call must do the same.
     */
    public View loadingView;
    public View dividerView;

    /**
     * The adapter holds this same list instance, so the code always mutates it in place with clear
     * or addAll and then notifies; assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<Course> courseList = new ArrayList<>();// 课程列表

    /**
     * 0 selects selection mode with a confirm bar and checkable rows; any other value selects list
     * mode. forwardToSelectedCourses passes 1 when it opens the list page.
     */
    public int fromType;// 启动类型
    public ChatCourseInfo chatCourseInfo;// 会话和课程信息

    /**
     * Read only in selection mode; when true, the finished association opens a list-mode page
     * instead of returning a result to the caller.
     */
    public boolean showList;// 关联完成后是否打开列表页面
    /**
     * Taken straight from the filterList extra and may be null when the caller sends none;
     * loadResources checks for null before using it.
     */
    public List<Course> excludedCourses = new ArrayList<>();// 需要排除的课程列表
    public CourseRepository courseRepository;
    /**
     * Read only in list mode. 1 opens the course chapter URL, 2 opens the task panel for the
     * tapped course, and any other value opens TeacherCourseActivity. When it is non-zero, the add
     * button is hidden.
     */
    public int selectType;// 选择类型
    public GearManager gearManager;// Gear管理器
    /**
     * Maps a course id to the class id returned with it. It is filled only by loadCourseData, so a
     * list that came from the successList extra leaves it empty.
     */
    public Map<String, String> courseClazzIds = new HashMap<>();// 课程与班级的映射
    /**
     * Used as a work queue: onClick takes the adapter's selection, and forwardToSelectedCourses
     * removes one course from the front each round until the list is empty.
     */
    public List<Course> selectedCourses = new ArrayList<>();// 已经选择的课程

    /**
     * Collects the courses whose associate call returned status 1. It is cleared at the start of
     * each confirm and copied into both the event and the result intent at the end.
     */
    public List<Course> associatedCourses = new ArrayList<>();// 已经关联成功的课程
    public LoadMoreFooter loadMoreFooter;
    public ClassTaskViewModel classTaskViewModel;
    /**
     * Items shown by the task panel. When it is empty, showTaskPanel fills it from the cache or
     * the defaults first; saveBottomPanel replaces it after a fresh network load.
     */
    public List<TaskItem> taskItems = new ArrayList<>();
    /**
     * Set only by onCourseClick when selectType is 2, and holds just the id until openClazzNotice
     * loads the full course. Every task action dereferences it, so the panel must not open before
     * it is set.
     */
    public Course course;
    /**
     * A Clazz built from courseClazzIds; its id is null when the course was not in that map.
     * Web-tool URLs, notices and resource submission all use this id.
     */
    public Clazz clazz;
    public ChatHelper chatHelper;
    /**
     * Built with notice and homework both set to 1; buildTaskItems reads these flags to decide
     * whether the class notice and homework web tools appear.
     */
    public CourseAuthority courseAuthority;

    /**
     * Holds the most recent album selection; each album result replaces its contents and does not
     * add to them.
     */
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();
    /**
     * Static, so the count survives across instances of this activity. openCamera subtracts it
     * from 9 to cap how many photos the camera may take next.
     */
    public static int selectedImageCount;
    public NBSTraceUnit _nbs_trace;

    /**
     * Registered with ResourceSelectManager by openResourceSelector; resources picked there are
     * posted to the current course and class.
     */
    public ResourceSelectManager.Callback resourceCallback = new ResourceSelectManager.Callback() {
        @Override
        public void onResourcesSelected(List<Resource> resourceList) {
            submitResources(resourceList);
        }
    };

    /**
     * The order matters: the view model, helpers and views must exist before initFromIntent,
     * because that method configures the toolbar and adapter and may start loading at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseAssociateActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_associate);
        classTaskViewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        chatHelper = new ChatHelper(this);
        courseRepository = CourseRepository.getInstance();
        gearManager = GearManager.getInstance(this);
        initViews();
        initFromIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the launch extras and sets up one of the two modes. In both modes chatCourseInfo must
     * be present, since later calls use its chat id without a null check.
     */
    private void initFromIntent() {
        fromType = getIntent().getIntExtra("fromType", 0);
        chatCourseInfo = getIntent().getParcelableExtra("courseInfo");
        if (fromType == 0) {
            // In selection mode the candidate list comes from the resource holder, not from the
            // server's course list.
            excludedCourses = getIntent().getParcelableArrayListExtra("filterList");
            showList = getIntent().getBooleanExtra("showList", false);
            toolbar.setTitle("添加关联课程");
            adapter.setSelectable(true);
            dividerView.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
            loadResources();
        } else {
            toolbar.setTitle("关联课程");
            adapter.setSelectable(false);
            dividerView.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            // The second right action becomes an add button that opens a nested selector through
            // startCourseSelector.
            toolbar.getRightAction2().setActionIcon(R.drawable.toolbar_add);
            selectType = getIntent().getIntExtra("selectType", 0);
            if (selectType != 0) {
                toolbar.getRightAction2().setVisibility(View.GONE);
            }
            // successList is filled when a selector was opened with showList set; with it present,
            // the page shows those courses directly instead of querying the server.
            ArrayList<Course> sourceList = getIntent().getParcelableArrayListExtra("successList");
            if (sourceList != null) {
                loadingView.setVisibility(View.GONE);
                courseList.addAll(sourceList);
                adapter.notifyDataSetChanged();
            } else {
                loadCourseData();
            }
        }
    }

    /**
     * Asks the repository for the courses linked to this chat. Each returned course id is looked
     * up as a gear bean and kept together with its class id.
     */
    private void loadCourseData() {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<ApiResult<Result<List<CourseData>>>> liveData = courseRepository.loadCourses(chatCourseInfo.getChatid());
        liveData.observe(this, new Observer<ApiResult<Result<List<CourseData>>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result<List<CourseData>>> response) {
                // Only success and error are handled; any other state, such as loading, leaves the
                // indicator as it is.
                if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    Result<List<CourseData>> result = response.data;
                    // Only a result code of 1 replaces the list. Any other code leaves the list
                    // and the empty tip unchanged, though the loading indicator is already hidden.
                    if (result != null && result.getResult() == 1) {
                        courseList.clear();
                        courseClazzIds.clear();
                        List<CourseData> courseDataList = result.getData();
                        if (!CommonUtils.isEmpty(courseDataList)) {
                            for (CourseData courseData : courseDataList) {
                                // A course id with no cached gear bean is skipped, and so is the
                                // chat's own course. For example, if the chat's course is A and
                                // the server returns A, B and C, only B and C are listed, and only
                                // if their beans are found.
                                BaseGearBean gearBean = gearManager.getGearBean(courseData.getCourseid());
                                if (gearBean != null && !StringUtils.isEqual(gearBean.id, chatCourseInfo.getCourseid())) {
                                    // The cast assumes the gear manager returns Course instances
                                    // for course ids.
                                    courseList.add((Course) gearBean);
                                    courseClazzIds.put(gearBean.id, courseData.getClazzid());
                                }
                            }
                        }
                        // The clickable "add" tip is shown only when nothing is listed, so the
                        // user still has a way to reach the selector from an empty page.
                        if (courseList.isEmpty()) {
                            associateTip.setVisibility(View.VISIBLE);
                        } else {
                            associateTip.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.loadMoreFinish(false, false);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds all views, wires the toolbar, list and tip, and must run before initFromIntent, which
     * reads several of these fields.
     */
    private void initViews() {
        toolbar = findViewById(R.id.cToolBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar actionToolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == toolbar.getRightAction2()) {
                    // 还可以添加关联课程
                    startCourseSelector();
                }
            }
        });
        recyclerView = findViewById(R.id.rv_associate);
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.hide();
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // After every scroll the footer is re-evaluated, so it only appears when the list is
        // longer than one screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLoadMoreFooter();
            }
        });
        // The adapter is given courseList itself, and this activity receives its row clicks
        // through onCourseClick.
        adapter = new CourseSelectAdapter(this, courseList);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        dividerView = findViewById(R.id.view_divider);
        confirmLayout = findViewById(R.id.rl_confirm);
        // The whole confirm bar is the click target, handled by this activity's onClick.
        confirmLayout.setOnClickListener(this);
        associateTip = findViewById(R.id.tv_associate);
        SpannableString spannableString = new SpannableString("点击右上角+，添加关联课程");
        // The span starts the same selector as the toolbar add button.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                startCourseSelector();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Only the color is overridden. The underline that ClickableSpan would normally
                // draw is not applied, because super.updateDrawState is never called.
                ds.setColor(0xff0099ff);
            }
        };
        // 末尾的"关联课程"四个字可点击
        spannableString.setSpan(clickableSpan, spannableString.length() - 4, spannableString.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        // With the 13-character tip text, the span covers offsets 9 to 13.
        associateTip.setMovementMethod(LinkMovementMethod.getInstance());
        associateTip.setText(spannableString);
        loadingView = findViewById(R.id.viewLoading);
    }

    /**
     * Shows the footer only when the adapter has more items than the visible range spans. For
     * example, with 10 items and positions 0 to 4 visible, 9 > 4 and the footer shows; with 3
     * items and positions 0 to 2 visible, 2 > 2 is false and it hides. While the footer is
     * loading, it is left untouched.
     */
    private void updateLoadMoreFooter() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 1 > (lastVisibleIndex - firstVisibleIndex)) {
                // findLastVisibleItemPosition returns -1 when no rows are laid out yet, and in
                // that case the footer stays hidden.
                if (lastVisibleIndex != -1) {
                    loadMoreFooter.show();
                } else {
                    loadMoreFooter.hide();
                }
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * 打开选择关联课程的页面
     */
    private void startCourseSelector() {
        // No fromType is put, so the child reads the default 0 and opens in selection mode.
        // Passing the current list as filterList keeps courses already linked out of the
        // candidates.
        Intent intent = new Intent(this, CourseAssociateActivity.class);
        intent.putExtra("courseInfo", chatCourseInfo);
        // The cast relies on courseList being the ArrayList created with the field; the list is
        // only ever changed in place.
        intent.putParcelableArrayListExtra("filterList", (ArrayList<? extends Parcelable>) courseList);
        startActivityForResult(intent, REQUEST_SELECT_COURSE);
    }

    @Override
    public void onCourseClick(Course course) {
        if (selectType == 1) {
            // The base URL is used as a format pattern with the course id as its only argument.
            String url = String.format(ChapterUrlBuilder.baseUrl(), course.id);
            CourseNavigator.getInstance().open((Context) this, "", 2, url);
        } else if (selectType == 2) {
            // A fresh Course and Clazz are built so that the task panel works on copies holding
            // only ids, not on the adapter's row object.
            this.course = new Course();
            this.course.id = course.id;
            this.clazz = new Clazz();
            this.clazz.id = courseClazzIds.get(course.id);
            this.clazz.chatid = chatCourseInfo.getChatid();
            this.courseAuthority = new CourseAuthority();
            this.courseAuthority.setNotice(1);
            this.courseAuthority.setHomework(1);
            // The panel will use course, clazz and courseAuthority, so they are all assigned
            // before it is shown.
            showTaskPanel();
        } else {
            Intent intent = new Intent(this, TeacherCourseActivity.class);
            intent.putExtra("course", (Parcelable) course);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_COURSE) {
            // 从课程选择页面返回
            if (resultCode == RESULT_OK && data != null) {
                ResourceSelectHolder.getInstance().refresh(this, this);
                ArrayList<Course> sourceList = data.getParcelableArrayListExtra("successList");
                if (sourceList != null) {
                    // The returned courses are appended without a duplicate check; duplicates are
                    // avoided earlier because the child excluded every course in filterList.
                    courseList.addAll(sourceList);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {// 拍照
            List<AlbumItem> bmList = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    // optMode 1 is treated as still images and 2 as a video; any other value is
                    // ignored.
                    if (optMode == 1) {
                        List<Uri> capturedImages = result.getImageUris();
                        // With no captured images, the whole handler returns, and no upload list
                        // opens.
                        if (capturedImages == null || capturedImages.isEmpty()) {
                            return;
                        }
                        for (Uri capturedImage : capturedImages) {
                            // The path is taken as the URI's scheme-specific part, not through
                            // getPath.
                            String imagePath = capturedImage.getSchemeSpecificPart();
                            AlbumItem bm = new AlbumItem();
                            bm.setMediaPath(imagePath);
                            bmList.add(bm);
                        }
                        // Photos taken with the camera are sent at once, so the count starts
                        // again at 0 and the next camera launch may take 9.
                        selectedImageCount = 0;
                        uploadAlbumItems(bmList);
                    } else if (optMode == 2) {
                        Uri uri = result.getVideoUri();
                        // A recorded video is both checked and queued for upload locally and
                        // announced to listeners with the chat id through a VideoSendEvent.
                        resolveVideoUri(uri);
                        ClassChatSelectVideoEvent videoEvent = new ClassChatSelectVideoEvent(chatCourseInfo.getChatid(), uri);
                        EventBus.getDefault().post(videoEvent);
                    }
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> fileItems = data.getParcelableArrayListExtra("data");
                submitCloudFiles(fileItems);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // An album result replaces the previous selection; an empty or missing list clears
                // it and resets the image count to 0.
                List<AlbumItem> albumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (albumItems != null && !albumItems.isEmpty()) {
                    selectedAlbumItems.clear();
                    selectedAlbumItems.addAll(albumItems);
                } else {
                    selectedAlbumItems.clear();
                }
                selectedImageCount = selectedAlbumItems.size();
                // uploadAlbumItems still runs when the selection is empty; it then opens the
                // upload list with no files.
                uploadAlbumItems(selectedAlbumItems);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {// 复制链接
            if (resultCode == RESULT_OK && data != null) {
                submitWebLink(data);
            }
        } else if (requestCode == 65332) {// 录制视频
            if (resultCode == RESULT_OK && data != null) {
                // This branch expects the video location as a string extra and turns it into a Uri
                // before the same size and existence checks as the camera video.
                String URI = data.getStringExtra("video_uri");
                resolveVideoUri(Uri.parse(URI));
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // 返回选择单个笔记
            if (resultCode == RESULT_OK && data != null) {
                Note oldNote = data.getParcelableExtra("note");
                if (oldNote != null) {
                    ArrayList<Note> noteList = new ArrayList<>();
                    noteList.add(oldNote);
                    // A single picked note is wrapped in a one-element list, so it goes through
                    // the same path as a multi-note selection.
                    submitNotes(this, noteList);
                }
            }
        } else if (requestCode == REQUEST_NOTE_LIST) {
            if (resultCode == RESULT_OK && data != null) {
                // A multi-note selection is handed over through the shared EventCache, not the
                // intent. It is removed right after reading, so a later result cannot reuse a
                // stale list.
                ArrayList<Parcelable> tempList = (ArrayList<Parcelable>) EventCache.getInstance().get("listSelected");
                EventCache.getInstance().remove("listSelected");
                if (tempList != null && !tempList.isEmpty()) {
                    ArrayList<Note> noteList = new ArrayList<>();
                    for (Parcelable item : tempList) {
                        // Entries that are neither Note nor NoteInfo are dropped before
                        // submission.
                        if (item instanceof Note || item instanceof NoteInfo) {
                            noteList.add((Note) item);
                        }
                    }
                    submitNotes(this, noteList);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        associatedCourses.clear();// 清空数据
        // The adapter's selection list becomes the queue that forwardToSelectedCourses consumes.
        selectedCourses = adapter.getSelectedCourses();
        if (selectedCourses == null || selectedCourses.isEmpty()) {
            finish();
        } else {
            EMGroup group = ChatGroupHelper.getGroup(chatCourseInfo.getChatid());
            // The group name is sent to the server with every association; when the group is not
            // found locally, an empty name is used.
            final String conversationName = group != null ? group.getGroupName() : "";
            loadingView.setVisibility(View.VISIBLE);
            forwardToSelectedCourses(conversationName);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从资源库获取数据
     */
    private void loadResources() {
        loadingView.setVisibility(View.VISIBLE);
        ResourceSelectHolder.getInstance().loadResources(this).observe(this, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resourceList) {
                loadingView.setVisibility(View.GONE);
                // An empty or null delivery returns early and keeps whatever the list already
                // shows.
                if (resourceList == null || resourceList.isEmpty()) {
                    return;
                }
                // 清空课程列表
                courseList.clear();
                Object resourceObject;
                for (Resource resource : resourceList) {
                    // Resources that do not map to a Course object are skipped, so only courses
                    // can be selected.
                    resourceObject = ResourceClassBridge.toResourceObject(resource);
                    if (resourceObject instanceof Course) {
                        Course course = (Course) resourceObject;
                        boolean isExcluded = false;
                        // Exclusion compares ids with StringUtils.isEqual against every filterList
                        // entry, so the cost is candidates times excluded courses.
                        if (excludedCourses != null && !excludedCourses.isEmpty()) {
                            for (Course excludedCourse : excludedCourses) {
                                if (StringUtils.isEqual(excludedCourse.id, course.id)) {
                                    isExcluded = true;
                                    break;
                                }
                            }
                        }
                        if (!isExcluded) {// 如果被排除则直接不进行展示
                            courseList.add(course);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreFinish(false, false);
            }
        });
    }

    /**
     * 逐个关联已选择的课程, 全部处理完后返回关联成功的课程
     *
     * @param conversationName 群组名称
     */
    private void forwardToSelectedCourses(final String conversationName) {
        // Works as a chain driven by callbacks, not a loop: each call removes the first queued
        // course and starts its request, and that request's observer calls back here. With three
        // courses selected, three associate requests run one after another, and the fourth call
        // finds the queue empty and finishes.
        if (!selectedCourses.isEmpty()) {
            Course course = selectedCourses.remove(0);
            associateCourse(conversationName, course);
        } else {
            // A copy of the list goes into the event, so listeners do not share the list that is
            // then put into the intent.
            EventBus.getDefault().post(new CourseAssociateEvent(new ArrayList<>(associatedCourses)));
            // With showList set, this page is replaced by a list-mode instance showing only the
            // courses just linked.
            if (showList) {
                Intent intent = new Intent(this, CourseAssociateActivity.class);
                intent.putExtra("courseInfo", chatCourseInfo);
                intent.putExtra("fromType", 1);
                intent.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) associatedCourses);
                startActivity(intent);
            } else {
                // Otherwise the linked courses go back to the caller, which is the list page's
                // onActivityResult under REQUEST_SELECT_COURSE.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("successList", (ArrayList<? extends Parcelable>) associatedCourses);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Associates one course with the chat; on status 1 it also binds the returned class to the
     * chat and records the course as linked.
     */
    private void associateCourse(final String conversationName, final Course selectedCourse) {
        courseRepository.associate(selectedCourse.id, chatCourseInfo.getChatid(), conversationName)
                .observe(this, new Observer<ApiResult<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<Result> response) {
                        if (response.isSuccess()) {
                            Result result = response.data;
                            // The bind call's result is ignored, so a course counts as linked as
                            // soon as associate returns status 1, whatever the bind returns.
                            if (result != null && result.getStatus() == 1) {
                                // The associate response is expected to carry a Clazz as its data;
                                // its id is what gets bound.
                                Clazz associatedClazz = (Clazz) result.getData();
                                courseRepository.bindClazz(selectedCourse.id, chatCourseInfo.getChatid(), associatedClazz.id)
                                        .observe(CourseAssociateActivity.this, new Observer<ApiResult<String>>() {
                                            @Override
                                            public void onChanged(@Nullable ApiResult<String> bindResult) {
                                            }
                                        });
                                associatedCourses.add(selectedCourse);
                            }
                            // The chain continues after success or error alike, so one failed
                            // course never stops the rest. Loading states do not advance it.
                            forwardToSelectedCourses(conversationName);
                        } else if (response.isError()) {
                            forwardToSelectedCourses(conversationName);
                        }
                    }
                });
    }

    /**
     * Sends one image file to the group chat as an image message through the IM library. A blank
     * path or a missing file is skipped without notice, which covers a failed cache copy.
     */
    private void sendImageMessage(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File imgFile = new File(path);
        if (!imgFile.exists()) {
            return;
        }
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        emMessage.setTo(chatCourseInfo.getChatid());
        // The recipient is the chat id of the course conversation, and the chat type is a group
        // chat.
        emMessage.setChatType(EMMessage.ChatType.GroupChat);
        EMImageMessageBody imageMessageBody = new EMImageMessageBody(imgFile);
        emMessage.addBody(imageMessageBody);
        ImMessageSender.send(this, emMessage);
    }

    /**
     * Copies the image to a cache path derived from the source path. The method returns "" for a
     * blank input or when the cache path cannot be computed; if only the copy fails, it still
     * returns the computed path, and sendImageMessage then finds no file there.
     */
    private String copyToCacheFile(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return "";
        }
        String filePath = "";
        try {
            filePath = CacheNames.getCacheFilePath(imagePath);
            File cacheFile = new File(filePath);
            File imageFile = new File(imagePath);
            ActivityUtils.copyFile(imageFile, cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 把图片作为消息发到群里, 并打开上传列表
     */
    private void uploadAlbumItems(List<AlbumItem> albumItems) {
        List<ImportFileInfo> fileItems = new ArrayList<ImportFileInfo>();
        for (AlbumItem albumItem : albumItems) {
            String imgPath = albumItem.getMediaPath();
            String path = copyToCacheFile(imgPath);
            sendImageMessage(path);
            ImportFileInfo item = new ImportFileInfo(imgPath);
            fileItems.add(item);
        }
        openUploadList(fileItems);
    }

    /**
     * The files go in a new ArrayList because Bundle.putSerializable needs a Serializable list.
     * Mode 2 is passed on unchanged, and the picked result returns under REQUEST_UPLOAD_FILES.
     */
    private void openUploadList(List<ImportFileInfo> fileItems) {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> temp = new ArrayList();
        temp.addAll(fileItems);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", temp);
        bundle.putInt("mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD_FILES);
    }

    /**
     * Turns a video Uri into a file path, rejects files larger than 200 MB, and opens the upload
     * list for a single valid file.
     */
    private void resolveVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = "";
        // For content URIs the path is read from the _data column of the first row. If reading the
        // column throws, UriPathResolver is tried instead; if the query returns no cursor, the
        // path stays empty.
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // 获取第一个项目的值
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    }
                } catch (Exception e) {
                    path = UriPathResolver.getPath(this, uri);
                } finally {
                    // The cursor is closed in finally, so it is released even when the column
                    // lookup throws.
                    cursor.close();
                }
            }
        } else {
            // For any other scheme, such as file, the path part of the URI is used directly.
            path = uri.getPath();
        }
        ImportFileInfo hostInfo = new ImportFileInfo(path);
        // An empty or unresolved path does not refer to a file, so it ends with the invalid-video
        // toast and no upload.
        if (hostInfo.isFile()) {
            // The limit is 200 × 1024 × 1024 = 209,715,200 bytes; a file exactly that size is
            // still accepted.
            long maxSize = 1024L * 1024 * 200;
            if (hostInfo.length() > maxSize) {
                ToastUtils.showLongText(this, "视频文件超过200M");
                return;
            }
            List<ImportFileInfo> tempList = new ArrayList<>();
            tempList.add(hostInfo);
            openUploadList(tempList);
        } else {
            ToastUtils.showLongText(this, "无效视频文件");
        }
    }

    /**
     * The lifecycle overrides only wrap the super calls with tracing hooks and add no behavior of
     * their own.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseAssociateActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseAssociateActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseAssociateActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseAssociateActivity.class.getName());
        super.onStop();
    }

    /**
     * Opens the notice editor for the single current class. The extras come from course, so
     * callers make sure the full course has been loaded first, or at least tried.
     */
    private void openNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        clazzList.add(clazz);
        bundle.putSerializable("clazzList", clazzList);
        bundle.putString("courseid", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", clazz.id);
        // isMirror is passed on as carried by course; openClazzNotice keeps the value across the
        // reload.
        bundle.putInt("isMirror", course.isMirror);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void openClassDiscussion() {
        // 班级讨论功能
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the course resource picker for the current course; the picked resources are posted to
     * the current class through submitResources.
     */
    private void openCourseResource(TaskItem item) {
        ResourcePicker.open(this, "0", course.id, course.name, true, "资料", 0, 36865, false, 34406, course.isMirror,
                new ResourcePicker.Callback() {
                    @Override
                    public void onResourcesSelected(List<Resource> list) {
                        submitResources(list);
                    }
                });
    }

    /**
     * The linker's title, text, image and URL come back under REQUEST_NOTE_LINKER and are turned
     * into a web resource.
     */
    private void openNoteLinker(TaskItem item) {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * The chapter selector gets a copy of the course so it cannot change this activity's copy. The
     * listener is placed on the ChapterManager singleton right after launch, and it replaces any
     * earlier listener.
     */
    private void openCourseChapter(TaskItem item) {
        Course temp = CourseLoader.copyOf(course);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CourseChapterSelectorActivity.class);
        bundle.putParcelable("course", temp);
        intent.putExtras(bundle);
        startActivity(intent);
        ChapterManager.getInstance().setListener(new ChapterManager.Listener() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> selectedList) {
                // The chapters are added under this activity's course and class ids, while the
                // course the selector returned is passed along as the chapters' source.
                associateChapters(CourseAssociateActivity.this.course.id, CourseAssociateActivity.this.clazz.id, course, selectedList);
            }
        });
    }

    /**
     * Posts the selected chapters through the view model and shows the loading indicator until
     * success or error.
     */
    private void associateChapters(String courseId, String classId, Course course, List<Knowledge> knowledgeList) {
        LiveData<ApiResult<Result>> liveData = classTaskViewModel.addChapters(courseId, classId, course, knowledgeList);
        liveData.observe(this, new Observer<ApiResult<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleAssociateResult(response);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Any status other than 1 shows the server's message as a toast. A null body is ignored.
     */
    private void handleAssociateResult(ApiResult<Result> response) {
        if (response.data != null) {
            Result result = response.data;
            if (result.getStatus() == 1) {
                ClassTaskItem item = new ClassTaskItem();
                if (response.data.getData() != null) {
                    ClassTask task = (ClassTask) response.data.getData();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(task);
                }
            } else {
                ToastUtils.showText(this, response.data.getMessage());
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the discussion card, and cancel
     * just closes the dialog.
     */
    private void showSendDiscussDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(R.string.send_discuss))
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        shareDiscussAttachment();
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * The discussion card goes to the class's chat id. clazz here is the one built in
     * onCourseClick: the listed classes are the ones bound to this page's chat, so that is its chat.
     */
    private void shareDiscussAttachment() {
        Attachment attachment = buildDiscussAttachment();
        List<Attachment> attachmentList = new ArrayList<>();
        attachmentList.add(attachment);
        AttachmentSender sender = new AttachmentSender(this);
        sender.send(clazz.chatid, true, attachmentList);
    }

    /**
     * Builds a course-discussion attachment from the current course and class, with the creator
     * taken from the course and the creation time set to now in milliseconds.
     */
    private Attachment buildDiscussAttachment() {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(53);
        AttCourseDiscuss discuss = new AttCourseDiscuss();
        discuss.setBbsId(course.bbsid);
        discuss.setClassId(clazz.id);
        discuss.setCourseId(course.id);
        discuss.setTitle(getResources().getString(R.string.course_task_discuss));
        discuss.setCreatorId(course.createrid);
        discuss.setCreatorName(course.creator);
        discuss.setCreateTime(System.currentTimeMillis());
        attachment.setAtt_course_discuss(discuss);
        return attachment;
    }

    /**
     * A fixed list of type codes, passed to the cloud-disk picker through setSubscribeSupportExp;
     * the picker receives them in this order.
     */
    private List<String> subscribeSupportExps() {
        List<String> result = new ArrayList<>();
        result.add("100000001");
        result.add("100000006");
        result.add("100000017");
        result.add("100000019");
        result.add("100000018");
        result.add("100000020");
        result.add("100000021");
        result.add("100000015");
        result.add("100000028");
        result.add("100000022");
        result.add("100000026");
        result.add("100000023");
        return result;
    }

    /**
     * The minimal course built in onCourseClick has no class list, so in that case the full course
     * is loaded first. The editor opens after the load even when nothing is returned.
     */
    private void openClazzNotice(TaskItem item) {
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            openNoticeEditor();
        } else {
            // 没有班级信息时先加载课程信息
            CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        // The loaded course takes over the isMirror and fid of the course it
                        // replaces, so those two values are not lost when the object is swapped.
                        course.isMirror = CourseAssociateActivity.this.course.isMirror;
                        course.fid = CourseAssociateActivity.this.course.fid;
                        CourseAssociateActivity.this.course = course;
                    }
                    openNoticeEditor();
                }
            });
        }
    }

    /**
     * Builds the cloud-disk picker rules from the tool's info; without info it falls back to the
     * default types and a limit of 100 files.
     */
    private void openCloudDisk(TaskItem item) {
        List<String> exposList = item.getInfo() == null ? DefaultSupportTypes.getDefaultTypes() : item.getInfo().getSupports();
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(item.getInfo() == null ? 100 : item.getInfo().getMaxSize());
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(exposList);
        rules.setSubscribeSupportExp(subscribeSupportExps());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);

        // The picker returns a LiveData list that may mix cloud files and resources.
        LiveData<List<Object>> result = ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, rules);
        result.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                if (list != null && !list.isEmpty()) {
                    List<Resource> resourceList = new ArrayList<>();
                    // Cloud files are converted to resources under the current account, Resources
                    // are kept as they are, and any other type is dropped before submission.
                    for (Object item : list) {
                        if (item instanceof CloudDiskFile1) {
                            Resource resource = CloudFileConverter.toResource((CloudDiskFile1) item, AccountManager.getInstance().getCurrentAccount());
                            resourceList.add(resource);
                        } else if (item instanceof Resource) {
                            resourceList.add((Resource) item);
                        }
                    }
                    submitResources(resourceList);
                }
            }
        });
    }

    /**
     * The album allows the tool's maxSize images, or 9 when the tool has no info. The result
     * returns under REQUEST_ALBUM.
     */
    private void openImageAlbum(TaskItem item) {
        Intent mint = new Intent();
        mint.setClass(this, AlbumActivity.class);
        mint.putExtra(ExtraKeys.ALBUM_MODE, 1);
        mint.putExtra("imgMaxSize", item.getInfo() == null ? 9 : item.getInfo().getMaxSize());
        startActivityForResult(mint, REQUEST_ALBUM);
    }

    /**
     * Stops with a toast when external storage is not mounted. Otherwise it makes sure the topic
     * image folder exists and opens the camera in multi-shot mode.
     */
    private void openCamera(final TaskItem item) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage(this, R.string.msg_no_sdcard);
            return;
        }
        // 创建存放视频和图片的目录
        File dir = new File(AppDirs.rootDir + "/topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();//设置参数
        // The limit is 9 minus the static image count; for example, with 4 images already counted,
        // at most 5 more can be taken.
        builder.setMaxCount(9 - selectedImageCount);
        builder.setMultiple(true);
        if (VoiceCallManager.isInCall()) {
            // 语音通话中只允许拍照
            builder.setButtonState(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    private void submitCloudFiles(List<CloudDiskFile1> fileItems) {
        List<Resource> resourceList = DefaultSupportTypes.fromCloudFiles(fileItems);
        submitResources(resourceList);
    }

    /**
     * Opens a web tool with placeholders filled in. For example, a URL holding {courseId} and
     * {classId}, with course 123 and class 456, opens with 123 and 456 in their places, and {puid}
     * becomes the current account's puid. A tool with no info or a blank URL does nothing.
     */
    private void openWebTool(TaskItem item) {
        if (item.getInfo() != null) {
            String url = item.getInfo().getUrl();
            if (!CommonUtils.isEmptyText(url)) {
                WebViewerParams params = new WebViewerParams();
                if (url.contains("{courseId}") || url.contains("{classId}") || url.contains("{puid}")) {
                    url = url.replace("{courseId}", course.id).replace("{classId}", clazz.id).replace("{puid}", AccountManager.getInstance().getCurrentAccount().getPuid());
                }
                params.setUrl(url);
                params.setTitle(item.getInfo().getTitle());
                // Toolbar type 0 maps to useClientTool 0 and every other type to 1; the type
                // itself is passed on unchanged as well.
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
     * When items are already present, the panel is shown with a listener that routes taps. When
     * the list is empty, a network refresh of the panel configuration is started and the items are
     * filled from the cache or the defaults, and reloadTaskItems then calls back here to show
     * them.
     */
    public void showTaskPanel() {
        TaskPanel panel = new TaskPanel();
        if (!taskItems.isEmpty()) {
            panel.show(this, taskItems, toolbar);
            panel.setListener(new TaskPanel.Listener() {
                @Override
                public void onItemClick(TaskItem item) {
                    routeTaskItem(item);
                }

                @Override
                public void onRefresh() {
                    // Pull-to-refresh on the panel loads the class's tasks and republishes them
                    // through submitClassTasks.
                    loadClassTasks();
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            // loadBottomPanel works in the background and only updates the cache and taskItems.
            // The panel that opens now uses what reloadTaskItems reads from the cache, and the
            // fresh configuration applies the next time the panel opens.
            loadBottomPanel();
            reloadTaskItems();
        }
    }

    /**
     * Dispatches a panel tap by comparing the item's title with ToolType enum names; for
     * sub-tools, buildTaskItems stores the sub-tool name as that title. Titles that match no name
     * are ignored.
     */
    private void routeTaskItem(TaskItem item) {
        if (StringUtils.isEqual(item.getTitle(), ToolType.cx_camera.name())) {
            openCamera(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_image.name())) {
            openImageAlbum(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_cloud.name())) {
            openCloudDisk(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_video.name())) {
            openVideoPicker(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_subscribe.name())) {
            openResourceSelector(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_note.name())) {
            openNoteSelector(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_copy_link.name())) {
            openNoteLinker(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_chapter.name())) {
            openCourseChapter(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            openClazzNotice(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_course_resource.name())) {
            openCourseResource(item);
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_class_discuss.name())) {
            openClassDiscussion();
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_discuss.name())) {
            showSendDiscussDialog();
        } else if (StringUtils.isEqual(item.getTitle(), ToolType.cx_web.name())) {
            // The web branch reads item.getInfo() without a null check, so web tool items are
            // expected to carry info. The info title decides between the course resource picker
            // and the web viewer.
            if (StringUtils.isEqual(item.getInfo().getTitle(), getString(R.string.attach_resource))) {
                openCourseResource(item);
            } else if (StringUtils.isEqual(item.getInfo().getTitle(), getString(R.string.attach_local_pc_file))) {
                openWebTool(item);
            } else {
                openWebTool(item);
            }
        }
    }

    /**
     * Replaces taskItems with the cached or default items and shows the panel again with them;
     * with no items there is nothing to show, and showing again would only come back here.
     */
    private void reloadTaskItems() {
        List<TaskItem> items = loadSavedTaskItems();
        taskItems.clear();
        taskItems.addAll(items);
        if (!taskItems.isEmpty()) {
            showTaskPanel();
        }
    }

    private List<TaskItem> loadSavedTaskItems() {
        // The key is per account; for example, puid 42 reads chat_active_data_42 from the file
        // named by SP_COURSE_TASK_NAME. A missing entry returns "" and leads to the defaults.
        String taskItemJson = PreferenceUtils.getString(this, SP_COURSE_TASK_NAME, CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
        List<TaskItem> tempTaskItems;
        if (!StringUtils.isEmpty(taskItemJson)) {
            CourseBottomPanel bottomPanel = JsonProviderHolder.fromJson(taskItemJson, CourseBottomPanel.class);
            // JSON that parses to null also falls back to the defaults, so a damaged cache does
            // not leave the panel empty.
            if (bottomPanel != null) {
                tempTaskItems = buildTaskItems(bottomPanel);
            } else {
                tempTaskItems = buildDefaultTaskItems();
            }
        } else {
            tempTaskItems = buildDefaultTaskItems();
        }
        return tempTaskItems;
    }

    private List<TaskItem> buildDefaultTaskItems() {
        // The defaults are built by the view model from the current course and class.
        return classTaskViewModel.getDefaultTaskItems(course, clazz);
    }

    /**
     * Fetches the panel configuration for this course and class. Only a result code of 1 is saved;
     * any other code leaves the old cache and items as they were.
     */
    private void loadBottomPanel() {
        new BottomPanelRepository(this).loadPanel(course.id, clazz.id)
                .observe(this, new Observer<ApiResult<DataModel<CourseBottomPanel>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<DataModel<CourseBottomPanel>> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data.getResult() == 1) {
                                saveBottomPanel(response.data.getData());
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 缓存底部面板配置并据此生成任务项
     */
    private void saveBottomPanel(CourseBottomPanel bottomPanel) {
        // A null panel is ignored. Otherwise its JSON overwrites this account's cached copy, and
        // taskItems is rebuilt from it.
        if (bottomPanel != null) {
            PreferenceUtils.putString(this, SP_COURSE_TASK_NAME, CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), JsonProviderHolder.toJson(bottomPanel));
            List<TaskItem> items = buildTaskItems(bottomPanel);
            taskItems.clear();
            taskItems.addAll(items);
        }
    }

    /**
     * Flattens the panel into a list of section labels, each followed by its sub-tool items.
     * English titles and icons are chosen only when the configured locale's language is English.
     */
    private List<TaskItem> buildTaskItems(CourseBottomPanel bottomPanel) {
        List<TaskItem> items = new ArrayList<>();
        Locale locale = ConfigCache.getLocale(this);
        boolean enabled = Objects.equals(Locale.ENGLISH.getLanguage(), locale.getLanguage());
        if (bottomPanel.getTools() != null && !bottomPanel.getTools().isEmpty()) {
            for (ToolsBean toolsBean : bottomPanel.getTools()) {
                // indexOf gives the position of the first element equal to this bean, so only the
                // first section can become the menu header with the right-hand button info, and
                // only when that button's show flag is 1.
                int index = bottomPanel.getTools().indexOf(toolsBean);
                TaskItem item;
                if (index == 0 && bottomPanel.getMenuButton() != null && bottomPanel.getMenuButton().getShow() == 1) {
                    ToolInfo info = new ToolInfo();
                    RightConfig menuButton = bottomPanel.getMenuButton();
                    info.setLogo(enabled ? menuButton.getEnIcon() : menuButton.getIcon());
                    info.setOption(bottomPanel.getMenuButton().getOption());
                    info.setShow(bottomPanel.getShow());
                    item = new TaskItem(enabled ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_1.ordinal(),
                            info);

                } else {
                    item = new TaskItem(enabled ? toolsBean.getEnTitle() : toolsBean.getTitle(),
                            TaskItem.ItemType.ITEM_LABEL_2.ordinal(),
                            null);
                }
                items.add(item);
                if (toolsBean.getSubTools() != null && !toolsBean.getSubTools().isEmpty()) {
                    for (BottomTool subTool : toolsBean.getSubTools()) {
                        // The class notice tool is listed only when courseAuthority grants
                        // notices; with a null authority it is left out.
                        if (StringUtils.isEqual(subTool.getName(), ToolType.cx_clazz_notice.name())) {
                            if (courseAuthority != null && courseAuthority.getNotice() == 1) {
                                TaskItem item1 = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo());
                                items.add(item1);
                            }
                        } else if (StringUtils.isEqual(subTool.getName(), ToolType.cx_note.name())) {
                            // The note tool depends on the global AppConfig.NOTE_ENABLED switch,
                            // not on course authority.
                            if (AppConfig.NOTE_ENABLED) {
                                TaskItem item1 = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo());
                                items.add(item1);
                            }
                        } else if (StringUtils.isEqual(subTool.getName(), ToolType.cx_web.name()) &&
                                subTool.getInfo() != null && subTool.getInfo().getOptionType() == 1) {
                            if (courseAuthority != null && courseAuthority.getHomework() == 1) {
                                TaskItem item1 = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo());
                                items.add(item1);
                            }
                        } else {
                            // Every other sub-tool is added as a common panel item, with its name
                            // as the title that routeTaskItem matches.
                            TaskItem item1 = new TaskItem(subTool.getName(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), subTool.getInfo());
                            items.add(item1);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * The callback is registered after the selector starts, but before the user can pick anything;
     * the picked resources arrive through resourceCallback.
     */
    private void openResourceSelector(TaskItem item) {
        Intent intent = ResourceSelectorFragment.createIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceSelectManager.getInstance().setCallback(resourceCallback);
    }

    private void openNoteSelector(TaskItem item) {
        // A single note returns under REQUEST_NOTE_SELECT; a multiple selection returns under
        // REQUEST_NOTE_LIST through EventCache.
        NoteLauncher.start(this, null, REQUEST_NOTE_SELECT, REQUEST_NOTE_LIST, chatHelper.getNoteOptions(), ArgumentKeys.NOTE_LIST_MODE);
    }

    private void openVideoPicker(TaskItem item) {
        InsetHostActivity.pickVideo(this);
    }

    /**
     * The id parameter format is produced entirely by DefaultSupportTypes.toParam.
     */
    private String joinResourceIds(List<Resource> resourceList) {
        return DefaultSupportTypes.toParam(resourceList);
    }

    /**
     * Posts resources to the current course and class. An empty list returns before any request,
     * so callers can pass empty conversion results.
     */
    private void submitResources(List<Resource> resourceList) {
        if (resourceList.isEmpty()) {
            return;
        }
        LiveData<ApiResult<Result>> result = ApiClientFactory.getInstance()
                .setParser(new BaseResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody responseBody) throws IOException {
                        // The body is read as one string and parsed into a Result by
                        // parseClassTaskResult, not by the factory's default parsing.
                        return parseClassTaskResult(responseBody.string());
                    }
                })
                .setBaseUrl("http://study-api.example/")
                .create(CourseApi.class)
                .addResources(course.id, clazz.id, joinResourceIds(resourceList));
        result.observe(this, new Observer<ApiResult<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Result> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        // A successful HTTP call can still carry a failure status; showResultError
                        // shows the message only then.
                        showResultError(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Joins task aids with commas and no trailing comma. For example, aids 7, 8 and 9 give
     * "7,8,9"; an empty list gives "".
     */
    private String joinClassTaskAids(List<ClassTask> taskList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < taskList.size(); i++) {
            if (i == taskList.size() - 1) {
                builder.append(taskList.get(i).getAid());
            } else {
                builder.append(taskList.get(i).getAid() + ",");
            }
        }
        return builder.toString();
    }

    private void loadClassTasks() {
        // Loads the tasks for the current course and class with an empty extra filter and
        // publishes whatever list comes back.
        ClassTaskLoader.load(this, course.id, clazz.id, "", new ClassTaskLoader.Callback() {
            @Override
            public void onTasksLoaded(List<ClassTask> list) {
                submitClassTasks(list);
            }
        });
    }

    private void submitClassTasks(List<ClassTask> taskList) {
        // Publishes the listed tasks to the current class. The parser reads the body into a
        // CourseBaseResponse through the shared Gson instance.
        LiveData<ApiResult<CourseBaseResponse>> liveData =
                ApiClientFactory.getInstance()
                        .setParser(new BaseResponseParser<CourseBaseResponse>() {
                            @Override
                            public CourseBaseResponse parse(ResponseBody responseBody) throws IOException {
                                String json = responseBody.string();
                                Gson gson = GsonProvider.getGson();
                                return (CourseBaseResponse) (!(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson,
                                        json,
                                        CourseBaseResponse.class));
                            }
                        })
                        .setBaseUrl("http://study-api.example/")
                        .create(CourseApi.class)
                        .publishClassTasks(joinClassTaskAids(taskList), course.id, clazz.id, StringUtils.isEmpty("") ? 0 : 1, newEmptyParamMap());
        liveData.observe(this, new Observer<ApiResult<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // Result 1 posts RefreshEvent(0) so other screens reload, and shows the
                    // success message; any other result shows the error message instead.
                    if (response.data.getResult() == 1) {
                        EventBus.getDefault().post(new ChatTaskEvent(0));
                        ToastUtils.showText(CourseAssociateActivity.this, response.data.getMsg());
                    } else {
                        ToastUtils.showText(CourseAssociateActivity.this, response.data.getErrorMsg());
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Always returns a new, empty mutable map for the extra-parameters argument.
     */
    private HashMap<String, String> newEmptyParamMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        return hashMap;
    }

    /**
     * A status of 1 counts as success and shows nothing; any other status shows the server's
     * message.
     */
    private void showResultError(Result result) {
        if (result.getStatus() != 1) {
            ToastUtils.showText(this, result.getMessage());
        }
    }

    /**
     * The raw body is stored on the Result first because DataParser fills the Result from that raw
     * data, with ClassTask as the target type.
     */
    private Result parseClassTaskResult(String rawString) {
        Result result = new Result();
        result.setRawData(rawString);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    private void submitNotes(Context context, ArrayList<Note> noteList) {
        // Notes are converted to resources and then follow the same submission path as every other
        // picked item.
        List<Resource> resourceList = DefaultSupportTypes.fromNotes(context, noteList);
        submitResources(resourceList);
    }

    /**
     * Turns the linker's title, text, image and URL into a web resource and submits it. The
     * linker_url extra is read without a null check before the key is built.
     */
    private void submitWebLink(Intent data) {
        String title = data.getStringExtra("title");
        String press = data.getStringExtra("text");
        String image = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(image);
        resWeb.setResContent(press);
        resWeb.setResUrl(url);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        // 末尾的"/"不参与生成key
        resource.setKey(url.lastIndexOf("/") == (url.length() - 1) ? ResourceKeyUtils.buildKey(url.substring(0, url.length() - 1)) : ResourceKeyUtils.buildKey(url));
        // The content field holds the ResWeb object as JSON, with toolbar type 2, produced by the
        // shared Gson instance.
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(resWeb) : NBSGsonInstrumentation.toJson(gson, resWeb));
        List<Resource> resourceList = new ArrayList<>();
        // A single link is sent as a one-element list, so it goes through the same submission path
        // as cloud files and notes.
        resourceList.add(resource);
        submitResources(resourceList);
    }

}
