/*
 * The chat screen: a conversation with a user or a group over the chat SDK. It shows the messages,
 * sends text, pictures and videos, passes on the messages and commands that arrive, and offers a
 * bottom menu and an attachment panel whose entries are named by string resources. Extras:
 * "imGroupName" (the conversation id), "isGroupChat" (default true), ArgumentKeys.KEY_FROM.
 * Screens for special chats (the course chat) extend it and override its hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.framework.navigation.ActivityJumper;
import app.network.ApiClientFactory;
import app.task.BackgroundTask;
import app.task.TaskExecutor;
import app.toolbar.ArgumentKeys;
import app.base.task.TaskCallback;
import app.mine.info.ForwardIntentBuilder;
import common.async.AsyncCallback;
import e.g.j.e.WebOpener;
import e.g.u.a0.ChatMenuItem;
import e.g.u.a0.m.ChatGroupInfo;
import e.g.u.a0.p.EMGroupUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The empty methods below (onGroupInfoChanged, onMenuItemClick, onAttachmentClick,
 * onCmdMessageReceived, showUnfinishedActiveTip, loadWelcomeMessages) do nothing here and are the
 * points a subclass fills in. The public fields are read by the inner helper classes as well as by
 * subclasses.
 */
public class ChattingActivity extends AppCompatActivity implements View.OnClickListener {

    /** The entries of the attachment panel, by their string resources. */
    public static final int[] ATTACHMENT_ITEMS = {R.string.attach_sign_in, R.string.attach_vote,
            R.string.attach_discuss_mission, R.string.course_task_work, R.string.attach_sel_person,
            R.string.attach_preemptive_answer, R.string.attach_vote_question, R.string.attach_grade,
            R.string.attach_missions, R.string.course_exam, R.string.attach_test_mission, R.string.btn_text_write};

    public View silentBar;
    public View ivTitle;
    public TextView tvTitle;
    public Button btnRight;
    public Button btnEnd;
    public View loadingView;
    public ScreenCastController screenCastController;
    public ActiveTipHolder activeTipHolder;

    /**
     * Stays null until onGroupLoaded or GroupDescriptionHelper sets it, so getShareTitle gives ""
     * until a group has loaded.
     */
    public ChatGroupInfo groupInfo;
    /**
     * Read from the "imGroupName" extra. It is the recipient of every message sent through
     * onSendMessage, and the filter for incoming commands; when it is null, every command is
     * dropped.
     */
    public String groupId;
    public boolean isGroupChat;
    public int chatFrom;
    public EMConversation conversation;

    /**
     * Passed with every background task this screen starts (joinGroup, GroupDescriptionHelper).
     */
    public final Object taskTag = new Object();
    /**
     * Anything posted here is cleared in onDestroy.
     */
    public final Handler handler = new Handler();
    public ActiveManager activeManager = new ActiveManager();
    public MessageAdapter messageAdapter;
    public ContactManager contactManager = new ContactManager();
    public ChatToolMenu chatToolMenu;
    public GroupDescriptionHelper groupDescriptionHelper = new GroupDescriptionHelper();

    private EditText etMessage;
    private LinearLayout attachmentPanel;

