/*
 * Opens and drives the rich-text editor's bottom options panel when a web page sends its protocol
 * call. onProtocolCall parses the JSON config and stores the upload parameters, camera type and
 * tool list, and showPanel builds panel items from the page's tools or a default set. Each tool
 * click opens a picker activity, a selector singleton or a dialog, and the picked items come back
 * either through listeners or through onActivityResult keyed by the REQUEST_ codes. Every result
 * ends in the shared EditorUploadController with this object as callback. Formatting buttons
 * update RichTextEditor and send a JSON command to the page, and EventBus status events keep the
 * panel's button states current; the constructor registers with EventBus, so destory must run to
 * unregister.
 */
package e.g.u.n2.b0.u;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.PannelTopConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.mobile.base.util.DensityUtil;
import app.client.security.ResourceKeyUtils;
import com.campus.course.web.api.ChapterUrlBuilder;
import e.g.q.h.EditingStatusEvent;
import app.editor.RichTextEditor;
import app.core.framework.navigation.ActivityJumper;
import e.g.r.k.KeyboardUtils;
import app.client.main.util.CollectionUtils;
import app.ContactsApi;
import app.toolbar.ArgumentKeys;
import e.g.u.c0.u.FileSourceDialog;
import app.note.list.NoteListResultFragment;
import e.g.u.n2.b0.EditorUploadController;
import app.webapp.protocol.ProtocolBase;
import com.campus.mobile.classroom.DefaultSupportTypes;
import app.cache.EventCache;
import e.g.u.q0.t.ChapterManager;
import e.g.u.v.IntentStarter;
import group.reply.ui.CacheDirUtils;
import e.g.u.v0.r0.GroupSelector;
import e.g.u.w1.KnowledgeSelectActivity;
import e.g.u.w1.ResourceSelectManager;
import e.o.AppConfig;
import e.o.g.ExtraKeys;
import e.o.g.GsonProvider;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation binds this handler to the CLIENT_OPEN_EDITOR_COMMON_PANNEL call name.
 * Implementing OnKeyboardShowListener lets setFragment register this object, so keyboard changes
 * reach keyboardShow.
 */
@Protocol(name = "CLIENT_OPEN_EDITOR_COMMON_PANNEL")
@NBSInstrumented
public class EditorCommonPanelProtocol extends ProtocolBase implements WebAppViewerFragment.OnKeyboardShowListener {

    /**
     * onActivityResult tells picker results apart only by these codes, so each code must stay
     * distinct from the others and from codes used by the hosting fragment.
     */
    public static final int REQUEST_CAMERA = 0xFE21;
    public static final int REQUEST_ALBUM = 0xFE22;
    public static final int REQUEST_LIST_SELECT = 0xFE25;
    public static final int REQUEST_RESOURCE_SELECT = 0xFE26;
    public static final int REQUEST_TOOL_WEB = 0xFE28;
    public static final int REQUEST_WEB_VIEWER = 0xFE29;
    /**
     * These three codes are not final, so onActivityResult compares them in an if-chain rather
     * than a switch, and reassigning one changes which result branch matches.
     */
    public static int REQUEST_PICK_VIDEO = 0xFE30;
    public static int REQUEST_CAPTURE_VIDEO = 0xFE31;
    public static int REQUEST_IMAGE_EDIT = 0xFE32;
    public static final int REQUEST_FILE_MANAGER = 0xFE34;
    public static final int REQUEST_AUDIO_RECORD = 0xFE35;
    public static final int REQUEST_GROUP_CHAT = 0xFE36;
    public static final int REQUEST_NOTE_LINKER = 0xFE37;
    public static final int REQUEST_RESERVED = 0xFE38;


    // 拍照类型：多图或录像
    public static int CAMERA_TYPE_MULTI = 3;
    /**
     * CAMERA_TYPE_MULTI is compared with cameraType to choose the multi-image limit and the
     * edit-before-upload path. CAMERA_TYPE_VIDEO is passed with a captured video to the upload
     * controller.
     */
    public static int CAMERA_TYPE_VIDEO = 7;

    /**
     * openAlbum passes one of these limits as imgMaxSize: multiImageMax when cameraType equals
     * CAMERA_TYPE_MULTI, otherwise singleImageMax.
     */
    public int singleImageMax = 1;
    public int multiImageMax = 9;
    /**
     * Set by openCamera just before the capture intent, and shared with the FileProvider URI given
     * to the camera app.
     */
    public File photoFile;// 相机拍照保存图片文件
    public String photoFileName;
    // 选中的图片列表
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    /**
     * Created only in setFragment, so it stays null until a fragment is attached; every use checks
     * for null first.
     */
    public CommonEditorBottomOptionsPanel bottomPanel;

    public int isCreate;
    /**
     * Starts from the JSON "camera" field (0 when absent), and a cx_image click overwrites it with
     * that tool's camera value. The album and edit flows read it later to choose between single
     * and multi handling.
     */
    public int cameraType;
    /**
     * uploadParams and uploadConfig are kept as raw strings from the protocol JSON and passed
     * unchanged to the image-editing step.
     */
    public String uploadParams;
    public String uploadConfig;
    /**
     * Bound to the main looper, so the delayed panel resize in keyboardShow runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced only when the protocol JSON contains a "tools" array, so a call without one keeps
     * the previous list. An empty list makes showPanel fall back to buildDefaultTools.
     */
    public List<BottomTool> tools = new ArrayList<>();

