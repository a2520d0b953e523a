/*
 * Runs the screen that writes a new group topic, edits an existing one, or forwards content into
 * groups, and keeps a local draft of the work. onCreate reads the launch bundle into shared fields
 * such as group, topic, folder, tags, chapter and mode. It closes the screen when no group id or
 * bbsid can be found. The editor fragment is built only after the storage-permission callback
 * grants access. The toolbar and back key drive the editor through notifyEditorAction, and the
 * editor's listener callbacks route into sendTopic, the draft popup or the periodic auto-save. A
 * send first collects the selected label uuids, then converts the rich text and submits through
 * TopicDetailViewModel.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.DestinationInfo4Group;
import com.elnoren.mobile.forward.FormParams4Group;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceCircle;
import com.elnoren.mobile.forward.SourceInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.note.bean.ListTagInfo;
import com.elnoren.mobile.note.bean.TagsHeadInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import e.o.g.GsonProvider;
import app.common.util.DisplayUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.core.library.network.ApiResult;
import e.g.r.k.KeyboardUtils;
import app.main.base.log.Logger;
import app.core.framework.navigation.ActivityJumper;
import core.common.library.activity.BaseActivity;
import app.main.base.ui.feature.ActivityFeatureHelper;
import app.main.editor.ResultCallback;
import app.main.editor.rich.EditorTools;
import app.main.editor.rich.RichTextConverter;
import app.main.editor.ui.RichEditorFragment;
import app.ContactsApi;
import app.main.module.appcenter.upload.AttachmentUploadManager;
import app.main.module.attachment.AttachmentUtils;
import app.cache.EventCache;
import app.main.module.constant.TopicCreateFrom;
import app.main.module.forward.ForwardSender;
import app.main.module.group.dao.TopicHistoryDao;
import app.main.module.group.event.LabelListEvent;
import app.main.module.group.event.TopicDetailRefreshEvent;
import app.main.module.group.event.TopicRefreshEvent;
import app.main.module.group.repo.GroupRepository;
import app.main.module.group.ui.ForwardResultHelper;
import group.reply.ui.TopicTagListFragment;
import app.core.mobile.group.course.TagHelper;
import app.main.module.note.popup.DraftActionPopup;
import app.core.mobile.redpacket.RedPacketSender;
import app.core.net.config.ApiConfig;
import app.main.widget.popup.PopupManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CreateTopicActivityNew extends BaseActivity {
    /**
     * Key of the Bundle extra that holds every other launch argument; when it is missing,
     * readIntentArgs returns true and onCreate finishes at once.
     */
    public static final String KEY_ARGS = "args";
    // 话题
    public static final int MODE_GROUP = 1;
    public static final String KEY_GROUP_INFO = "groupInfo";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_GROUP_BBS_ID = "groupBBSId";
    /**
     * Request codes for startActivityForResult. onActivityResult treats the group web, punch and
     * question results the same way: any returned attachmentList is appended to the editor.
     */
    public static final int REQUEST_GROUP_WEB = 0xFF28;
    public static final int REQUEST_PUNCH_PAGE = 0xFF29;

    // 转发
    public static final int MODE_FORWARD = 3;

    // 编辑话题
    public static final int MODE_EDIT_TOPIC = 2;
    public static final int MODE_OTHER = 4;

    public static final int REQUEST_ATTACHMENT = 0xEF25;
    public static final int REQUEST_OTHER = 0xFF12;
    public static final int REQUEST_WEB_QUESTION = 0xEF21;
    /**
     * Result carries one newly built label under "addLableRes", which becomes createLabel.
     */
    public static final int REQUEST_ADD_LABEL = 0x7103;
    /**
     * Result carries the picked label list under "listLabelArray", which becomes selectedTags.
     */
    public static final int REQUEST_SELECT_TAGS = 0xFE1;

    public static final String KEY_UUID = "uuid";
    /**
     * Used as an EventCache key rather than a bundle key: the topic is passed through EventCache
     * and removed after the first read.
     */
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_COURSE_GROUP_CLASS_INFO = "courseGroupClassInfo";
    public static final String KEY_FROM = "from";
    public static final String KEY_FORWARD_TEXT = "forwardText";
    public static final String KEY_CHAPTER_DISCUSS = "chapterDiscuss";
    /**
     * Read as a string and parsed with Long.valueOf in edit mode, so it must hold a numeric id;
     * null or non-numeric text throws NumberFormatException.
     */
    public static final String KEY_TOPIC_ID = "topicId";

    public ForwardResultHelper forwardHelper;
    public Group group;
    /**
     * Holds the KEY_FROM value and is compared both with the MODE_* constants here and with
     * TopicCreateFrom.FROM_DRAFT.
     */
    public int fromMode;

    public CourseGroupClassItem courseClass;
    /**
     * Null for a brand-new topic. It is set from EventCache, created empty in edit mode, or
     * created in bindTopicFromEditor after a successful send.
     */
    public Topic topic = null;
    public String topicUuid = null;
    /**
     * Local draft row matched by uid, group id, bbsid and topic uuid; when it is non-null, a draft
     * already exists for this topic and its values override those from the bundle.
     */
    public TopicHistory topicHistory;
    /**
     * Main-looper handler; the auto-save timer thread and the label callbacks post UI work through
     * it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public ChapterDiscuss chapterDiscuss;
    public String chapterId;
    public String describes;

    public CToolbar toolbar;
    public View loadingView;
    public TextView loadingText;
    public AppCompatTextView titleView;
    public ActionView rightAction;

    public TopicTagsInfo createLabel;

    public String folderId;//目录id
    /**
     * Course-class tag string from TagHelper, or the value restored from a draft; it is sent as
     * "tags" and stored with the draft.
     */
    public String tags;
    public TopicFolder folder;
    /**
     * Defaults to empty so that sendWithLabel falls back to folderId; when it is non-empty it is
     * sent instead of folderId.
     */
    public String folderUuid = "";
    public String focusPosition;
    public String forwardText;
    public Bundle argsBundle;
    public String headTitle; // 头部名称
    /**
     * Fires one second after creation and then every three seconds. It is cancelled in onDestroy,
     * in removeDraft and before an explicit draft save.
     */
    public Timer autoSaveTimer;
    /**
     * Attachment the editor holds before its upload finishes. It is stored in the draft, and it
     * alone is enough to make buildTopicHistory save a draft with no title or content. It is
     * cleared when the upload finishes or the attachment is removed.
     */
    public Attachment tempAttachment;
    /**
     * Temporary attachment restored from the draft; initEditor enables the send button and hands
     * it to the editor as "tempAttachment".
     */
    public Attachment historyAttachment;
    /**
     * Filled once by initToolIds; an array that is already non-empty is kept as it is.
     */
    public int[] toolIds = null;
    public ForwardParams forwardParams;
    // 选择的转发圈子
    public ArrayList<Group> selectedGroups = new ArrayList<>();

    public ArrayList<ForwardPictureInfo> pictureList = null;
    /**
     * Chooses createTopic or updateTopic and which uuid is sent. It also sets the screen title and
     * the draft's isEdit flag, which is 0 for a new topic.
     */
    public boolean isNewTopic = false;
    /**
     * Last label list returned by the tag picker; when saving draft labels it is preferred over
     * the group's circle labels.
     */
    public List<TopicTagsInfo> selectedTags;
    public NBSTraceUnit _nbs_trace;

    public String uid;
    public String bufferText;
    public DraftActionPopup draftPopup;

    /**
     * Draft store keyed by uid, group id, bbsid and draft uuid.
     */
    public TopicHistoryDao topicManager;
    public TopicDetailViewModel topicViewModel;
    public GroupModel groupModel;
    public ForwardSender sendHelper;
    public Map<String, String> requestParams = new HashMap<>();

    public RichEditorFragment editorFragment;
    /**
     * The left action behaves like back and goes through the draft/discard flow; the right action
     * asks the editor for its data in mode 1, which is send.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == getToolbar(CreateTopicActivityNew.this).getLeftAction()) {
                onBackPressed();
            } else if (v == getRightAction(CreateTopicActivityNew.this)) {
                notifyEditorAction(1);
            }
        }
    };

    /**
     * Builds the editor's argument bundle and attaches the RichEditorFragment. It runs only from
     * the storage-permission callback, so editorFragment stays null until access is granted, and
     * notifyEditorAction ignores actions until then. It ends by setting the editor listener and
     * starting auto-save.
     */
    private void initEditor() {
        initToolIds();

        Bundle bundle = new Bundle();
        // 编辑器工具栏
        bundle.putIntArray("list_tools", toolIds);

        EditorData editorData = null;
        // When a draft exists, setTitleContent first replaces the topic's EditorData with the
        // draft title and rich content, so the draft wins over the server copy.
        if (topic != null) {
            // 编辑草稿处理
            if (topicHistory != null) {
                setTitleContent("" + topicHistory.getTitle(), "" + topicHistory.getRtfContent());
                editorData = topic.getEditorData();
            } else {
                editorData = topic.getEditorData();
            }
        }
        // The fallback id is the topic uuid when there is one, otherwise a random UUID. This id
        // becomes the draft uuid and, for a new topic, the uuid sent to the server.
        if (editorData == null) {
            editorData = new EditorData();
            if (topic != null && !TextUtils.isEmpty(topic.getUuid())) {
                editorData.setId(topic.getUuid());
            } else {
                editorData.setId(UUID.randomUUID().toString());
            }
        }
        // A restored temporary attachment counts as content, so send is enabled from the start.
        if (historyAttachment != null) {
            setRightActionEnabled(true);
            bundle.putParcelable("tempAttachment", historyAttachment);
        }
        bundle.putString("focusPosition", focusPosition);
        bundle.putParcelable("editorData", editorData);

        // 设置转发文本和附件
        if (fromMode == MODE_FORWARD) {
            ArrayList list = new ArrayList<>();
            list.addAll(AttachmentUtils.convert(forwardParams.getAttachmentList()));
            bundle.putParcelableArrayList("listAttachment", list);
            if (pictureList != null) {
                bundle.putParcelableArrayList("pictureList", pictureList);
            }
            if (!TextUtils.isEmpty(forwardText)) {
                bundle.putString("content", forwardText);
            }
            bundle.putParcelable("editorData", editorData);
        } else if (courseClass == null && group != null) {
            bundle.putString("labelTag", buildLabelJson(group.getCircleLabel()));
        }

        // commitAllowingStateLoss lets the add go through even when the permission callback
        // arrives after the activity state has been saved.
        editorFragment = new RichEditorFragment(bundle);
        bindEditorListener(editorFragment);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, editorFragment)
                .commitAllowingStateLoss();

        initListener();
        startAutoSave();
    }

    /**
     * Routes the editor's events back into the activity. The data modes 0, 1 and 2 arrive in
     * onEditorData, and the back-key path arrives first in onEmptyChecked.
     */
    private void initListener() {
        editorFragment.setEditorListener(new RichEditorFragment.EditorListener() {
            @Override
            public void onEditorShown() {
            }

            @Override
            public void onLabelButtonClick(String s) {
                // A repeated tap that CommonUtils.isFastClick(1000) reports as fast is ignored.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                // "BUTTON_EDIT" opens the tag picker for the current group, and its answer returns
                // under REQUEST_SELECT_TAGS; "BUTTON_OPEN" opens the new-tag screen with no preset
                // tag.
                switch (s) {
                    case "BUTTON_EDIT":
                        if (group == null) {
                            return;
                        }
                        Bundle args = new Bundle();
                        // 将group传递进去
                        args.putParcelable(KEY_GROUP_INFO, group);
                        ActivityJumper.startForResult(CreateTopicActivityNew.this, TopicTagListFragment.class, args, REQUEST_SELECT_TAGS);
                        break;
                    case "BUTTON_OPEN":
                        openTagEditor(null);
                        break;
                }
            }

            @Override
            public void onAttachmentUploaded(UploadAttachment attachment) {
                // After a 500 ms delay on the main thread, tempAttachment is cleared so that later
                // drafts no longer carry it, and the upload manager is told the upload is
                // finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //应用附件上传完成后，清除缓存的附件
                        setTempAttachment(CreateTopicActivityNew.this, null);
                        AttachmentUploadManager.getInstance(CreateTopicActivityNew.this).onUploadFinished(attachment);
                    }
                }, 500);
            }

            @Override
            public void onEditStart() {
            }

            @Override
            public void onEditStop() {
            }

            @Override
            public boolean isEditable() {
                return true;
            }

            @Override
            public void onKeyboardChanged(boolean hasContent) {
            }

            @Override
            public void onEditorClosed() {
            }

            @Override
            public void onTempAttachmentRemoved() {
                setTempAttachment(CreateTopicActivityNew.this, null);
            }

            @Override
            public void onContentChanged(final boolean hasContent) {
                // Posted to the main handler before the button is touched, so the send state
                // follows the editor's latest content report.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRightActionEnabled(hasContent);
                    }
                });
            }

            @Override
            public void onError(int code, String err) {
            }

            @Override
            public void onTempAttachment(Attachment attachment) {
                if (null != attachment) {
                    setTempAttachment(CreateTopicActivityNew.this, attachment);
                }
            }

            @Override
            public void onEditorData(EditorData data, boolean hasContent, int mode) {
                // The modes match notifyEditorAction: 0 from back or the left action, 1 from the
                // send action, and 2 from the auto-save timer.
                switch (mode) {
                    // 请求保存草稿
                    case 0:
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        showDraftPopup(data);
                        break;
                    // 请求发送
                    case 1:
                        if (CommonUtils.isFastClick(500)) {
                            return;
                        }
                        // Three checks run in order before a send, and each stops it with its own
                        // tip: the editor's hasContent flag, any voice or video attachment still
                        // missing objectId2, and a missing title when a head title was supplied.
                        if (hasContent) {
                            ToastUtils.showTip(CreateTopicActivityNew.this, getString(R.string.topiclist_send_wirte));
                            return;
                        } else if (hasPendingMedia(data)) {
                            ToastUtils.showTip(CreateTopicActivityNew.this, getString(R.string.topiclist_send_topic_files));
                            return;
                        } else if (!TextUtils.isEmpty(headTitle) && TextUtils.isEmpty(data.getTitle())) {
                            ToastUtils.showTip(CreateTopicActivityNew.this, getString(R.string.topic_create_not_title));
                            return;
                        }
                        sendTopic(data);
                        break;
                    // 自动保存草稿
                    case 2:
                        // Auto-save passes isNormalSave true, so the draft is written and the
                        // screen stays open.
                        saveDraft(data, true);
                        break;
                }
            }

            @Override
            public void onEmptyChecked(boolean hasContent, int mode) {
                // A screen opened from a draft is closed here. Otherwise, content with no existing
                // draft closes the screen; an existing draft outside send mode opens the discard
                // dialog; and every other case asks the editor for its data in the same mode,
                // which then arrives in onEditorData.
                if (fromMode == TopicCreateFrom.FROM_DRAFT) {
                    finish();
                }
                if (hasContent && topicHistory == null) {
                    finish();
                } else if (topicHistory != null && mode != 1) {
                    // 已有草稿
                    showDiscardDialog(topicHistory.getUuid());
                } else {
                    editorFragment.requestEditorData(mode, true);
                }
            }

            @Override
            public void onEditorInit() {
                // In forward mode, the group's labels load only once the editor is ready, because
                // saveLabels writes into editorFragment.
                if (fromMode == MODE_FORWARD) {
                    loadTopicTags();
                }
            }
        });
    }

    /**
     * View.VISIBLE shows the loading view, disables send and hides the keyboard; any other value
     * re-enables send and hides the loading view. Callers pass View.GONE to end a submit.
     */
    private void setSubmitState(int state) {
        if (state == View.VISIBLE) {
            loadingText.setText(R.string.add_topic_tip);
            setRightActionEnabled(false);
            hideKeyboard();
            showLoading();
        } else {
            setRightActionEnabled(true);
            hideLoading();
        }
    }

    /**
     * The editor is built only when the callback reports granted; a denial shows a toast and
     * closes the screen.
     */
    private void checkStoragePermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                    if (granted) {
                        initEditor();
                    } else {
                        ToastUtils.showResource(CreateTopicActivityNew.this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /**
     * 读取Intent参数
     */
    private boolean readIntentArgs() {
        Intent intent = getIntent();
        argsBundle = intent.getBundleExtra(KEY_ARGS);
        if (argsBundle == null) {
            return true;
        }
        group = argsBundle.getParcelable(KEY_GROUP_INFO);
        createLabel = argsBundle.getParcelable("createTopicLable");
        headTitle = argsBundle.getString("createTopicHeadTitle");
        forwardText = intent.getStringExtra(KEY_FORWARD_TEXT);
        // The cached topic is removed after it is read, so it is used only once.
        Object cacheTopic = EventCache.getInstance().get(KEY_TOPIC);
        if (cacheTopic != null) {
            topic = (Topic) cacheTopic;
            EventCache.getInstance().remove(KEY_TOPIC);
        }
        focusPosition = argsBundle.getString("focusPosition");
        folder = argsBundle.getParcelable(KEY_FOLDER);
        if (folder != null) {
            folderId = "" + folder.getId();
            if (!TextUtils.isEmpty(folder.getFolder_uuid())) {
                folderUuid = folder.getFolder_uuid();
            }
        }

        courseClass = argsBundle.getParcelable(KEY_COURSE_GROUP_CLASS_INFO);
        // The course-class tag string comes from TagHelper.buildTag(courseClass, 0).
        if (courseClass != null) {
            tags = buildCourseClassId();
        }
        // First guess only; a draft's isEdit flag overwrites it, and edit mode forces it to false.
        isNewTopic = topic == null;
        fromMode = argsBundle.getInt(KEY_FROM);
        chapterDiscuss = argsBundle.getParcelable(KEY_CHAPTER_DISCUSS);
        if (chapterDiscuss != null) {
            chapterId = chapterDiscuss.getChapterId();
            describes = chapterDiscuss.getJsonExtra();
        }

        // The draft lookup uses the current account uid; with no group or no topic, no draft is
        // found and topicHistory stays null.
        if (this.group != null && topic != null) {
            topicHistory = topicManager.query(AccountManager.getInstance().getCurrentAccount().getUid()
                    , this.group.getId(), group.getBbsid(), topic.getUuid());
        }

        // Both branches restore the same fields; a draft whose isEdit is 0 marks it as a draft of
        // a new topic.
        if (fromMode == TopicCreateFrom.FROM_DRAFT) {
            if (topicHistory != null) {
                folderId = topicHistory.getmFordId();
                folderUuid = topicHistory.getFolder_uuid();
                tags = topicHistory.getTags();
                chapterId = topicHistory.getChapterId();
                describes = topicHistory.getDescribes();
                isNewTopic = topicHistory.getIsEdit() == 0;

                // 恢复临时附件
                historyAttachment = restoreTempAttachment(topicHistory);
            }
        } else {
            if (topicHistory != null) {
                folderId = topicHistory.getmFordId();
                folderUuid = topicHistory.getFolder_uuid();
                tags = topicHistory.getTags();
                chapterId = topicHistory.getChapterId();
                describes = topicHistory.getDescribes();
                isNewTopic = topicHistory.getIsEdit() == 0;

                // 恢复临时附件
                historyAttachment = restoreTempAttachment(topicHistory);
            }
        }
        // Group mode without a Group parcel builds a minimal Group from the id and bbsid strings
        // and writes it back into argsBundle, so getArgs returns it too.
        if (fromMode == MODE_GROUP) {
            if (group == null) {
                String groupId = argsBundle.getString(KEY_GROUP_ID);
                String groupBBSId = argsBundle.getString(KEY_GROUP_BBS_ID);
                group = new Group();
                group.setId(groupId);
                group.setBbsid(groupBBSId);
                argsBundle.putParcelable(KEY_GROUP_INFO, group);
            }
        } else if (fromMode == MODE_EDIT_TOPIC) {
            isNewTopic = false;
            if (topic == null) {
                topic = new Topic();
            }
            String topicId = argsBundle.getString(KEY_TOPIC_ID);
            topicUuid = argsBundle.getString(KEY_UUID);
            topic.setUuid("" + topicUuid);
            topic.setId(Long.valueOf(topicId));
            loadTopicBody();
        } else if (fromMode == MODE_FORWARD) {
            sendHelper = new ForwardSender(this);
            forwardHelper = new ForwardResultHelper();
            initForwardSender();
            forwardParams = argsBundle.getParcelable("forwardParams");
            selectedGroups = argsBundle.getParcelableArrayList("selectedGroups");
            pictureList = argsBundle.getParcelableArrayList("pictureList");
            if (this.selectedGroups != null && this.selectedGroups.size() == 1) {
                group = this.selectedGroups.get(0);
            }
        } else {
            if (group == null) {
                String groupId = argsBundle.getString(KEY_GROUP_ID);
                String groupBBSId = argsBundle.getString(KEY_GROUP_BBS_ID);
                group = new Group();
                group.setId(groupId);
                group.setBbsid(groupBBSId);
                argsBundle.putParcelable(KEY_GROUP_INFO, group);
            }
        }
        // Example: a group whose id and bbsid are both empty gives true, and onCreate finishes.
        return group == null || (TextUtils.isEmpty(group.getId()) && TextUtils.isEmpty(group.getBbsid()));
    }

    private String buildCourseClassId() {
        return TagHelper.buildTag(courseClass, 0);
    }

    /**
     * On success, groups are reloaded and the forward is reported to ForwardResultHelper, using
     * the department variant when the first selected group is a department group. The server
     * message, or a default string, is returned as the "success" extra with RESULT_OK. A failure
     * only shows a toast.
     */
    private void initForwardSender() {
        sendHelper.setCallback(new ForwardSender.Callback() {
            @Override
            public void onSuccess(Result result) {
                setSubmitState(View.GONE);
                GroupManager.getInstance(CreateTopicActivityNew.this).reloadGroups();
                if (!selectedGroups.isEmpty() && isDeptGroup(selectedGroups.get(0))) {
                    ForwardResultHelper helper = new ForwardResultHelper();
                    helper.onForwardedToDept(CreateTopicActivityNew.this, selectedGroups);
                } else {
                    ForwardResultHelper helper = new ForwardResultHelper();
                    helper.onForwarded(CreateTopicActivityNew.this, selectedGroups);
                }
                try {
                    JSONObject object = new JSONObject(result.getRawData()).optJSONObject("data");
                    if (object != null) {
                        object.optLong("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = result.getMessage();
                String msg = StringUtils.isEmpty(message) ? getString(R.string.forward_successful) : message;
                Intent intent = new Intent();
                intent.putExtra("success", msg);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Result result) {
                String message = result.getMessage();
                String msg = StringUtils.isEmpty(message) ? "发表失败" : message;
                ToastUtils.showFailure(CreateTopicActivityNew.this, msg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Picks the editor tools once. Only non-department groups where the user can add members or
     * has modifyName 1 get the two manager tools after the thirteen standard ones; every other
     * case gets just the thirteen. The group must be non-null here, which the check in
     * readIntentArgs ensures before startTopicFlow runs.
     */
    private void initToolIds() {
        boolean deptGroup = isDeptGroup(group);
        if (toolIds == null || toolIds.length <= 0) {
            if (deptGroup) {
                if (canAddMember() || (group.getGroupAuth() != null && group.getGroupAuth().getModifyName() == 1)) {
                    toolIds = new int[]{EditorTools.FIRST_TOOL, EditorTools.SECOND_TOOL, EditorTools.THIRD_TOOL,
                            EditorTools.FOURTH_TOOL, EditorTools.FIFTH_TOOL, EditorTools.SIXTH_TOOL,
                            EditorTools.SEVENTH_TOOL, EditorTools.EIGHTH_TOOL, EditorTools.NINTH_TOOL,
                            EditorTools.TENTH_TOOL, EditorTools.ELEVENTH_TOOL, EditorTools.TWELFTH_TOOL,
                            EditorTools.THIRTEENTH_TOOL};
                } else {
                    toolIds = new int[]{EditorTools.FIRST_TOOL, EditorTools.SECOND_TOOL, EditorTools.THIRD_TOOL,
                            EditorTools.FOURTH_TOOL, EditorTools.FIFTH_TOOL, EditorTools.SIXTH_TOOL,
                            EditorTools.SEVENTH_TOOL, EditorTools.EIGHTH_TOOL, EditorTools.NINTH_TOOL,
                            EditorTools.TENTH_TOOL, EditorTools.ELEVENTH_TOOL, EditorTools.TWELFTH_TOOL,
                            EditorTools.THIRTEENTH_TOOL};
                }
            } else {
                if ((deptGroup || !canAddMember()) && (group.getGroupAuth() == null || group.getGroupAuth().getModifyName() != 1)) {
                    toolIds = new int[]{EditorTools.FIRST_TOOL, EditorTools.SECOND_TOOL, EditorTools.THIRD_TOOL,
                            EditorTools.FOURTH_TOOL, EditorTools.FIFTH_TOOL, EditorTools.SIXTH_TOOL,
                            EditorTools.SEVENTH_TOOL, EditorTools.EIGHTH_TOOL, EditorTools.NINTH_TOOL,
                            EditorTools.TENTH_TOOL, EditorTools.ELEVENTH_TOOL, EditorTools.TWELFTH_TOOL,
                            EditorTools.THIRTEENTH_TOOL};
                } else {
                    toolIds = new int[]{EditorTools.FIRST_TOOL, EditorTools.SECOND_TOOL, EditorTools.THIRD_TOOL,
                            EditorTools.FOURTH_TOOL, EditorTools.FIFTH_TOOL, EditorTools.SIXTH_TOOL,
                            EditorTools.SEVENTH_TOOL, EditorTools.EIGHTH_TOOL, EditorTools.NINTH_TOOL,
                            EditorTools.TENTH_TOOL, EditorTools.ELEVENTH_TOOL, EditorTools.TWELFTH_TOOL,
                            EditorTools.THIRTEENTH_TOOL, EditorTools.FIRST_MANAGER_TOOL,
                            EditorTools.SECOND_MANAGER_TOOL};
                }
            }
        }
    }

    /**
     * True only when the group's auth has addMem 1; a null group or null auth gives false.
     */
    public boolean canAddMember() {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Compares the group's deptId with 10000; a null group gives false.
     */
    public boolean isDeptGroup(Group group) {
        return group != null && group.getDeptId() == 10000;
    }

    /**
     * Each tool handler opens a web page, and its attachments come back through onActivityResult.
     */
    private void bindEditorListener(RichEditorFragment editorFragment) {
        editorFragment.setToolActionListener(new RichEditorFragment.ToolActionListener() {
            @Override
            public boolean onGroupToolClick() {
                startGroupWeb();
                return true;
            }

            @Override
            public boolean onPunchToolClick() {
                openPunchPage();
                return true;
            }

            @Override
            public boolean onQuestionToolClick() {
                openQuestionPage();
                return true;
            }
        });
    }

    /**
     * 设置标题，并做相关样式处理
     */
    private void setTitleText() {
        if (!TextUtils.isEmpty(headTitle)) {
            titleView.setText(headTitle);
            setRightActionEnabled(false);
        } else {
            if (isNewTopic) {
                titleView.setText(getString(R.string.topiclist_createTopic));
                setRightActionEnabled(false);
            } else {
                titleView.setText(getString(R.string.topiclist_editTopic));
                setRightActionEnabled(true);
            }
        }
    }

    /**
     * Must run before readIntentArgs and setTitleText, because those touch rightAction and
     * loadingView.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.loading_view);
        loadingText = findViewById(R.id.tvLoading);

        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction2();
        rightAction.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
    }

    /**
     * The tag to edit travels under KEY_FOLDER, and null means a new tag; the result returns under
     * REQUEST_ADD_LABEL. Nothing happens without a group.
     */
    public void openTagEditor(TopicTagsInfo tag) {
        if (this.group == null) {
            return;
        }
        Intent intent = new Intent(CreateTopicActivityNew.this
                , BuildNewTagActivity.class);
        intent.putExtra(KEY_FOLDER, tag);
        intent.putExtra("bbsid", this.group.getBbsid());
        CreateTopicActivityNew.this.startActivityForResult(intent, REQUEST_ADD_LABEL);
    }

    private void initDefaults() {
    }

    /**
     * The URL is built from the current account's puid and the group id, so group must be
     * non-null. The post body comes from buildPostFields.
     */
    private void openQuestionPage() {
        WebViewerParams params = new WebViewerParams();
        String pt = AccountManager.getInstance().getCurrentAccount().getPuid();
        params.setUrl(String.format(ApiConfig.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", pt, group.getId()));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_QUESTION);
    }

    private void openPunchPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format("https://app.example/punch/add"));
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PUNCH_PAGE);
    }

    private void startGroupWeb() {
        WebViewerParams params = new WebViewerParams();
        // The URL is empty when there is no group or no bbsid.
        String url = group == null || StringUtils.isEmpty(group.getBbsid()) ? "" : ContactsApi.getBbsUrl(this, 6, group.getBbsid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_GROUP_WEB);
    }


    /**
     * 定时自动保存草稿
     */
    public void startAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyEditorAction(2);
                    }
                });
            }
        }, 1000, 3000);
    }

    /**
     * Returns one field, "data", holding the JSON object {"general":0} as text. A LinkedHashMap
     * keeps the fields in insertion order.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            params.put("data", NBSJSONObjectInstrumentation.toString(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Returns forwardParams' own attachment list, which can be null.
     */
    public List<Attachment> getForwardAttachments() {
        List<Attachment> attachments = forwardParams.getAttachmentList();
        List<Attachment> primary = new ArrayList<>();
        if (attachments != null) primary.addAll(attachments);
        return attachments;
    }

    /**
     * Send (mode 1) goes through requestEditorData, with the second flag true only when the screen
     * was opened from a draft; every other mode goes through checkEditorData. Before the editor
     * exists, nothing happens.
     */
    private void notifyEditorAction(int mode) {
        if (editorFragment != null) {
            if (mode == 1) {
                editorFragment.requestEditorData(mode, fromMode == TopicCreateFrom.FROM_DRAFT);
            } else {
                editorFragment.checkEditorData(mode);
            }
        }
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The draft's temporary attachment is parsed only when its stored string is not blank. For a
     * type 26 attachment, read through getAtt_voice, the file length and duration are refreshed
     * from the local file when it exists and is non-empty.
     */
    private Attachment restoreTempAttachment(TopicHistory topicHistory) {
        Attachment tempAttachment = null;
        if (!StringUtils.isBlank(topicHistory.getTempAttachment_str())) {
            tempAttachment = topicHistory.getTempAttachment();
            if (tempAttachment.getAttachmentType() == 26) {
                String path = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils.isBlank(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(file.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getAudioDurationSeconds(file));
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * MediaPlayer reports milliseconds, and integer division truncates them, so 2500 ms gives 2.
     * An IOException gives 0, and the player is always released in finally.
     */
    private long getAudioDurationSeconds(File file) {
        MediaPlayer mp = new MediaPlayer();
        long duration = 0;
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            duration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }

    /**
     * 语音(26)或视频(29)附件的objectId2为空时返回true
     */
    private boolean hasPendingMedia(EditorData data) {
        ArrayList<Attachment> attachmentList = data.getAttachmentList();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            // A null or empty list gives false; a type 26 entry whose att_voice is null is not
            // counted as pending.
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null
                            && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                        return true;
                    }
                } else if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null
                        && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WEB_QUESTION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    editorFragment.addAttachments(attachments);
                }
            }
        } else if (requestCode == REQUEST_GROUP_WEB) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    editorFragment.addAttachments(attachments);
                }
            }
        } else if (requestCode == REQUEST_PUNCH_PAGE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    editorFragment.addAttachments(attachments);
                }
            }
        } else if (requestCode == REQUEST_ADD_LABEL) {
            if (resultCode == RESULT_OK && null != data) {
                // createLabel is replaced by the returned value even when it is null; it then
                // drives the selected flag in buildLabelJson and the label uuid in refresh events.
                createLabel = data.getParcelableExtra("addLableRes");
                List<TopicTagsInfo> temp = new ArrayList<>();

                if (createLabel != null) {
                    temp.add(createLabel);
                    saveLabels(temp);
                }
            }
        } else if (requestCode == REQUEST_SELECT_TAGS) {
            if (resultCode == RESULT_OK && null != data) {
                // Kept in selectedTags so that a later draft save marks these labels rather than
                // the group's.
                selectedTags = data.getParcelableArrayListExtra("listLabelArray");//这个地方是标签Tag[]集合
                saveLabels(selectedTags);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hide(getCurrentFocus());
        notifyEditorAction(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通过转发入口创建话题
     */
    private void sendForwardTopic(final EditorData editorData) {
        setSubmitState(View.VISIBLE);
        final FormParams4Group params = new FormParams4Group();
        params.setTitle("" + editorData.getTitle());
        params.setContent("" + editorData.getText());

        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        if (sourceInfo == null) {
            ToastUtils.showFailure(this, "发表失败");
            return;
        }
        params.setSourceInfo(sourceInfo);
        DestinationInfo4Group destinationInfo = new DestinationInfo4Group();
        destinationInfo.setSource_type(forwardParams.getSourceType());
        destinationInfo.setType(1);
        List<SourceCircle> source_circles = new ArrayList<>();
        for (Group group : selectedGroups) {
            if (group == null) {
                continue;
            }
            SourceCircle circle = new SourceCircle();
            circle.setCircleId(group.getId());
            circle.setUuid("" + editorData.getId());
            source_circles.add(circle);
        }
        destinationInfo.setSource_circles(source_circles);
        params.setDestinationInfo(destinationInfo);

        if (!TextUtils.isEmpty(editorData.getContent())) {
            RichTextConverter.with(this).convert(editorData.getContent(), new RichTextConverter.ConvertCallback() {
                @Override
                public void onConverted(String rtfContent, List<String> pics) {
                    if (pics.size() > 0) {
                        String file_pics = deleteDraftJoin(pics);
                        params.setFiles_url(file_pics);
                    }
                    sendHelper.send(params);
                }

                @Override
                public void onFailed() {
                    ToastUtils.show(CreateTopicActivityNew.this, R.string.image_convert_failed_toast);
                }
            });
        } else {
            sendHelper.send(params);
        }
    }

    /**
     * 创建SourceInfo
     *
     * @param forwardInfo {@link ForwardParams}
     */
    public SourceInfo buildSourceInfo(ForwardParams forwardInfo, int type) {
        SourceInfo info = new SourceInfo();
        info.setType(type);
        int sourceType = forwardInfo.getSourceType();
        info.setSource_type(sourceType);
        info.setAttachment(getForwardAttachments());
        if (sourceType == 1) {
            info.setSource_circles(forwardInfo.getSourceData().getTopic().getGroup().getId());
            info.setSource_createrId("" + forwardInfo.getSourceData().getTopic().getCreaterId());
            info.setSource_topicId("" + forwardInfo.getSourceData().getTopic().getId());
        } else if (sourceType == 7) {
            info.setSource_circles(null);
            info.setSource_createrId(forwardInfo.getSourceData().getGroup().getCreaterId());
            info.setSource_topicId(null);
        } else if (sourceType == 2) {
            info.setSource_circles(forwardInfo.getSourceData().getNoteInfo().getNotebookCid());
            info.setSource_createrId(forwardInfo.getSourceData().getNoteInfo().getCreaterId());
            info.setSource_topicId(null);
        } else if (sourceType == 3 || sourceType == 4 || sourceType == 6 || sourceType == 5) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 17) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 16) {
            info.setSource_circles(null);
            info.setSource_createrId(null);
            info.setSource_topicId(null);
        } else if (sourceType == 8) {
            info.setSource_circles(null);
            info.setSource_createrId("" + forwardInfo.getSourceData().getNoticeInfo().getCreaterPuid());
            info.setSource_topicId("" + forwardInfo.getSourceData().getNoticeInfo().getId());
        } else if (sourceType == 9) {
            info.setSource_circles(null);
            Account account = forwardInfo.getSourceData().getUser();
            info.setSource_createrId((account == null ? AccountManager.getInstance().getCurrentAccount() : account).getUid());
            info.setSource_topicId(null);
        } else if (sourceType == 11) {
            info.setSource_circles(null);
            Account account = forwardInfo.getSourceData().getUser();
            info.setSource_createrId((account == null ? AccountManager.getInstance().getCurrentAccount() : account).getUid());
            info.setSource_topicId(null);
        } else if (sourceType == 18) {
            info.setSource_circles(null);
            Account account = forwardInfo.getSourceData().getUser();
            info.setSource_createrId((account == null ? AccountManager.getInstance().getCurrentAccount() : account).getUid());
            info.setSource_topicId(null);
        }
        return info;
    }

    /**
     * 发送话题
     */
    private void sendTopic(EditorData data) {
        setSubmitState(View.VISIBLE);

        getLabelEditData(new LabelJoinCallback(this, data));
    }

    /**
     * 标签拼接
     */
    private String buildLabelJson(List<TopicTagsInfo> labelList) {
        TagsHeadInfo tagsHeadInfo = new TagsHeadInfo();
        if (group != null && group.getGroupAuth() != null) {
            if (group.getGroupAuth().getModifyName() == 1) {
                tagsHeadInfo.setCreator(1);
            } else {
                tagsHeadInfo.setCreator(0);
            }
        }
        List<ListTagInfo> tagInfoList = new ArrayList<>();
        if (null != labelList && !labelList.isEmpty()) {
            if (null != labelList && !labelList.isEmpty()) {
                for (int i = 0; i < labelList.size(); i++) {
                    TopicTagsInfo labelInfo = labelList.get(i);
                    if (TextUtils.equals(labelInfo.getUuid(), "-1")) {
                        continue;
                    }
                    ListTagInfo tagInfo = new ListTagInfo();
                    tagInfo.setName(labelInfo.getName());
                    tagInfo.setUuid(labelInfo.getUuid());
                    tagInfo.setSelected(0);
                    if (topic != null) {
                        List<TopicTagsInfo> topicLableList = topic.getLabel();
                        if (topicLableList != null && !topicLableList.isEmpty()) {
                            for (int j = 0; j < topicLableList.size(); j++) {
                                TopicTagsInfo topicLabelInfo = topicLableList.get(j);
                                if (TextUtils.equals(topicLabelInfo.getUuid(), labelInfo.getUuid())) {
                                    tagInfo.setSelected(1);
                                    break;
                                }
                            }
                        } else {
                            if (createLabel != null && TextUtils.equals(createLabel.getUuid(), labelInfo.getUuid())) {
                                tagInfo.setSelected(1);
                            }
                        }
                    } else {
                        if (createLabel != null && TextUtils.equals(createLabel.getUuid(), labelInfo.getUuid())) {
                            tagInfo.setSelected(1);
                        }
                    }
                    tagInfoList.add(tagInfo);
                }
            }
            tagsHeadInfo.setList(tagInfoList);
        }
        String tagjson;
        Gson gson;
        gson = GsonProvider.getGson();
        if (gson instanceof Gson) tagjson = NBSGsonInstrumentation.toJson(gson, tagsHeadInfo);
        else tagjson = gson.toJson(tagsHeadInfo);

        return tagjson;
    }

    /**
     * An empty list also clears the topic's labels, so topic must exist then. The list is posted
     * as a LabelListEvent and its JSON is handed to the editor; the editor's reply is only logged.
     */
    private void saveLabels(List<TopicTagsInfo> list) {
        if (list.isEmpty() && topic != null) {
            topic.setLabel(list);
        }
        EventBus.getDefault().post(new LabelListEvent(list));
        String topicLabelJosn = buildLabelJson(list);
        if (!TextUtils.isEmpty(topicLabelJosn)) {
            editorFragment.setLabelEdit(topicLabelJosn, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            Logger.info("LabelInfo", "--------setLabelEdit--------" + response);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the form map for create or update. A new topic sends the editor data id as uuid, and
     * an existing one sends the topic uuid. folder_uuid is sent instead of folderId when set.
     * chapterId and describes are always sent together. topicContent is the plain text with empty
     * lines dropped by normalizeNewlines.
     */
    private void sendWithLabel(EditorData data, String label) {
        final HashMap<String, Object> params = new HashMap<>();
        String title = data.getTitle();
        String content = data.getContent();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            setSubmitState(View.GONE);
            ToastUtils.show(this, "内容/文字/附件不能同时为空");
            return;
        }
        params.put("bbsid", group.getBbsid());
        if (isNewTopic) {
            params.put("uuid", data.getId());
        } else {
            if (topic != null) {
                params.put("uuid", topic.getUuid());
            }
        }
        if (!TextUtils.isEmpty(folderUuid)) {
            params.put("folder_uuid", folderUuid);
        } else if (!TextUtils.isEmpty(folderId)) {
            params.put("folderId", folderId);
        }
        if (!TextUtils.isEmpty(tags)) {
            params.put("tags", tags);
        }

        if (!TextUtils.isEmpty(chapterId)) {
            params.put("chapterId", chapterId);
            params.put("describes", describes);
        }
        params.put("isRtf", "1");
        params.put("topicTitle", "" + data.getTitle());
        params.put("topicContent", normalizeNewlines("" + data.getText()));
        params.put("attachment", data.getAttachmentListStr() == null ? "" : data.getAttachmentListStr());
        params.put("label", "" + label);

        // With no rich content, rtf_content and files_url are sent empty and the submit runs at
        // once. Otherwise the rich text is converted first, only image URLs containing "http" go
        // into files_url, and a failed conversion unlocks the UI and shows a toast.
        if (TextUtils.isEmpty(data.getContent())) {
            params.put("rtf_content", "");
            params.put("files_url", "");
            submitTopicEdit(params, data);
        } else {
            RichTextConverter.with(this).convert(data.getContent(), new RichTextConverter.ConvertCallback() {
                @Override
                public void onConverted(String rtfContent, List<String> pics) {
                    params.put("rtf_content", "" + rtfContent);
                    if (pics.size() > 0) {
                        String file_pics = deleteDraftJoin(pics);
                        params.put("files_url", file_pics);
                    } else {
                        params.put("files_url", "");
                    }
                    submitTopicEdit(params, data);
                }

                @Override
                public void onFailed() {
                    setSubmitState(View.GONE);
                    setRightActionEnabled(true);
                    ToastUtils.show(CreateTopicActivityNew.this, "转换失败");
                }
            });
        }
    }

    /**
     * isNewTopic chooses createTopic; otherwise updateTopic is keyed by the topic uuid, and no
     * request is made without a topic. On result 1 the draft is removed, which also stops
     * auto-save. The red-packet step runs, and refresh events carry createLabel's uuid or "-1".
     * The screen then finishes. In forward mode, a create also reports to forwardHelper and
     * returns RESULT_OK with a "success" message. Any other result shows the error and keeps the
     * screen open.
     */
    private void submitTopicEdit(Map<String, Object> params, final EditorData editorData) {
        if (isNewTopic) {
            topicViewModel.createTopic(params).observe(this, new Observer<TData<TopicEditResult>>() {
                @Override
                public void onChanged(@Nullable TData<TopicEditResult> response) {
                    setSubmitState(View.GONE);
                    if (response.getResult() == 1) {
                        TopicRefreshEvent event = new TopicRefreshEvent();
                        event.setType("all");
                        if (createLabel != null) {
                            event.setLabelUuid(createLabel.getUuid());
                        } else {
                            event.setLabelUuid("-1");
                        }
                        EventBus.getDefault().post(event);

                        removeDraft(editorData.getId());
                        if (response.getData() != null) {
                            bindTopicFromEditor(editorData, response.getData().getTopicId());
                        }
                        if (fromMode == CreateTopicActivityNew.MODE_FORWARD) {
                            ToastUtils.showMessage(CreateTopicActivityNew.this, getString(R.string.forward_successful));
                            String msg = response.getMsg();
                            if (StringUtils.isEmpty(msg)) {
                                msg = getString(R.string.forward_successful);
                            }
                            if (courseClass != null) {
                                group.setCourseTag(courseClass);
                            }
                            forwardHelper.onForwardedToGroup(CreateTopicActivityNew.this, group);
                            Intent data = new Intent();
                            data.putExtra("success", msg);
                            setResult(RESULT_OK, data);
                        } else {
                            ToastUtils.showMessage(CreateTopicActivityNew.this, "" + response.getMsg());
                        }
                        finish();
                    } else {
                        ToastUtils.showMessage(CreateTopicActivityNew.this, response.getErrorMsg());
                    }
                }
            });
        } else {
            if (topic != null) {
                topicViewModel.updateTopic(topic.getUuid(), params).observe(this, new Observer<TData<TopicEditResult>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicEditResult> response) {
                        setSubmitState(View.GONE);
                        if (response.getResult() == 1) {
                            removeDraft(editorData.getId());

                            if (response.getData() != null) {
                                bindTopicFromEditor(editorData, response.getData().getTopicId());
                            }

                            EventBus.getDefault().post(new TopicDetailRefreshEvent(0));

                            TopicRefreshEvent event = new TopicRefreshEvent();
                            event.setType("all");
                            if (createLabel != null) {
                                event.setLabelUuid(createLabel.getUuid());
                            } else {
                                event.setLabelUuid("-1");
                            }
                            EventBus.getDefault().post(event);

                            ToastUtils.showMessage(CreateTopicActivityNew.this, "" + response.getMsg());
                            finish();
                        } else {
                            ToastUtils.showMessage(CreateTopicActivityNew.this, response.getErrorMsg());
                        }
                    }
                });
            }
        }
    }

    /**
     * 编辑器数据初始化标题
     */
    private void setTitleContent(String title, String content) {
        EditorData data = new EditorData();
        data.setContent(content);
        data.setTitle("" + title);
        data.setId("" + topic.getUuid());
        topic.setEditorData(data);
    }

    /**
     * Turns the editor's image URLs into AlbumItems. For a new topic, a minimal Topic with the
     * returned id, title and describe text is created before RedPacketSender.send; an existing
     * topic is passed unchanged and topicId is not used.
     */
    private void bindTopicFromEditor(EditorData editorData, long topicId) {
        List<AlbumItem> albums = new ArrayList<>();
        if (editorData != null) {
            if (editorData.getImgList() != null) {
                for (int i = 0; i < editorData.getImgList().size(); i++) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setMediaUrl(editorData.getImgList().get(i));
                    albums.add(albumItem);
                }
            }
            if (topic == null) {
                topic = new Topic();
                topic.setId(topicId);
                topic.setTitle("" + editorData.getTitle());
                topic.setContent("" + editorData.getDescribe());
            }
            RedPacketSender.send(group, topic, albums, editorData.getAttachmentList());
        }
    }

    /**
     * Auto-save stops first; otherwise the next mode 2 tick could write the draft back after it
     * was deleted. The row is deleted only if it exists for the current uid, group and uuid.
     */
    private void removeDraft(String uuid) {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        if (topicManager.exists(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid(), uuid)) {
            topicManager.delete(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid(), uuid);
        }
    }

    /**
     * Cancel keeps everything. Give up deletes the draft, posts a "Topic_Draft" refresh and closes
     * the screen.
     */
    private void showDiscardDialog(String uuid) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.topiclist_nothing_hint_give));
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.topiclist_nothing_hint_giveUp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
                removeDraft(uuid);
                EventBus.getDefault().post(new TopicRefreshEvent("Topic_Draft"));
                finish();
            }
        });
        dialog.show();
    }

    /**
     * @param root 去除字符串中的空行
     */
    private String normalizeNewlines(String root) {
        StringBuffer sf = new StringBuffer();
        String[] noKongStr = root.split("\n");
        for (int i = 0; i < noKongStr.length; i++) {
            String str = noKongStr[i];
            if (i == noKongStr.length - 1) {
                sf.append(str);
                break;
            }
            if (!TextUtils.isEmpty(str)) {
                sf.append(str + "\n");
            } else {
                sf.append(str);
            }
        }
        return String.valueOf(sf);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hide(getCurrentFocus());
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (draftPopup != null && draftPopup.isShowing()) {
            draftPopup.dismiss();
        }
    }

    private void getLabelEditData(ResultCallback callback) {
        editorFragment.getLabelEditData(callback);
    }

    /**
     * Copies the server fields into topic, including id and uuid, so a later update uses the
     * server's uuid.
     */
    private void fillTopicFromBody(TopicBody body, Topic topic) {
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
        topic.setUserAuth(body.getUserAuth());
        topic.setScore(body.getScore());
        topic.setUuid(body.getUuid());
    }

    /**
     * 存储本地草稿数据
     */
    private void saveDraft(EditorData data, boolean isNormalSave) {
        TopicHistory topicHistory = buildTopicHistory(data, isNormalSave);
        if (topicHistory != null) {
            getLabelEditData(new HistoryLabelCallback(this, topicHistory, isNormalSave));
        }
    }

    /**
     * Labels come from the tag picker when it returned any, otherwise from the group's circle
     * labels. With neither a pick nor a group, no row is saved.
     */
    private void saveLabelsAndFinish(JSONArray jsonArray, TopicHistory topicHistory, boolean isNormalSave) {
        if (selectedTags != null && !selectedTags.isEmpty()) {
            applyActiveLabels(selectedTags, jsonArray, topicHistory, isNormalSave);
        } else {
            if (group != null) {
                applyActiveLabels(group.getCircleLabel(), jsonArray, topicHistory, isNormalSave);
            }
        }
    }

    /**
     * Sets isActive to 1 on each label whose uuid appears in jsonArray and to 0 on the rest,
     * changing the shared label objects. Only the active ones are stored as JSON in label_list, in
     * the labels' order: labels A, B and C with the array ["C","A"] store [A,C]. An empty label
     * list leaves label_list as it was. An explicit save (isNormalSave false) then returns
     * RESULT_CANCELED, posts a "Topic_Draft" refresh and closes the screen.
     */
    private void applyActiveLabels(List<TopicTagsInfo> labels, JSONArray jsonArray, TopicHistory history, boolean isNormalSave) {
        String tagjosn;
        Gson gson;
        List<TopicTagsInfo> infoList = new ArrayList<>();
        if (labels != null && !labels.isEmpty()) {
            for (int i = 0; i < labels.size(); i++) {
                TopicTagsInfo tagsInfo = labels.get(i);
                tagsInfo.setIsActive(0);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String labelUuid = jsonArray.optString(j);
                        if (TextUtils.equals(tagsInfo.getUuid(), labelUuid)) {
                            tagsInfo.setIsActive(1);
                            infoList.add(tagsInfo);
                            break;
                        }
                    }
                }
            }
            gson = GsonProvider.getGson();
            if (gson instanceof Gson) tagjosn = NBSGsonInstrumentation.toJson(gson, infoList);
            else tagjosn = gson.toJson(infoList);

            history.setLabel_list(tagjosn);
        }
        if (history != null) {
            topicManager.save(history);
        }
        if (!isNormalSave) {
            setResult(RESULT_CANCELED);
            EventBus.getDefault().post(new TopicRefreshEvent("Topic_Draft"));
            finish();
        }
    }

    /**
     * Returns null when title and rich content are both empty and there is no temporary
     * attachment. Attachments are stored as JSON, or "" when there are none, and the plain content
     * passes through normalizeNewlines. isNormalSave is 1 for auto-save and 0 for an explicit
     * save, and isEdit is 0 for a new topic. The uuid is the editor data id, the same key
     * removeDraft deletes by.
     */
    private TopicHistory buildTopicHistory(EditorData data, boolean isNormalSave) {
        String title = data.getTitle();
        String content = data.getContent();
        String noteContent = data.getNoteContent();

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && tempAttachment == null) {
            return null;
        }

        String attachmentList;
        Gson gson;
        if (data.getAttachmentList() != null) {
            gson = GsonProvider.getGson();
            ArrayList<Attachment> attachments = data.getAttachmentList();
            if (gson instanceof Gson) attachmentList = NBSGsonInstrumentation.toJson(gson, attachments);
            else attachmentList = gson.toJson(attachments);
        } else {
            attachmentList = "";
        }

        TopicHistory history = new TopicHistory();
        history.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        history.setTitle(title);
        history.setContent(normalizeNewlines("" + data.getText()));

        history.setNoteContent(noteContent);

        // group must be non-null here; the draft is keyed by its id and bbsid.
        history.setGroupId(this.group.getId());
        history.setGroupBBSId(this.group.getBbsid());
        history.setAttachments(attachmentList);
        history.setTempAttachment(tempAttachment);
        history.setRtfContent(content);
        history.setUuid(data.getId());
        history.setmFordId(folderId);
        history.setFolder_uuid(folderUuid);
        history.setTags(tags);
        history.setDescribes(describes);
        history.setChapterId(chapterId);

        if (isNormalSave) {
            history.setIsNormalSave(1);
        } else {
            history.setIsNormalSave(0);
        }
        history.setIsRtf(1);
        history.setIsEdit(isNewTopic ? 0 : 1);
        return history;
    }

    /**
     * Removes, in place from the caller's list, every entry without "http", stepping the index
     * back so the shifted element is still checked. The rest are joined with ";". Example:
     * "http-a", "local", "http-b" give "http-a;http-b", and an empty result gives "".
     */
    private String deleteDraftJoin(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String imgUrl = list.get(i);
            if (!imgUrl.contains("http") && !imgUrl.contains("https")) {
                list.remove(imgUrl);
                i--;
            }
        }
        StringBuffer imgUrl = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            if (i == list.size() - 1) {
                imgUrl.append(str);
            } else {
                imgUrl.append(str + ";");
            }
        }
        return String.valueOf(imgUrl);
    }

    /**
     * One popup is reused across calls. Its texts are set only when editing an existing topic or
     * when opened from a draft; otherwise the popup keeps its default texts. The first action
     * deletes the draft, but when opened from a draft it saves the originally loaded row again, so
     * that draft survives. The second action stops auto-save and saves with isNormalSave false,
     * which closes the screen once labels are stored.
     */
    private void showDraftPopup(EditorData editorData) {
        if (draftPopup == null) {
            draftPopup = new DraftActionPopup(this);
        }
        if (fromMode != TopicCreateFrom.FROM_DRAFT && topic != null && !TextUtils.isEmpty(topic.getUuid())) {
            draftPopup.setFirstText(getString(R.string.note_undo));
            draftPopup.setSecondText(getString(R.string.save_note_draft));
        } else if (fromMode == TopicCreateFrom.FROM_DRAFT) {
            draftPopup.setFirstText(getString(R.string.note_undo));
            draftPopup.setSecondText(getString(R.string.save_note_draft));
        }
        draftPopup.setFirstTextColor(0xFFFF3B30);
        draftPopup.setOnActionListener(new DraftActionPopup.OnActionListener() {
            @Override
            public void onCancel() {
                if (draftPopup != null && draftPopup.isShowing()) {
                    draftPopup.dismiss();
                }
            }

            @Override
            public void onFirstAction() {
                removeDraft(editorData.getId());
                if (fromMode == TopicCreateFrom.FROM_DRAFT && topicHistory != null) {
                    topicManager.save(topicHistory);
                }
                finish();
            }

            @Override
            public void onSecondAction() {
                if (autoSaveTimer != null) {
                    autoSaveTimer.cancel();
                }
                saveDraft(editorData, false);
            }

            @Override
            public void onDismissed() {

            }
        });
        draftPopup.showAtLocation(editorFragment.getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(draftPopup);
    }

    /**
     * Switches the text between two fixed colours along with the enabled state; the background is
     * always cleared.
     */
    private void setRightActionEnabled(boolean enabled) {
        rightAction.setBackgroundColor(Color.TRANSPARENT);
        rightAction.setEnabled(enabled);
        if (enabled) {
            rightAction.setTextColor(0xFF0099FF);
        } else {
            rightAction.setTextColor(0xFF666666);
        }
    }

    /**
     * Asks for storage permission, which builds the editor asynchronously, then sets the title and
     * send state. Outside edit mode, the right action shows the finish text.
     */
    private void startTopicFlow() {
        initDefaults();
        checkStoragePermission();
        setTitleText();

        if (fromMode != MODE_EDIT_TOPIC) {
            rightAction.setActionText(R.string.pcenter_notes_edit_finish);
        }
    }

    /**
     * Asks for a body laid out to the screen width minus 24dp. On result 1 the body is copied into
     * topic, and the editor data is reset to the server title and content; an editor that is
     * already shown gets them too.
     */
    private void loadTopicBody() {
        final HashMap<String, Object> params = new HashMap<>();
        int bodyWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 24.0F);
        topicViewModel.getTopicBody(String.valueOf(topic.getId()), topic.getUuid(), bodyWidth, params).observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> response) {
                if (response.getResult() == 1) {
                    fillTopicFromBody(response.getData(), topic);
                    setTitleContent("" + topic.getTitle(), "" + topic.getContent());
                    if (editorFragment != null && editorFragment.getView() != null) {
                        editorFragment.setEditorData(topic.getEditorData());
                    }
                }
            }
        });
    }

    /**
     * Fetches the group's labels by bbsid and hides the loading view. A non-empty result goes to
     * saveLabels, an empty one changes nothing, and an error result shows its message when there
     * is one.
     */
    private void loadTopicTags() {
        if (group == null) {
            return;
        }
        topicViewModel.getTopicTags(group.getBbsid()).observe(this, new Observer<TDataListNew<TopicTagsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<TopicTagsInfo> tagsInfoList) {
                loadingView.setVisibility(View.GONE);
                if (tagsInfoList.getResult() == 1) {
                    if (tagsInfoList.getData() != null) {
                        List<TopicTagsInfo> labelsInfo = tagsInfoList.getData();
                        if (labelsInfo == null || labelsInfo.isEmpty()) {
                            return;
                        }
                        saveLabels(labelsInfo);
                    }
                } else {
                    if (!TextUtils.isEmpty(tagsInfoList.getErrorMsg())) {
                        ToastUtils.showTip(CreateTopicActivityNew.this, tagsInfoList.getErrorMsg());
                    }
                }
            }
        });
    }

    private void loadGroupFromDiscuss() {
        GroupRepository.getInstance().loadGroup(this.chapterDiscuss.getBbsid(), 256, new HashMap())
                .observe(this, new Observer<ApiResult<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<TData<Group>> mGroupData) {
                        if (mGroupData.isSuccess()) {
                            if (mGroupData.data != null) {
                                if (mGroupData.data.getResult() == 1) {
                                    Group group = mGroupData.data.getData();
                                    if (group == null) {
                                        finish();
                                    }
                                    CreateTopicActivityNew.this.group = group;
                                    argsBundle.putParcelable("groupInfo", CreateTopicActivityNew.this.group);
                                    startTopicFlow();
                                } else {
                                    finish();
                                }
                            }
                        }
                    }
                });
    }

    private void refreshSelectedGroup() {
        groupModel.getGroupInfo(uid, group.getId(), 256, null).observe(this, new Observer<ApiResult<TData<Group>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<Group>> groupResult) {
                if (groupResult.isSuccess()) {
                    if (groupResult.data != null && groupResult.data.getResult() == 1) {
                        Group data = groupResult.data.getData();
                        boolean replaced = false;
                        // 用最新的圈子信息替换已选圈子中的同一圈子
                        for (int i = 0; i < selectedGroups.size(); i++) {
                            Group selected = selectedGroups.get(i);
                            if (!data.getId().equals(selected.getId())) {
                                continue;
                            }
                            selectedGroups.remove(selected);
                            data.setIsCreater(selected.getIsCreater());
                            selectedGroups.add(i, data);
                            replaced = true;
                            break;
                        }
                        if (!replaced) {
                            selectedGroups.add(data);
                        }
                        if (selectedGroups != null) {
                            selectedGroups.size();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(CreateTopicActivityNew.class.getName());
        super.onCreate(bundle);
        supportRequestWindowFeature(10);
        topicViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        topicManager = TopicHistoryDao.getInstance(this);
        setContentView(R.layout.activity_crt_topic_new);
        bindViews();
        ActivityFeatureHelper.with(this).setEnabled(false);
        if (readIntentArgs()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        startTopicFlow();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateTopicActivityNew.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateTopicActivityNew.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateTopicActivityNew.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateTopicActivityNew.class.getName());
        super.onStop();
    }

    /**
     * Static accessors and wrappers let the helper callback classes reach this activity's fields
     * and private methods.
     */
    public static Group getGroup(CreateTopicActivityNew activity) {
        return activity.group;
    }

    public static Bundle getArgs(CreateTopicActivityNew activity) {
        return activity.argsBundle;
    }

    public static String getHeadTitle(CreateTopicActivityNew activity) {
        return activity.headTitle;
    }

    public static Handler getHandler(CreateTopicActivityNew activity) {
        return activity.handler;
    }

    public static int getFromMode(CreateTopicActivityNew activity) {
        return activity.fromMode;
    }

    public static TopicHistory getTopicHistory(CreateTopicActivityNew activity) {
        return activity.topicHistory;
    }

    public static void startTopicFlowStatic(CreateTopicActivityNew activity) {
        activity.startTopicFlow();
    }

    public static RichEditorFragment getEditorFragment(CreateTopicActivityNew activity) {
        return activity.editorFragment;
    }

    public static void loadTopicTagsStatic(CreateTopicActivityNew activity) {
        activity.loadTopicTags();
    }

    public static View getLoadingView(CreateTopicActivityNew activity) {
        return activity.loadingView;
    }

    public static TopicTagsInfo getCreateLabel(CreateTopicActivityNew activity) {
        return activity.createLabel;
    }

    public static CourseGroupClassItem getCourseClass(CreateTopicActivityNew activity) {
        return activity.courseClass;
    }

    public static ForwardResultHelper getForwardHelper(CreateTopicActivityNew activity) {
        return activity.forwardHelper;
    }

    public static CToolbar getToolbar(CreateTopicActivityNew activity) {
        return activity.toolbar;
    }

    public static ActionView getRightAction(CreateTopicActivityNew activity) {
        return activity.rightAction;
    }

    public static ForwardSender getSendHelper(CreateTopicActivityNew activity) {
        return activity.sendHelper;
    }

    public static TopicHistoryDao getTopicManager(CreateTopicActivityNew activity) {
        return activity.topicManager;
    }

    public static DraftActionPopup getDraftPopup(CreateTopicActivityNew activity) {
        return activity.draftPopup;
    }

    public static ArrayList getSelectedGroups(CreateTopicActivityNew activity) {
        return activity.selectedGroups;
    }

    public static void openQuestionPageStatic(CreateTopicActivityNew activity) {
        activity.openQuestionPage();
    }

    public static void startGroupWebStatic(CreateTopicActivityNew activity) {
        activity.startGroupWeb();
    }

    public static void openPunchPageStatic(CreateTopicActivityNew activity) {
        activity.openPunchPage();
    }

    public static Topic getTopic(CreateTopicActivityNew activity) {
        return activity.topic;
    }

    public static Group setGroup(CreateTopicActivityNew activity, Group group) {
        activity.group = group;
        return group;
    }

    public static boolean hasPendingMediaStatic(CreateTopicActivityNew activity, EditorData data) {
        return activity.hasPendingMedia(data);
    }

    public static void sendTopicStatic(CreateTopicActivityNew activity, EditorData data) {
        activity.sendTopic(data);
    }

    public static void setTitleContentStatic(CreateTopicActivityNew activity, String title, String content) {
        activity.setTitleContent(title, content);
    }

    public static String deleteDraftJoinStatic(CreateTopicActivityNew activity, List list) {
        return activity.deleteDraftJoin(list);
    }

    public static void showDraftPopupStatic(CreateTopicActivityNew activity, EditorData data) {
        activity.showDraftPopup(data);
    }

    public static void removeDraftStatic(CreateTopicActivityNew activity, String uuid) {
        activity.removeDraft(uuid);
    }

    public static void saveDraftStatic(CreateTopicActivityNew activity, EditorData data, boolean isNormalSave) {
        activity.saveDraft(data, isNormalSave);
    }

    public static void notifyEditorActionStatic(CreateTopicActivityNew activity, int action) {
        activity.notifyEditorAction(action);
    }

    public static void setRightActionEnabledStatic(CreateTopicActivityNew activity, boolean enabled) {
        activity.setRightActionEnabled(enabled);
    }

    public static void showDiscardDialogStatic(CreateTopicActivityNew activity, String uuid) {
        activity.showDiscardDialog(uuid);
    }

    /**
     * Sets the temporary attachment and returns the same value; null clears it.
     */
    public static Attachment setTempAttachment(CreateTopicActivityNew activity, Attachment attachment) {
        activity.tempAttachment = attachment;
        return attachment;
    }

    public static void saveLabelsStatic(CreateTopicActivityNew activity, List labels) {
        activity.saveLabels(labels);
    }

    public static void sendWithLabelStatic(CreateTopicActivityNew activity, EditorData data, String label) {
        activity.sendWithLabel(data, label);
    }

    public static void submitTopicEditStatic(CreateTopicActivityNew activity, Map params, EditorData editorData) {
        activity.submitTopicEdit(params, editorData);
    }

    public static void setSubmitStateStatic(CreateTopicActivityNew activity, int state) {
        activity.setSubmitState(state);
    }

    public static void bindTopicFromEditorStatic(CreateTopicActivityNew activity, EditorData editorData, long topicId) {
        activity.bindTopicFromEditor(editorData, topicId);
    }

    public static void saveLabelsAndFinishStatic(CreateTopicActivityNew activity, JSONArray labelArray, TopicHistory history, boolean isNormalSave) {
        activity.saveLabelsAndFinish(labelArray, history, isNormalSave);
    }

    public static void fillTopicFromBodyStatic(CreateTopicActivityNew activity, TopicBody body, Topic topic) {
        activity.fillTopicFromBody(body, topic);
    }
}