    /**
     * The SDK callbacks are moved onto the UI thread with runOnUiThread before they touch views or
     * call the hooks.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any received message rebuilds the whole list, whichever conversation it
                    // belongs to.
                    refreshMessageList();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        // Only commands addressed to this conversation reach the
                        // onCmdMessageReceived hook. For example, a command sent to another group
                        // id is skipped.
                        if (groupId != null && groupId.equals(message.getTo())) {
                            ChattingActivity.this.onCmdMessageReceived(message);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_chatting);
        silentBar = findViewById(R.id.silentBar);
        ivTitle = findViewById(R.id.ivTitle);
        tvTitle = findViewById(R.id.tvTitle);
        btnRight = findViewById(R.id.btnRight);
        btnEnd = findViewById(R.id.btnEnd);
        loadingView = findViewById(R.id.pbLoading);
        screenCastController = findViewById(R.id.screenCastController);
        activeTipHolder = new ActiveTipHolder(findViewById(R.id.activeTip));
        etMessage = findViewById(R.id.etMessage);
        attachmentPanel = findViewById(R.id.llAttachments);
        messageAdapter = new MessageAdapter((LinearLayout) findViewById(R.id.llMessages));
        chatToolMenu = new ChatToolMenu((LinearLayout) findViewById(R.id.llMenu));
        ivTitle.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        findViewById(R.id.btnAttach).setOnClickListener(this);
        // Adds one button per ATTACHMENT_ITEMS entry. A tap hides the panel and then passes the
        // entry's string id. For example, tapping the R.string.attach_vote button calls
        // onAttachmentClick(R.string.attach_vote).
        for (final int item : ATTACHMENT_ITEMS) {
            Button button = new Button(this);
            button.setText(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentPanel.setVisibility(View.GONE);
                    onAttachmentClick(item);
                }
            });
            attachmentPanel.addView(button);
        }

        // If the SDK's current user is not the account's uid, this logs in as that uid before the
        // conversation is looked up.
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (!TextUtils.equals(uid, EMClient.getInstance().getCurrentUser())) {
            EMClient.getInstance().login(uid);
        }
        groupId = getIntent().getStringExtra("imGroupName");
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", true);
        chatFrom = getIntent().getIntExtra(ArgumentKeys.KEY_FROM, 0);
        // The final true asks the SDK to create the conversation if it does not exist yet, so
        // conversation is set for MessageAdapter.
        conversation = EMClient.getInstance().chatManager().getConversation(groupId,
                isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // Registered here and removed in onDestroy, so callbacks come only while the screen
        // exists.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        // A group already stored on the device is applied at once. Otherwise it is fetched from
        // the server, except when the screen was opened from a course; in that case no group is
        // loaded here.
        if (isGroupChat) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                onGroupLoaded(group);
            } else if (chatFrom != ArgumentKeys.FROM_COURSE) {
                joinGroup(groupId);
            }
        }
        updateRightButton();
        showUnfinishedActiveTip();
        loadWelcomeMessages();
        // Runs last, so the conversation's stored messages are shown once every view exists.
        refreshMessageList();
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnSend) {
            String text = etMessage.getText().toString();
            // Text that is empty or only whitespace is not sent. The field is cleared only when
            // onSendMessage returns true, and here that is always the case.
            if (!text.trim().isEmpty()) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.addBody(new EMTextMessageBody(text));
                if (onSendMessage(message, null, false)) {
                    etMessage.setText("");
                }
            }
        } else if (id == R.id.btnAttach) {
            // Each tap on the attach button toggles the panel between shown and gone.
            attachmentPanel.setVisibility(attachmentPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /** Sends a message of this chat; true once it is sent. */
    public boolean onSendMessage(EMMessage message, Attachment att, boolean openChat) {
        // The recipient and the chat type always come from this screen, whatever the caller set on
        // the message. Both senders and subclasses rely on that.
        message.setTo(groupId);
        message.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessageList();
        return true;
    }