    /**
     * Read in the REQUEST_AUDIO_RECORD branch: 1 expects a ThirdCloudData under "resultData", and
     * any other value expects an Attachment.
     */
    public int attachmentSource = 0;

    /**
     * Installed on the ResourceSelectManager singleton by both resource selectors, so picked
     * resources arrive here rather than through onActivityResult.
     */
    public ResourceSelectManager.OnResourceSelectListener resourceSelectListener = new ResourceSelectManager.OnResourceSelectListener() {
        @Override
        public void onSelected(List<Resource> resources) {
            uploadController.uploadResources(resources, EditorCommonPanelProtocol.this);
        }
    };

    /**
     * Installed on the GroupSelector singleton by openGroupSelector; both callbacks forward only
     * groups to the upload controller.
     */
    public GroupSelector.OnGroupSelectListener groupSelectListener = new GroupSelector.OnGroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            uploadController.uploadGroups(groups, EditorCommonPanelProtocol.this);
        }

        // Selected topics, folders and myGroups are not forwarded. A null or empty selectedGroups
        // list uploads nothing.
        @Override
        public void onSelected(List<Group> selectedGroups, List<Topic> selectedTopics,
                      List<TopicFolder> selectedFoldList, List<Group> myGroups) {
            if (selectedGroups != null && selectedGroups.size() > 0) {
                uploadController.uploadGroups(selectedGroups, EditorCommonPanelProtocol.this);
            }
        }
    };

    /**
     * Remembered from the cx_note click, so the REQUEST_LIST_SELECT result can pass the same flag
     * to uploadNotes.
     */
    public int canSelectFile;
    /**
     * Regenerated in the constructor and passed to every audio recording started by this instance
     * as "record_uuid", so recordings from one panel session share it.
     */
    public String recordUuid = UUID.randomUUID().toString();

    /**
     * All picker results end here, with this protocol passed as callback.
     */
    public EditorUploadController uploadController = new EditorUploadController();

    /**
     * Registering here is what lets onEditingItemStatusChanged receive events; destory is the
     * matching unregister.
     */
    public EditorCommonPanelProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
        recordUuid = UUID.randomUUID().toString();
        EventBus.getDefault().register(this);
    }

    /**
     * A new panel replaces whatever the fragment's bottom container held, so calling this again
     * discards the old panel and its listener. A null fragment leaves bottomPanel unchanged.
     */
    @Override
    public void setFragment(WebAppViewerFragment fragment) {
        super.setFragment(fragment);
        if (fragment != null) {
            bottomPanel = new CommonEditorBottomOptionsPanel(activity);
            fragment.setOnKeyboardShowListener(this);
            fragment.getBottomContainer().removeAllViews();
            fragment.getBottomContainer().addView(bottomPanel);

        }

    }

    /**
     * Unregisters from EventBus and clears the editor's status listener before base cleanup, so
     * neither calls back into a released protocol.
     */
    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        RichTextEditor.getInstance(activity).setOnStatusChangeListener(null);
        super.destory();
    }

    /**
     * Only a keyboard-show event acts: the panel is hidden, and 20 ms later the measured keyboard
     * height is clamped to between 213 and 310 dp and kept as the panel height. When the panel is
     * opened instead of the keyboard, it then covers the same area. For example, a keyboard 180 dp
     * tall gives a 213 dp panel, and one 350 dp tall gives 310 dp.
     */
    @Override
    public void keyboardShow(boolean show) {
        if (bottomPanel != null && show) {

            bottomPanel.hidePanel();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int min = DensityUtil.dpToPx(activity, 213);
                    int max = DensityUtil.dpToPx(activity, 310);
                    int height = viewerFragment.getKeyboardHeight();
                    if (height < min) {
                        height = min;
                    } else if (height > max) {
                        height = max;
                    }
                    setPanelHeight(height);
                }
            }, 20);
        }
    }

    /**
     * Delivered on the main thread. Events from other activities are ignored, so two editor
     * screens do not overwrite each other's button states.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(EditingStatusEvent event) {

        if (event.getActivity() == activity) {
            if (bottomPanel != null) {
                bottomPanel.setListStatus(event.getStatus());
                bottomPanel.refreshStatus();
            }

        }

    }

    public void setPanelHeight(int height) {
        if (bottomPanel != null) {
            bottomPanel.setPanelHeight(height);
        }
    }

    /**
     * Empty input returns before anything is cleared. Missing int fields read as 0, and any parse
     * failure is logged and swallowed, so fields assigned before the failing step keep their new
     * values.
     */
    @Override
    public void onProtocolCall(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        // Each call starts a new panel session with no preselected images.
        selectedImages.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int show = jsonObject.optInt("show");
            int showAudio = jsonObject.optInt("showAudio");
            int showCamera = jsonObject.optInt("showCamera");
            int showOl = jsonObject.optInt("showOl");
            int showA = jsonObject.optInt("showA");
            isCreate = jsonObject.optInt("isCreate");
            uploadParams = jsonObject.optString("uploadParams");
            uploadConfig = jsonObject.optString("uploadConfig");

            // With no "camera" field this is 0, which is not CAMERA_TYPE_MULTI, so the album
            // allows a single image.
            cameraType = jsonObject.optInt("camera", 0);
            PannelTopConfig topConfig = new PannelTopConfig(showAudio, showCamera, showOl, showA);

            // When "menuButton" is absent, the toString call throws inside this try and
            // rightConfig stays null, so the panel gets no right-hand config. The instanceof test
            // sends any non-null object through the instrumentation wrapper.
            RightConfig rightConfig = null;
            try {
                Gson gson = GsonProvider.getGson();
                JSONObject menuBtnObj = jsonObject.optJSONObject("menuButton");
                String menuBtn = !(menuBtnObj instanceof JSONObject) ? menuBtnObj.toString() : NBSJSONObjectInstrumentation.toString(menuBtnObj);
                rightConfig = !(gson instanceof Gson) ? gson.fromJson(menuBtn, RightConfig.class) : NBSGsonInstrumentation.fromJson(gson, menuBtn, RightConfig.class);
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The Gson TypeToken keeps the generic List<BottomTool> type so the array is
            // deserialized into BottomTool objects, not maps.
            JSONArray toolsArray = jsonObject.optJSONArray("tools");
            if (toolsArray != null){
                Gson gson = GsonProvider.getGson();
                String toolsStr = !(toolsArray instanceof JSONArray) ? toolsArray.toString() : NBSJSONArrayInstrumentation.toString(toolsArray);

                Type type = new TypeToken<List<BottomTool>>() {
                }.getType();
                List<BottomTool> toolList = !(gson instanceof Gson) ? gson.fromJson(toolsStr, type) : NBSGsonInstrumentation.fromJson(gson, toolsStr, type);
                tools.clear();
                tools.addAll(toolList);
            }


            // Only 1 shows the panel. Any other value hides it and raises the soft keyboard on the
            // focused view, which returns the user to typing.
            if (show == 1) {
                showPanel(show, rightConfig, topConfig);
            } else {
                if (bottomPanel != null) {
                    bottomPanel.hidePanel();
                }
                KeyboardUtils.showSoftInput(getActivity().getCurrentFocus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the item list from the page's tools, or from the defaults when there are none. If no
     * item survives, it returns before touching the panel. For example, a tools list holding only
     * cx_organization_chat converts to an empty list, so nothing is shown.
     */
    public void showPanel(int show, RightConfig rightConfig, PannelTopConfig topConfig) {
        List<BottomTool> items = new ArrayList<>();

        if(tools.isEmpty()){
            items = buildDefaultTools();
        }else {
            items = convertToolsToPanelItems();
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        if (bottomPanel != null) {
            bottomPanel.setConfig(show == 1, rightConfig, topConfig,false);
            bottomPanel.setTools(items);
            // A new listener replaces the previous one on every call, so its callbacks always see
            // the latest fields such as cameraType and tools.
            bottomPanel.setOnItemOperateListener(new CommonEditorBottomOptionsPanel.OnItemOperateListener() {
                @Override
                public void onOperationPanelHidden() {
                    KeyboardUtils.showSoftInput(getActivity().getCurrentFocus());
                }


                @Override
                public void onPanelOpening() {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }

                @Override
                public void onPanelClosed() {
                    // The keyboard icon reflects whether either input surface, the keyboard or the
                    // panel, currently covers the bottom of the screen.
                    if (viewerFragment.isKeyboardShowing() || bottomPanel.isOperationShowing()) {
                        bottomPanel.setKeyboardImage(true);
                    } else {
                        bottomPanel.setKeyboardImage(false);
                    }
                }

                // Three states: keyboard visible → hide it; nothing visible → show the keyboard;
                // panel visible → hide the panel and refresh the icon, since no keyboard event
                // will arrive to do it.
                @Override
                public void onKeyboardClicked() {
                    if (viewerFragment.isKeyboardShowing()) {
                        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                    } else if (!bottomPanel.isOperationShowing()) {
                        KeyboardUtils.showSoftInput(activity.getCurrentFocus());
                    } else {
                        bottomPanel.hidePanel();
                        onPanelClosed();
                    }

                }

                @Override
                public void onRichTextCommand(int id) {
                    applyEditorAction(id);
                }

                @Override
                public void onRightButtonClicked(RightConfig config) {
                    webClient.executeOption(config.getOption());
                }

                // Dispatches by comparing the tool name with ToolType constant names, so a name
                // the page sends in another spelling matches no branch and does nothing.
                @Override
                public void onToolSelected(BottomTool bottomTool) {
                    if (StringUtils.equals(bottomTool.getName(), ToolType.cx_image.name())) {
                        // cameraType is copied from the tool before the album opens, so
                        // openAlbum's limit and the result path follow this tool's camera value.
                        cameraType = bottomTool.getInfo().getCamera();
                        openAlbum();
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_camera.name())) {
                        int type;
                        // Maps the tool's camera value to the type passed to openCamera: 3→257,
                        // 4→258, 7→259, and anything else falls back to 257. The result returns as
                        // REQUEST_CAMERA.
                        if (bottomTool.getInfo().getCamera() == 3) {
                            type = 257;
                        } else if (bottomTool.getInfo().getCamera() == 4) {
                            type = 258;
                        } else if (bottomTool.getInfo().getCamera() == 7) {
                            type = 259;
                        } else {
                            type = 257;
                        }
                        uploadController.openCamera(getFragment(), 9,
                                0, type, REQUEST_CAMERA);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_note.name())) {

                        // A tool without info counts as 0.
                        canSelectFile = bottomTool.getInfo() == null ? 0 : bottomTool.getInfo().getCanSelectFile();
                        openNoteSelect(canSelectFile);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_subscribe.name())) {
                        openResourceSelector();
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_cloud.name())) {

                        openCloudSelector(bottomTool);

                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_video.name())) {
                        EditorUploadController.selectVideo(activity, REQUEST_PICK_VIDEO, REQUEST_CAPTURE_VIDEO);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_file.name())) {
                        openFileSourceDialog(bottomTool);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_record.name())) {
                        openAudioRecorder(bottomTool);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_group.name())) {
                        openGroupSelector(bottomTool);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_organization_chat.name())) {
                        openChatGroups(bottomTool);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_copy_link.name())) {
                        openNoteLinker();
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_chapter.name())) {
                        selectChapter(bottomTool);
                    } else if (StringUtils.equals(bottomTool.getName(), ToolType.cx_web.name())) {

                        // The default cx_web tool is titled with R.string.attach_resource, and
                        // that title selects the resource-library page. Web tools from the page
                        // keep their own title and go to openToolUrl.
                        if (bottomTool.getInfo() != null && StringUtils.equals(bottomTool.getInfo().getTitle(), activity.getString(com.elnoren.mobile.R.string.attach_resource))) {

                            openWebAppViewer();
                        } else {

                            openToolUrl(bottomTool);
                        }
                    }
                }

                @Override
                public void onStyleChanged(boolean add) {
                    // Sent as a one-element JSON array such as [{"setOrderedList":1}], unlike
                    // applyEditorAction, which sends a bare object.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(buildJsonEntry("setOrderedList", Integer.valueOf(1)));
                    sendToWeb(NBSJSONArrayInstrumentation.toString(jsonArray));

                }

                @Override
                public void onComposeChanged(boolean add) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(buildJsonEntry("setUnorderedList", Integer.valueOf(1)));
                    sendToWeb(NBSJSONArrayInstrumentation.toString(jsonArray));

                }
            });

            WebAppViewerFragment fragment = viewerFragment;
            if (fragment != null) {
                fragment.getBottomContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns a one-key object. On JSONException the error is logged and an empty object is
     * returned, so the caller still sends something.
     */
    private JSONObject buildJsonEntry(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void selectChapter(BottomTool tool) {
        openChapterSelect();
    }

    /**
     * The result returns as REQUEST_NOTE_LINKER and is turned into a resource by
     * handleLinkerResult.
     */
    private void openNoteLinker() {
        startActivityForResult(new Intent(activity, NoteLinkerActivity.class), REQUEST_NOTE_LINKER);
    }

    /**
     * The listener must be set on the singleton before opening, because the selection comes back
     * through it and not through onActivityResult. The limit comes from the tool's info.
     */
    private void openGroupSelector(BottomTool tool) {
        GroupSelector.getInstance().setListener(groupSelectListener);
        GroupSelector.open(activity, null, tool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * "from" is added only when the tool carries info. The recorder is started from the fragment
     * so the result returns as REQUEST_AUDIO_RECORD.
     */
    private void openAudioRecorder(BottomTool tool) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle extras = new Bundle();
        if (tool.getInfo() != null) {
            extras.putInt("from", tool.getInfo().getFrom());
        }
        extras.putString("record_uuid", recordUuid);
        intent.putExtras(extras);
        viewerFragment.startActivityForResult(intent, REQUEST_AUDIO_RECORD);
        //去掉音频录制中的上下切换的动画
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the note list in choice mode with a limit of 10. The FROM_NOTE source key is added
     * only when canSelectFile is 0. The picked notes come back through EventCache, not through the
     * result intent.
     */
    private void openNoteSelect(int canSelectFile) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("limitCount", 10);
        if (canSelectFile == 0) {
            bundle.putInt(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_NOTE);
        }
        ActivityJumper.startForResult(viewerFragment, NoteListResultFragment.class, bundle, REQUEST_LIST_SELECT);
    }
    /**
     * The selection comes back only through the ChapterManager listener, because the activity is
     * started without a request code. The listener must therefore be installed first, and it
     * forwards to sendChapterList.
     */
    public void openChapterSelect() {
        ChapterManager.getInstance().setListener(
                new ChapterManager.OnChapterSelectedListener() {

                    @Override
                    public void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                        sendChapterList(course, knowledgeList);

                    }
                });
        Intent intent = new Intent(getActivity(), KnowledgeSelectActivity.class);
        Bundle args = new Bundle();
        args.putInt("toolBar", 1);
        args.putInt("mode", 26929);
        intent.putExtras(args);
        IntentStarter.start(getActivity(), intent);

    }
    /**
     * Sends {"selectInfo": "<json string>"} under CLIENT_LESSON_CHOOSECHPATER. The inner object is
     * stored as a string, so the page must parse twice. A null or empty kList gives an empty
     * chapterList; for example, two knowledge items give two entries, each with its own built
     * chapter URL. On JSONException nothing is sent.
     */
    private void sendChapterList(Course course,
                                 ArrayList<Knowledge> kList) {
        try {
            JSONObject chapterSelectObj = new JSONObject();
            JSONObject resultObj = new JSONObject();
            chapterSelectObj.put("id", course.id);
            chapterSelectObj.put("imageurl", course.imageurl);
            chapterSelectObj.put("name", course.name);
            JSONArray jsonArray = new JSONArray();
            if (kList != null && !kList.isEmpty()) {
                for (Knowledge knowledge : kList) {
                    JSONObject k = new JSONObject();
                    // Each entry's URL is built from the course id and that knowledge item's id.
                    // The remaining arguments are the same for every entry.
                    String url = ChapterUrlBuilder.build("", course.id, knowledge.id, 0, 1, "false", "");
                    k.put("id", knowledge.id);
                    k.put("name", knowledge.name);
                    k.put("label", knowledge.label);
                    k.put("url", url);
                    k.put("layer", knowledge.layer);
                    jsonArray.put(k);
                }
            }
            chapterSelectObj.put("chapterList", jsonArray);
            resultObj.put("selectInfo", NBSJSONObjectInstrumentation.toString(chapterSelectObj));
            sendProtocol("CLIENT_LESSON_CHOOSECHPATER", NBSJSONObjectInstrumentation.toString(resultObj));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //资料圈选择
    public void openCataResourceSelector() {
        // Opens the resource selector limited to these two catalogue ids. It is started without a
        // request code, so results arrive only through resourceSelectListener.
        List<String> cataIds = new ArrayList<>();
        cataIds.add("100000001");
        cataIds.add("100000017");
        Intent intent = ResourceSelectorFragment.createCataIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, cataIds, null, 0, false);
        ResourceSelectManager.getInstance().setListener(resourceSelectListener);
        activity.startActivity(intent);
    }

    // 选择资源
    private void openResourceSelector() {
        // Opens the resource selector with a limit of 20. If no intent is created nothing opens,
        // but the listener is still installed. Setting it after the start is enough, because
        // selection happens later.
        Intent intent = ResourceSelectorFragment.createIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 20);
        if (intent != null) {
            viewerFragment.startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceSelectManager.getInstance().setListener(resourceSelectListener);
    }

    private void openCloudSelector(BottomTool bottomTool) {
        // A max size of 0 becomes 10 before the rules are built, and the tool's info object is
        // modified in place.
        if (bottomTool.getInfo().getMaxSize() == 0) {
            bottomTool.getInfo().setMaxSize(10);
        }
        List<String> supportExp;
        if (bottomTool.getInfo() == null) {
            supportExp = DefaultSupportTypes.getTypes();
        } else {
            supportExp = bottomTool.getInfo().getSupports();
        }
        if (bottomTool.getInfo() == null) {
            CloudSelectRules cloudSelectRules = new CloudSelectRules();
            cloudSelectRules.setMaxCount(10);
            cloudSelectRules.setFolderEnable(1);
            cloudSelectRules.setTitleClickAble(0);
            cloudSelectRules.setChooseResource(0);
            cloudSelectRules.setSupportExp(supportExp);
            ICloudDiskService cloudDiskService = ARouter.getInstance().navigation(ICloudDiskService.class);
            cloudDiskService.selectFiles(getFragment(), cloudSelectRules)
                    .observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> resultData) {
                            if (resultData != null) {
                                uploadController.uploadCloudFiles(resultData, EditorCommonPanelProtocol.this);
                            }
                        }
                    });
        } else {
            CloudSelectRules cloudSelectRules = new CloudSelectRules();
            cloudSelectRules.setMaxCount(bottomTool.getInfo().getMaxSize());
            cloudSelectRules.setSupportExp(supportExp);
            cloudSelectRules.setFolderEnable(1);
            cloudSelectRules.setTitleClickAble(0);
            // For both flags, -1 and 1 enable the option, and any other value, such as 0, disables
            // it.
            cloudSelectRules.setChooseSuKe(bottomTool.getInfo().getIsSelectSuke() == -1 ||
                    bottomTool.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
            cloudSelectRules.setChooseResource(
                    bottomTool.getInfo().getIsSelectRes() == -1 || bottomTool.getInfo()
                            .getIsSelectRes() == 1 ?
                            1 : 0);
            cloudSelectRules.setSubscribeSupportExp(bottomTool.getInfo().getCataInfoList());
            ICloudDiskService cloudDiskService = ARouter.getInstance().navigation(ICloudDiskService.class);
            // Observing with the fragment as lifecycle owner stops delivery once the fragment is
            // destroyed. A null result list uploads nothing.
            cloudDiskService.selectFiles(getFragment(), cloudSelectRules)
                    .observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> resultData) {
                            if (resultData != null)
                                if (resultData != null) {
                                    uploadController.uploadCloudFiles(resultData, EditorCommonPanelProtocol.this);
                                }
                        }
                    });

        }


    }

    /**
     * A non-blank option takes precedence and is executed by the web client. Otherwise a non-empty
     * URL opens in a new viewer whose result returns as REQUEST_WEB_VIEWER. With neither, or with
     * no info, nothing happens.
     */
    private void openToolUrl(BottomTool bottomTool) {
        if (bottomTool.getInfo() != null) {
            if (!StringUtils.isBlank(bottomTool.getInfo().getOption())) {
                webClient.executeOption(bottomTool.getInfo().getOption());
                return;
            }
            if (!StringUtils.isEmpty(bottomTool.getInfo().getUrl())) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(bottomTool.getInfo().getUrl());
                params.setUseClientTool(1);
                params.setTitle(bottomTool.getInfo().getTitle());
                params.setToolbarType(bottomTool.getInfo().getToolbarType());

                android.content.Intent intent3 = new android.content.Intent(getActivity(), WebAppViewerActivity.class);
                intent3.putExtra("webViewerParams", params);
                viewerFragment.startActivityForResult(intent3, REQUEST_WEB_VIEWER);
            }
        }
    }


    // 打开相册
    private void openAlbum() {
        // The current selection is passed in as the preselection. The limit is 9 when cameraType
        // is CAMERA_TYPE_MULTI (3); for example, cameraType 4 allows only 1.
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra(ExtraKeys.KEY_MODE, 1);
        int maxCount = cameraType == CAMERA_TYPE_MULTI ? multiImageMax : singleImageMax;
        intent.putExtra("imgMaxSize", maxCount);
        viewerFragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openWebAppViewer() {
        // The viewer's returned "value" comes back as REQUEST_WEB_VIEWER and is forwarded to the
        // page as CLIENT_WEB_EXTRAINFO.
        android.content.Intent intent3 = new android.content.Intent(activity, WebAppViewerActivity.class);
        intent3.putExtra("url", ContactsApi.getResourceLibraryUrl());
        intent3.putExtra("useClientTool", 1);
        viewerFragment.startActivityForResult(intent3, REQUEST_WEB_VIEWER);
    }

    /**
     * 打开文件管理器
     */
    private void openFileManager() {
        // The picked files return as a parcelable list under "data" with REQUEST_FILE_MANAGER; an
        // empty list only shows a toast.
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openCamera() {

        // If either permission is missing, both are requested and the method returns. The capture
        // does not resume after the grant, so the user must start it again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    0);
            return;

        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage(activity, com.fanzhou.R.string.msg_no_sdcard);
            return;
        }
        String path = CacheDirUtils.getImageDir();
        // The millisecond-precision timestamp keeps two captures in the same second from sharing a
        // file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        photoFileName = dateFormat.format(new Date()) + ".jpg";
        photoFile = new File(path, photoFileName);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        // The content URI lets the camera app write to the private file.
        Uri uri = FileProvider.getUriForFile(activity, StudyBuildConfig.APPLICATION_ID + ".appFileProvider", photoFile);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("orientation", 0);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        getFragment().startActivityForResult(captureIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch below needs RESULT_OK and a non-null intent, so a cancelled picker changes
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_CAMERA) {
            // 处理拍照返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedImages.clear();

                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");

                if (cameraResult != null) {
                    // Option mode 1 carries image URIs, which go to the edit screen and return as
                    // REQUEST_IMAGE_EDIT. Any other mode is treated as a video and uploaded at
                    // once.
                    if (cameraResult.getOptMode() == 1) {
                        List<Uri> uris = cameraResult.getImageUris();
                        if (uris == null || uris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : uris) {
                            // The scheme-specific part of each URI is stored as the item's media
                            // path.
                            String path = uri.getSchemeSpecificPart();
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setMediaPath(path);
                            selectedImages.add(albumItem);
                        }
                        uploadController.editImages(activity, selectedImages, REQUEST_IMAGE_EDIT, uploadParams, uploadConfig);
                    } else {
                        Uri videoUri = cameraResult.getVideoUri();
                        uploadController.uploadCapturedVideo(activity, videoUri, CAMERA_TYPE_VIDEO, 0L, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedImages.clear();
                ArrayList<AlbumItem> images = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (images != null && !images.isEmpty()) {
                    selectedImages.addAll(images);
                }
                // Multi mode edits first and uploads on REQUEST_IMAGE_EDIT; otherwise the
                // selection is uploaded directly.
                if (cameraType == CAMERA_TYPE_MULTI) {
                    uploadController.editImages(activity, selectedImages, REQUEST_IMAGE_EDIT, uploadParams, uploadConfig);
                } else {
                    uploadController.uploadImages(selectedImages, this);
                }
            }
        } else if (requestCode == REQUEST_LIST_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The entry is removed right after it is read, so a later result cannot pick up
                // the same notes. canSelectFile comes from the cx_note click that opened the list.
                ArrayList notes = (ArrayList) EventCache.getInstance().get("listSelected");
                EventCache.getInstance().remove("listSelected");


                uploadController.uploadNotes(activity, notes, this, canSelectFile);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList resources = data.getParcelableArrayListExtra("data");
                if (resources == null || resources.isEmpty()) {
                    ToastUtils.showShort(getActivity(), "选择文件失败!");
                } else {
                    uploadController.uploadFiles(resources, this);
                }

            }
        } else if (requestCode == REQUEST_TOOL_WEB) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both web viewer codes forward the returned "value" string to the page unchanged
                // as CLIENT_WEB_EXTRAINFO.
                sendProtocol("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendProtocol("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri videoUri = data.getData();

                uploadController.uploadVideo(activity, videoUri, this);

            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The capture screen returns the URI as a string extra, which is parsed back into
                // a Uri.
                Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));

                uploadController.uploadVideo(activity, videoUri, this);
            }
        } else if (requestCode == REQUEST_IMAGE_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String paths = data.getStringExtra("images");

                // cameraType is passed along with the edited paths, and the selection is cleared
                // afterwards so the next album opens empty.
                uploadController.uploadEditedImages(paths, cameraType, this);
                selectedImages.clear();
            }
        } else if (requestCode == REQUEST_AUDIO_RECORD) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                if (attachmentSource == 1) {
                    ThirdCloudData cloudData = (ThirdCloudData) data.getExtras().getParcelable("resultData");
                    if (cloudData != null) {
                        uploadController.uploadCloudData(cloudData, this);
                    }
                } else {
                    Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
                    if (attachment != null) {


                        // The Attachment is serialized to a JSON string before it is passed to the
                        // upload controller.
                        Gson gson = GsonProvider.getGson();
                        String obj = !(gson instanceof Gson) ? gson.toJson(attachment)
                                : NBSGsonInstrumentation.toJson(gson, attachment);

                        uploadController.uploadAttachment(obj, this);

                    }
                }

            }
        } else if (requestCode == REQUEST_GROUP_CHAT) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                ArrayList groupList = data.getParcelableArrayListExtra("selectedItems");
                // A null list counts as 0 and is still passed on. More than 10 groups only shows a
                // toast and uploads nothing, whatever maxcount the picker was given.
                int count = groupList == null ? 0 : groupList.size();
                if (count > 10) {
                    ToastUtils.showShort(activity, "选择群聊数最多为10");
                    return;
                }
                uploadController.uploadChatGroups(groupList, this);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                handleLinkerResult(data);
            }
        }
    }

    private void handleLinkerResult(Intent data) {
        // Each extra is concatenated with an empty string below, so a missing extra becomes the
        // literal text null.
        String title = data.getStringExtra("title");
        String summary = data.getStringExtra("text");
        String logo = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title + "");
        resWeb.setResContent(summary + "");
        resWeb.setResLogo(logo + "");
        resWeb.setResUrl(url + "");
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        // One trailing slash is removed before the key is built, so ".../a/" and ".../a" give the
        // same key.
        resource.setKey(url.lastIndexOf("/") == url.length() - 1 ? ResourceKeyUtils.generateKey(url.substring(0, url.length() - 1)) :
                ResourceKeyUtils.generateKey(url));

        Gson gson = GsonProvider.getGson();
        // The resource content is the ResWeb serialized to JSON with its declared class.
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(resWeb, ResWeb.class) :
                NBSGsonInstrumentation.toJson(gson, resWeb, ResWeb.class));

        List<Resource> resources = new ArrayList<>();
        resources.add(resource);


        uploadController.uploadResources(resources, EditorCommonPanelProtocol.this);

    }

    private void openChatGroups(BottomTool bottomTool) {
        // maxcount is added only when the tool carries info. The 10-group check in
        // onActivityResult applies either way.
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_CHAT_GROUP);
        intent.putExtra("choiceModel", true);

        if (bottomTool.getInfo() != null) {
            int maxSelectLimitCount = bottomTool.getInfo().getMaxSelectLimitCount();
            intent.putExtra("maxcount", maxSelectLimitCount);
        }

        startActivityForResult(intent, REQUEST_GROUP_CHAT);
    }


    /**
     * onSelect in openFileSourceDialog matches the chosen entry by its text, so these two labels
     * must remain distinct.
     */
    private List<String> buildSourceOptions() {
        List<String> sources = new ArrayList<>();
        sources.add(activity.getResources().getString(com.fanzhou.R.string.pc_file));
        sources.add(activity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file));

        return sources;
    }

    /**
     * Keeps the page's order. Known names get a localized title and icon that overwrite what the
     * page sent. cx_web tools pass through with their own title, which onToolClick relies on.
     * cx_note is kept only when notes are enabled, and unknown names are dropped.
     */
    private List<BottomTool> convertToolsToPanelItems() {
        List<BottomTool> items = new ArrayList<>();

        for (BottomTool tool : tools) {
            if (StringUtils.equals(tool.getName(), ToolType.cx_camera.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_image.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_cloud.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.fanzhou.R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_file.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_record.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_voice), "item_voice"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_video.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_subscribe.name())) {
               items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_my), "item_chat_my"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.NOTE_ENABLED) {
                    items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
                }
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_group.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_organization_chat.name())) {
                // 组织群聊不在面板中显示
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_copy_link.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_chapter.name())) {
                items.add(updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_select_chapter), "item_chat_knowledge"));
            } else if (StringUtils.equals(tool.getName(), ToolType.cx_web.name())) {
                items.add(tool);
            }
        }

        return items;
    }

    public List<BottomTool> buildDefaultTools() {
        // The default order here is the order shown in the panel. cx_web is titled
        // attach_resource, which makes its click open the resource library.
        List<BottomTool> items = new ArrayList<>();
        items.add(createTool(ToolType.cx_cloud.name(), activity.getString(com.fanzhou.R.string.attach_yun_pan), "item_att_cloud_file"));
        items.add(createTool(ToolType.cx_file.name(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
        items.add(createTool(ToolType.cx_image.name(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
        items.add(createTool(ToolType.cx_camera.name(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
        items.add(createTool(ToolType.cx_video.name(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
        if (AppConfig.NOTE_ENABLED) {
            items.add(createTool(ToolType.cx_note.name(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
        }
        items.add(createTool(ToolType.cx_web.name(), activity.getString(com.elnoren.mobile.R.string.attach_resource), "item_att_reslib"));
        return items;
    }

    private BottomTool createTool(String name, String title, String icon) {
        BottomTool tool = new BottomTool();
        tool.setName(name);
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setLogo(icon);
        toolInfo.setTitle(title);
        tool.setInfo(toolInfo);

        // Image and camera tools copy the current cameraType. onToolClick later copies it back, so
        // the JSON "camera" value still applies when the default tools are used.
        if (StringUtils.equals(name, ToolType.cx_image.name())
                || StringUtils.equals(name, ToolType.cx_camera.name())) {
            toolInfo.setCamera(cameraType);
        }
        return tool;
    }


    /**
     * Mutates the given tool in place, so entries in tools are changed too, and creates info when
     * it is missing. A null tool yields an empty BottomTool with no name, which no click branch
     * matches.
     */
    private BottomTool updateTool(BottomTool tool, String name, String title, String icon) {
        if (tool == null) {
            return new BottomTool();
        }
        tool.setName(name);
        ToolInfo toolInfo = tool.getInfo();
        if (toolInfo == null) {
            toolInfo = new ToolInfo();
        }
        toolInfo.setLogo(icon);
        toolInfo.setTitle(title);
        tool.setInfo(toolInfo);
        return tool;
    }


    private void openFileSourceDialog(BottomTool tool) {
        // The dialog is anchored at anchorView. Its callback matches the chosen label: the local
        // file label opens the file manager, the pc file label opens the upload web page, and
        // cancel does nothing.
        FileSourceDialog dialog = new FileSourceDialog();
        dialog.create(activity, buildSourceOptions());
        dialog.showAt(anchorView);
        dialog.setListener(new FileSourceDialog.OnSourceSelectListener() {
            @Override
            public void onSelect(String source) {
                if (StringUtils.equals(source, activity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils.equals(source, activity.getResources().getString(com.fanzhou.R.string.pc_file))) {
                    openSupportWebPage(tool);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Joins the tool's supported types with commas, for example ["doc","pdf"] → "doc,pdf", and an
     * absent list gives an empty string. That string goes into the upload page URL, and the page's
     * result returns as REQUEST_TOOL_WEB.
     */
    private void openSupportWebPage(BottomTool tool) {
        WebViewerParams params = new WebViewerParams();
        StringBuilder supports = new StringBuilder();
        if (tool.getInfo() != null) {
            tool.getInfo().getMaxSelectLimitCount();
            if (CollectionUtils.isNotEmpty(tool.getInfo().getSupports())) {

                for (int i = 0; i < tool.getInfo().getSupports().size(); i++) {
                    String support = tool.getInfo().getSupports().get(i);
                    if (i == tool.getInfo().getSupports().size() - 1) {
                        supports.append(support);
                        break;
                    }
                    supports.append(support).append(",");
                }
            }
        }

        params.setUrl(ContactsApi.getFileUploadUrl((String) null, 10, supports.toString()));
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        viewerFragment.startActivityForResult(intent, REQUEST_TOOL_WEB);
    }

    /**
     * Style buttons toggle the native editor from its current status, and alignment, font size and
     * color set fixed values. Checkbox, indent, redo, undo and unordered list only message the
     * page. The page always receives a one-key object such as {"setBold":1}, whatever the toggle
     * direction. An unmatched id still sends {} and refreshes the panel.
     */
    private void applyEditorAction(int id) {
        RichTextEditor editor = RichTextEditor.getInstance(activity);
        // The status is read before any change, so each toggle inverts the state shown on screen.
        // The panel is refreshed afterwards from a fresh read.
        EditingItemStatus status = editor.getEditingStatus();

        try {
            JSONObject resultObj = new JSONObject();
            if (id == com.elnoren.mobile.R.string.note_richtext_bold) {
                editor.setBold(!status.isBold());
                resultObj.put("setBold", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_underline) {
                editor.setUnderline(!status.isUnderline());
                resultObj.put("setUnderline", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_italic) {
                editor.setItalic(!status.isItalic());
                resultObj.put("setItalic", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_line_middleline) {
                editor.setStrikeThrough(!status.isStrikeThrough());
                resultObj.put("setStrikeThrough", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_highlight) {
                editor.setHighlight(!status.isHighlight());
                resultObj.put("setBackgroundColor", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_checkbox) {
                resultObj.put("todo", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_toleft) {
                // Alignment values 0, 1 and 2 go to the native editor and match the left, center
                // and right commands sent to the page.
                editor.setAlignment(0);
                resultObj.put("setJustifyLeft", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_middle) {
                editor.setAlignment(1);
                resultObj.put("setJustifyCenter", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_toright) {
                editor.setAlignment(2);
                resultObj.put("setJustifyRight", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_line_toright) {
                resultObj.put("setIndent", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_line_toleft) {
                resultObj.put("setOutdent", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_font_a1) {
                // Font sizes 0 to 3 are sent to the page with the same number given to the native
                // editor.
                editor.setFontSize(0);
                resultObj.put("setFontSize", 0);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_font_a2) {
                editor.setFontSize(1);
                resultObj.put("setFontSize", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_font_a3) {
                editor.setFontSize(2);
                resultObj.put("setFontSize", 2);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_font_a4) {
                editor.setFontSize(3);
                resultObj.put("setFontSize", 3);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_red) {
                // Text colors 1 to 5 and black as 0 are likewise mirrored one to one between the
                // native editor and the page command.
                editor.setTextColor(1);
                resultObj.put("setTextColor", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_yellow) {
                editor.setTextColor(2);
                resultObj.put("setTextColor", 2);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_green) {
                editor.setTextColor(3);
                resultObj.put("setTextColor", 3);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_purple) {
                editor.setTextColor(4);
                resultObj.put("setTextColor", 4);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_gray) {
                editor.setTextColor(5);
                resultObj.put("setTextColor", 5);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_black) {
                editor.setTextColor(0);
                resultObj.put("setTextColor", 0);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_redo) {
                resultObj.put("redo", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_undo) {
                resultObj.put("undo", 1);
            } else if (id == com.elnoren.mobile.R.string.note_richtext_no_order) {
                resultObj.put("setUnorderedList", 1);
            }

            sendToWeb(NBSJSONObjectInstrumentation.toString(resultObj));
            if (bottomPanel != null) {
                bottomPanel.setListStatus(editor.getEditingStatus());
                bottomPanel.refreshStatus();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
