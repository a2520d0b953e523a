/*
 * Drives the reply editor for a group topic on top of BaseReplyFragment: restoreState reads the
 * group, topic and optional class item from a bundle, prepareEditorArguments builds the editor's
 * bundle either from the reply being edited or from a cached draft for the topic, and
 * onReplySubmitted turns the server result into a local TopicReply that it hands to
 * resultCallback. Drafts live in a TopicReplyCacheManager keyed by topic id: saveDraft writes
 * them, restoreCachedReply reads them back, and onExit deletes them outside edit mode.
 * buildPostFields produces the query for the web pages opened by the board and test-paper flows,
 * and it reuses one uuid per fragment. restoreState must run first, because it creates
 * cacheManager and sets group and topic.
 */
package group.reply.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.StringUtils;
import app.core.framework.navigation.ActivityJumper;
import app.ContactsApi;
import app.core.mobile.account.LoginUtils;
import app.core.mobile.auth.LoginChecker;
import app.core.mobile.group.ReplyManager;
import app.core.mobile.group.cache.TopicReplyCacheManager;
import app.core.mobile.group.course.TagHelper;
import app.core.mobile.redpacket.RedPacketSender;
import app.toolbar.ArgumentKeys;
import app.core.mobile.wallet.ui.RedPaperSelectFragment;
import app.core.net.config.ApiConfig;
import e.o.g.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class TopicReplyFragment extends BaseReplyFragment {
    /**
     * Request codes for startActivityForResult and ActivityJumper. REQUEST_CODE_WEB_VIEWER is used
     * by both the reply web page and the group board page, so a result handler cannot tell them
     * apart by code alone.
     */
    public static final int REQUEST_CODE_PREVIEW = 65315;
    public static final int REQUEST_CODE_WEB_VIEWER = 65512;
    public static final int REQUEST_CODE_RED_PACKET = 65513;
    public static final int REQUEST_CODE_TEST_PAPER = 65442;
    public static final String BUNDLE_KEY_COURSE_GROUP_CLASS_INFO = "courseGroupClassInfo";

    /**
     * When true, a cached draft never restores its parent reply into replyTo (see
     * restoreCachedReply).
     */
    public boolean isReplyBody;
    public Group group;
    public Topic topic;
    public IaskInfo iaskInfo;
    public TopicReplyCacheManager cacheManager;
    /**
     * Created lazily by buildPostFields and then kept, so every query this instance builds carries
     * the same uuid.
     */
    public UUID uuid;
    public CourseGroupClassItem courseGroupClassItem;

    public static TopicReplyFragment newInstance(Bundle args) {
        TopicReplyFragment fragment = new TopicReplyFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public boolean restoreState(Bundle bundle) {
        super.restoreState(bundle);
        isReplyBody = bundle.getBoolean("replyBody");
        group = bundle.getParcelable("group");
        topic = bundle.getParcelable("topic");
        iaskInfo = bundle.getParcelable("iaskInfo");
        courseGroupClassItem = bundle.getParcelable(BUNDLE_KEY_COURSE_GROUP_CLASS_INFO);
        cacheManager = new TopicReplyCacheManager(context);
        return group != null && topic != null;
    }

    private void onResetState() {
    }

    @Override
    public void prepareEditorArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("inputType", inputType);
        bundle.putInt("imageMaxCount", imageMaxCount);
        bundle.putString("from", "from_group");
        if (isEditMode()) {
            bundle.putString("hintText", String.format(
                    getString(R.string.topic_reply_note_edit),
                    editingReply.getCreater_name()));
            bundle.putString("historyText", editingReply.getContent());
            if (editingReply != null && editingReply.getAttachment() != null) {
                bundle.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editingReply.getAttachment());
            }
            if (replyTo == null) {
                bundle.putBoolean("isFromMain", true);
                bundle.putParcelable("group", group);
            }
            List<TopicImage> imgData = editingReply.getImg_data();
            if (imgData != null && !imgData.isEmpty()) {
                // Server images are wrapped as AlbumItems flagged setFromServer(true) and typed as
                // pictures, so the editor treats them as existing media rather than newly picked
                // files.
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                for (TopicImage topicImage : imgData) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(topicImage.getImgUrl());
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    historyImages.add(item);
                }
                bundle.putParcelableArrayList("historyImages", historyImages);
            }
        } else {
            restoreCachedReply(bundle);
            if (replyTo == null) {
                // The iask placeholder replaces the default hint only when it is not blank; an
                // all-whitespace placeholder falls back to the string resource.
                String hintText = getString(R.string.something_xuexitong_reply);
                if (iaskInfo != null && !StringUtils.isBlank(iaskInfo.getReplyPlaceholder())) {
                    hintText = iaskInfo.getReplyPlaceholder();
                }
                bundle.putString("hintText", hintText);
                bundle.putBoolean("isFromMain", true);
                bundle.putParcelable("group", group);
            } else {
                bundle.putString("hintText", getString(R.string.topiclist_code_Reply) + replyTo.getCreater_name());
            }
        }
        bundle.putInt("canChooseOriginalImg", canChooseOriginalImage);
        // Non-course groups get showExam and isManager only when GroupAuth.getAddMem() is 1.
        // Course groups never get these flags and receive isCourseGroup instead, which is always
        // true on that branch.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null && groupAuth.getAddMem() == 1) {
                bundle.putBoolean("showExam", true);
                bundle.putBoolean("isManager", true);
            }
        } else {
            bundle.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        openEditor(bundle);
    }

    /**
     * This deptId comparison is the only test prepareEditorArguments uses to choose between the
     * exam flags and isCourseGroup.
     */
    private boolean isCourseGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {
    }

    @Override
    public void restoreCachedReply(Bundle bundle) {
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache replyCache = cacheManager.getCache(String.valueOf(topic.getId()));
        if (replyCache == null) return;
        if (replyTo == null && !isReplyBody && replyCache.getTopicId() == topic.getId() && replyCache.getParentId() > 0) {
            replyTo = new TopicReply();
            replyTo.setId(replyCache.getParentId());
            replyTo.setCreater_name(replyCache.getParentName());
        }
        bundle.putString("historyText", replyCache.getContent());
        // parseImages output is copied into an ArrayList because putParcelableArrayList needs that
        // type. The key is left out entirely when no images were cached.
        List<AlbumItem> images = parseImages(replyCache.getImages());
        if (!images.isEmpty()) {
            ArrayList<AlbumItem> historyImages = new ArrayList<>();
            historyImages.addAll(images);
            bundle.putParcelableArrayList("historyImages", historyImages);
        }
    }

    @Override
    public void onStartEditing() {
        checkLoginThenOpen();
    }

    /**
     * Opening the reply page first passes through LoginChecker. On success, openReplyWebPage
     * checks LoginUtils.needLogin again and starts login instead of the page if it still reports
     * true.
     */
    private void checkLoginThenOpen() {
        LoginChecker.check(context, new LoginChecker.Callback() {
            @Override
            public void onSuccess() {
                openReplyWebPage();
            }
        });
    }

    private void openReplyWebPage() {
        if (LoginUtils.needLogin()) {
            LoginUtils.login(context);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ContactsApi.getReplyWebUrl(context, 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
        }
    }

    @Override
    public void onRedPacketReply(AttRedPacket packet, ReplyResult proof, List<Attachment> attachments) {
        RedPacketSender.send(group, topic, editingReply, attachments);
    }

    @Override
    public void onReplySubmitted(TData<ReplyResult> res, String replyStr, List<AtToInfo> atToInfos, List<Attachment> attachments) {
        ReplyManager.getInstance().reset();
        ReplyResult replyResult = res.getData();
        TopicReply reply = new TopicReply();
        reply.setId(replyResult.getReplyId());
        reply.setContent(replyStr);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
        reply.setImg_data(replyResult.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(replyResult.getContent());

        // Score and uuid are taken only from the nested reply item; when the server sends none,
        // the local reply keeps its default values for them.
        TopicReplyItem replyItem = replyResult.getReply();
        if (replyItem != null) {
            reply.setScore(replyItem.getScore());
            reply.setUuid("" + replyItem.getUuid());
        }
        // Floor, photo and school name are filled only for top-level replies. A reply to another
        // reply gets just the atTo list, which both branches set.
        if (replyTo == null) {
            reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
            reply.setFloor(replyResult.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(replyResult.getAtTo());
        } else {
            reply.setAtTo(replyResult.getAtTo());
        }

        // Only the first attachment is checked for a red packet; later attachments never trigger
        // RedPacketSender here.
        if (attachments != null && !attachments.isEmpty()) {
            Attachment att = attachments.get(0);
            // attachment type 19 carries a red packet
            if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                RedPacketSender.send(group, topic, reply, attachments);
            }
        }

        // finishEditing runs before the result is delivered. The bundle carries status 1, the raw
        // JSON and the built reply, and nothing is delivered when resultCallback is null.
        finishEditing();
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("resultStatus", 1);
        resultBundle.putString("resultJson", res.getJson());
        resultBundle.putParcelable("reply", reply);
        if (resultCallback != null) {
            resultCallback.onResult(resultBundle);
        }
    }

    @Override
    public void startRedPaperPicker() {
        Bundle bundle = new Bundle();
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("3");
        bundle.putParcelable("attachs", redPaperParam);
        bundle.putInt("memberCount", group.getMem_count());
        bundle.putInt(ArgumentKeys.KEY_TOOLBAR_STYLE, ArgumentKeys.STYLE_RED_PAPER);
        ActivityJumper.startForResult(this, RedPaperSelectFragment.class, bundle, REQUEST_CODE_RED_PACKET);
    }

    @Override
    public void openGroupBbs() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl((group == null || StringUtils.isEmpty(group.getBbsid())) ?
                "" : ContactsApi.getBbsUrl(context, 6, group.getBbsid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostData(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }

    @Override
    public void openAddQuestionPage() {
        // Requires a group with a bbsid, even though the URL built below uses only the account
        // puid and the group id.
        if (group == null || TextUtils.isEmpty(group.getBbsid())) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiConfig.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostData(buildPostFields());
        // Uses WebAppCommonViewer rather than WebAppViewerActivity, and the result comes back
        // under REQUEST_CODE_TEST_PAPER.
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);

        startActivityForResult(intent, REQUEST_CODE_TEST_PAPER);
    }

    @Override
    public String buildPostFields() {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }

        String access_puid = AccountManager.getInstance().getAccount().getPuid();
        nameValuePairs.add(new BasicNameValuePair("puid", access_puid));
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid + ""));
        if (isEditMode()) {
            nameValuePairs.add(new BasicNameValuePair("rid", "" + editingReply.getId()));
        }
        if (replyTo != null) {
            nameValuePairs.add(new BasicNameValuePair("replyId", replyTo.getId() + ""));
        }
        if (courseGroupClassItem != null) {
            nameValuePairs.add(new BasicNameValuePair("tag", getClassTag() + ""));
        }
        nameValuePairs.add(new BasicNameValuePair("maxW", maxImageWidth + ""));
        if (isEditMode()) {
            nameValuePairs.add(new BasicNameValuePair("topicId", topic.getId() + ""));
            return ContactsApi.buildSignedQuery(nameValuePairs);
        } else {
            nameValuePairs.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            return ContactsApi.buildQuery(nameValuePairs);
        }
    }

    /**
     * Builds the tag for the selected course class, always passing 0 as the second argument.
     */
    private Object getClassTag() {
        return TagHelper.buildTag(courseGroupClassItem, 0);
    }

    @Override
    public void onExit(String content) {
        super.onExit(content);

        if (!isEditMode() && topic != null) {
            //delete cache
            cacheManager.deleteCache(String.valueOf(topic.getId()));
        }
    }

    @Override
    public void saveDraft(String content, String atTo, List<AlbumItem> images) {
        if (isEditMode()) return;
        if (group == null || group.getId() == null || group.getId().equals("0") || topic == null) {
            return;
        }
        if (StringUtils.isEmpty(content) && images.isEmpty()) {
            cacheManager.deleteCache(String.valueOf(topic.getId()));
            return;
        } else {
            TopicReplyCache replyCache = cacheManager.getCache(String.valueOf(topic.getId()));
            boolean hasUpdate = true;
            if (replyCache != null) {
                boolean isContentSame = StringUtils.isEqual(content.trim(), replyCache.getContent());
                List<AlbumItem> cachedImages = parseImages(replyCache.getImages());
                hasUpdate = !isContentSame || !isSameImages(images, cachedImages);
            }
            if (hasUpdate) {
                // Images are stored as Gson JSON. If serialization fails, the error is only
                // printed and the empty string is kept, so the text part of the draft is still
                // saved.
                String imagesJson = "";
                if (images != null && !images.isEmpty()) {
                    try {
                        imagesJson = GsonProvider.get().toJson(images);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A fresh record replaces the old one and is tagged with the account uid, group id
                // and topic id. Parent id and name are set only when replying to a reply, which
                // matches what restoreCachedReply reads back.
                replyCache = new TopicReplyCache();
                replyCache.setUid(AccountManager.getInstance().getAccount().getUid());
                replyCache.setGroupId(group.getId());
                if (replyTo != null) {
                    replyCache.setParentId(replyTo.getId());
                    replyCache.setParentName(replyTo.getCreater_name());
                }
                replyCache.setTopicId(topic.getId());
                replyCache.setContent(content);
                replyCache.setAtTo(atTo);
                replyCache.setImages(imagesJson);
                cacheManager.saveCache(replyCache);
            }
        }
    }
}