    /** Loads the group from the chat server and hands it, or null, to onGroupLoaded. */
    public void joinGroup(final String targetGroupId) {
        // The group is fetched and stored on the device off the UI thread. The result, possibly
        // null, then goes to onGroupLoaded through the callback.
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() throws Exception {
                EMGroup group = EMGroupUtils.fetchGroupFromServer(targetGroupId);
                EMGroupUtils.saveGroup(group);
                return group;
            }
        }, taskTag).setCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                onGroupLoaded(group);
            }
        });
    }

    public void onGroupLoaded(EMGroup group) {
        // A null group leaves groupInfo and the title as they were.
        if (group == null) {
            return;
        }
        groupInfo = new ChatGroupInfo(group);
        tvTitle.setText(group.getGroupName());
        onGroupInfoChanged();
    }

    public void onGroupInfoChanged() {
    }

    public void updateRightButton() {
        btnRight.setVisibility(View.VISIBLE);
    }

    public boolean isCourseTeacher() {
        return false;
    }

    public void onMenuItemClick(int id) {
    }

    public void onAttachmentClick(int id) {
    }

    public void onCmdMessageReceived(EMMessage message) {
    }

    /** A tip about another member is shown in the group that the command is about. */
    public boolean shouldShowTip(EMMessage message) {
        // True only when the command targets this conversation and was sent by someone other than
        // the SDK's current user.
        return groupId != null && groupId.equals(message.getTo())
                && !message.getFrom().equals(EMClient.getInstance().getCurrentUser());
    }

    public void showUnfinishedActiveTip() {
    }

    public void loadWelcomeMessages() {
    }

    public void refreshMessageList() {
        messageAdapter.notifyMessagesChanged();
    }

    public ContactPersonInfo getContactInfo(String uid) {
        return contactManager.getContactPerson(uid);
    }

    /**
     * Packs the whole array as one JSON string under "uids". For example, ["u1","u2"] gives
     * {uids=["u1","u2"]}.
     */
    public HashMap buildAtParams(JSONArray atMsgIds) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uids", atMsgIds.toString());
        return map;
    }

    public String getShareTitle() {
        return groupInfo == null ? "" : groupInfo.getGroupName();
    }

    public void forwardMessage(String content) {
        startActivity(ForwardIntentBuilder.build(this, null, content));
    }

    /** Starts a live broadcast in this chat: a message carrying the broadcast's parameters. */
    public void startLive(String body) {
        // The visible text is the R.string.chat_live label. The broadcast's parameters travel in
        // the "liveParams" attribute.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(getString(R.string.chat_live)));
        message.setAttribute("liveParams", body);
        onSendMessage(message, null, false);
    }

    public void watchLive(String liveParamsJson) {
        try {
            // The JSON is URL-encoded so that characters such as braces, quotes and colons survive
            // as a single query value.
            WebOpener.getInstance().open(this, "", 2,
                    "https://learn.example/live/watch?params=" + URLEncoder.encode(liveParamsJson, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public void openWebForResult(String url, String title, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only builds the image message. It is sent later through addUploadingImage.
     */
    public EMMessage prepareImage(String path) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new EMImageMessageBody(new File(path)));
        return message;
    }

    public void addUploadingImage(EMMessage message) {
        onSendMessage(message, null, false);
    }

    public void sendVideo(Uri uri) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        message.addBody(new EMVideoMessageBody(uri));
        onSendMessage(message, null, false);
    }

    /** Intents naming a Fragment class open it in the generic fragment container. */
    public void startFragment(Intent intent) {
        startActivity(fragmentIntent(intent));
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(fragmentIntent(intent), requestCode);
    }

    private Intent fragmentIntent(Intent intent) {
        try {
            // Rebuilds the intent through ActivityJumper, using the class named by the intent's
            // component and its extras. If that class cannot be loaded, the intent is used
            // unchanged. The intent must carry a component.
            return ActivityJumper.intentFor(this, Class.forName(intent.getComponent().getClassName()), intent.getExtras());
        } catch (ClassNotFoundException e) {
            return intent;
        }
    }

    /** The tip bar of activities that the user has not looked at yet. */
    public static class ActiveTipHolder {
        public final View layout;
        public final TextView tvContent;
        public final View ivClose;

        ActiveTipHolder(View layout) {
            this.layout = layout;
            tvContent = layout.findViewById(R.id.tvActiveTip);
            ivClose = layout.findViewById(R.id.ivActiveClose);
        }
    }

    /** Loads a group's unfinished activities from the activity server. */
    public static class ActiveManager {
        interface Api {
            @GET("chat/active/unfinished")
            Call<DataModel<NoFinishActiveInfo>> loadUnfinished(@Query("groupId") String groupId, @Query("puid") String puid);
        }

        /** Hands a NoFinishActiveInfo, or null, to the callback. */
        public void loadUnfinishedActive(android.content.Context context, String groupId, final AsyncCallback callback) {
            // Retrofit on Android delivers enqueue callbacks on the main thread, so the callback
            // may touch views.
            ApiClientFactory.create("https://learn.example/").build(Api.class)
                    .loadUnfinished(groupId, AccountManager.getInstance().getAccount().getPuid())
                    .enqueue(new Callback<DataModel<NoFinishActiveInfo>>() {
                        @Override
                        public void onResponse(Call<DataModel<NoFinishActiveInfo>> call, Response<DataModel<NoFinishActiveInfo>> response) {
                            DataModel<NoFinishActiveInfo> body = response.body();
                            // The callback gets the data only when a body arrived and its result
                            // is 1. A missing body, any other result, or a network failure gives
                            // null.
                            callback.onPostExecute(body != null && body.getResult() == 1 ? body.getData() : null);
                        }

                        @Override
                        public void onFailure(Call<DataModel<NoFinishActiveInfo>> call, Throwable t) {
                            callback.onPostExecute(null);
                        }
                    });
        }
    }

    /** Shows the conversation's messages, one line each: the sender and the text. */
    public class MessageAdapter {
        private final LinearLayout container;

        MessageAdapter(LinearLayout container) {
            this.container = container;
        }

        /**
         * Clears every row and rebuilds one per stored message. The cost therefore grows with the
         * conversation's length on each refresh.
         */
        public void notifyMessagesChanged() {
            container.removeAllViews();
            for (EMMessage message : conversation.getAllMessages()) {
                TextView row = new TextView(ChattingActivity.this);
                ContactPersonInfo sender = getContactInfo(message.getFrom());
                row.setText((sender == null ? message.getFrom() : sender.getShowName()) + ": " + text(message));
                container.addView(row);
            }
        }

        private String text(EMMessage message) {
            EMMessageBody body = message.getBody();
            if (body instanceof EMTextMessageBody) {
                return ((EMTextMessageBody) body).getMessage();
            }
            // A text body shows its text. Image and video messages show a fixed placeholder label,
            // and any other type shows an empty string.
            switch (message.getType()) {
                case IMAGE:
                    return "[图片]";
                case VIDEO:
                    return "[视频]";
                default:
                    return "";
            }
        }
    }

    /** The contacts that the chat knows, by user id; an unknown user shows their id. */
    public static class ContactManager {
        private final Map<String, ContactPersonInfo> contacts = new HashMap<>();

        public ContactPersonInfo getContactPerson(String uid) {
            // The first lookup of a uid stores a new ContactPersonInfo holding only that uid.
            // Later lookups of the same uid return that same object.
            ContactPersonInfo contact = contacts.get(uid);
            if (contact == null) {
                contact = new ContactPersonInfo();
                contact.setUid(uid);
                contacts.put(uid, contact);
            }
            return contact;
        }
    }

    /** The bottom menu: one button per entry; a tap hands the entry's string id to onMenuItemClick. */
    public class ChatToolMenu {
        private final LinearLayout container;

        ChatToolMenu(LinearLayout container) {
            this.container = container;
        }

        public void setMenuItems(List<ChatMenuItem> items) {
            // Each call replaces every existing button with the given items.
            container.removeAllViews();
            for (final ChatMenuItem item : items) {
                Button button = new Button(ChattingActivity.this);
                button.setText(item.getTitleRes());
                button.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry's title string resource is what identifies the item to
                        // onMenuItemClick.
                        onMenuItemClick(item.getTitleRes());
                    }
                });
                container.addView(button);
            }
        }
    }

    /** Writes a group's description on the chat server; the callback gets the group, or null. */
    public class GroupDescriptionHelper {
        public void updateDescription(final String targetGroupId, final JSONObject description, final AsyncCallback callback) {
            TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
                @Override
                public EMGroup doInBackground() throws Exception {
                    // The description is written as JSON text and the group is then read back from
                    // the server, so groupInfo reflects the stored state.
                    EMClient.getInstance().groupManager().changeGroupDescription(targetGroupId, description.toString());
                    return EMGroupUtils.fetchGroupFromServer(targetGroupId);
                }
            }, taskTag).setCallback(new TaskCallback<EMGroup>() {
                @Override
                public void onComplete(EMGroup group) {
                    // groupInfo is replaced only on success. An error leaves it as it was and
                    // hands the callback null.
                    groupInfo = new ChatGroupInfo(group);
                    callback.onPostExecute(group);
                }

                @Override
                public void onError(Throwable error) {
                    callback.onPostExecute(null);
                }
            });
        }
    }
}
