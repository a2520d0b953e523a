/*
 * The reply editor of a topic: reads the reply being edited ("editReply") and the reply answered
 * ("replyTo") from the arguments, shows the editor that prepareEditorArguments opens, saves the
 * draft when the screen pauses, and sends the reply with the subclass's post fields. The server's
 * result goes to onReplySubmitted; the default resultCallback shows the reply and hands it back
 * as the activity result.
 */
package group.reply.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.ContactsApi;
import app.network.ApiClientFactory;
import e.o.g.GsonProvider;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Subclasses supply the post fields, editor arguments, draft store and the handling of an accepted
 * reply; onCreateView binds the views before calling prepareEditorArguments, so openEditor and
 * sendReply need the view to exist.
 */
public abstract class BaseReplyFragment extends Fragment {

    /**
     * The default one set in onCreate expects the TopicReply under "reply" and passes the whole
     * bundle on as the activity result's extras.
     */
    public interface ResultCallback {
        void onResult(Bundle result);
    }

    /**
     * The form-encoded body goes to the GROUP_HOST client, and the answer is read as raw text so
     * it can be both parsed and kept.
     */
    interface ReplyApi {
        @POST("apis/topic/reply")
        Call<ResponseBody> reply(@Body RequestBody body);
    }

    public Context context;
    public int inputType;
    public int imageMaxCount = 9;
    public int canChooseOriginalImage;
    public int maxImageWidth = 1080;
    public TopicReply editingReply;
    public TopicReply replyTo;
    public ResultCallback resultCallback;
    /**
     * The reply's images: openEditor replaces them, onPause saves them with the draft, onExit
     * empties them, and a reply with images but no text may still be sent.
     */
    private final ArrayList<AlbumItem> images = new ArrayList<>();
    /**
     * Handed unchanged to onReplySubmitted and emptied by onExit.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Null until onCreateView, which is why onPause checks it.
     */
    private EditText editorView;
    private TextView replyShownView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Missing arguments read as an empty Bundle, so inputType becomes 0 and both replies null;
        // a subclass's restoreState can return false to close the activity, and then no
        // resultCallback is set.
        if (!restoreState(getArguments() == null ? new Bundle() : getArguments())) {
            getActivity().finish();
            return;
        }
        // It writes to replyShownView, so it works only after onCreateView; a subclass may replace
        // it.
        resultCallback = new ResultCallback() {
            @Override
            public void onResult(Bundle result) {
                TopicReply reply = result.getParcelable("reply");
                replyShownView.setText(reply.getCreater_name() + ": " + reply.getContent());
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtras(result));
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_reply, container, false);
        editorView = view.findViewById(R.id.reply_editor);
        replyShownView = view.findViewById(R.id.reply_shown);
        view.findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        // Runs after the views are found because openEditor writes to editorView.
        prepareEditorArguments();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The draft keeps the untrimmed text, an empty at-to string and the current images.
        if (editorView != null) {
            saveDraft(editorView.getText().toString(), "", images);
        }
    }

    public boolean restoreState(Bundle bundle) {
        inputType = bundle.getInt("inputType");
        editingReply = bundle.getParcelable("editReply");
        replyTo = bundle.getParcelable("replyTo");
        return true;
    }

    public boolean isEditMode() {
        return editingReply != null;
    }

    /** Shows the editor with the hint, the text and the images of the arguments. */
    public void openEditor(Bundle bundle) {
        editorView.setHint(bundle.getString("hintText"));
        editorView.setText(bundle.getString("historyText"));
        // Images are replaced, not added to; a missing "historyImages" list leaves none, and a
        // missing hint or text clears that field.
        images.clear();
        List<AlbumItem> historyImages = bundle.getParcelableArrayList("historyImages");
        if (historyImages != null) {
            images.addAll(historyImages);
        }
    }

    /** Sends the editor's text with the post fields; an empty reply is not sent. */
    public void sendReply() {
        // Text of spaces only with no images ends here, so nothing is posted; "  " with one image
        // is still sent with empty content.
        final String content = editorView.getText().toString().trim();
        if (content.isEmpty() && images.isEmpty()) {
            return;
        }
        // The subclass's fields must form a query without a trailing "&"; for fields "topicId=5"
        // and text "hi there" the body is "topicId=5&content=hi%20there".
        String body = buildPostFields() + "&content=" + android.net.Uri.encode(content);
        ApiClientFactory.create(ContactsApi.GROUP_HOST).build(ReplyApi.class)
                .reply(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // An unsuccessful response has a null body, so the
                            // NullPointerException lands in the catch and reaches onFailure like
                            // any parse error.
                            String json = response.body().string();
                            TData<ReplyResult> res = GsonProvider.get().fromJson(json, new TypeToken<TData<ReplyResult>>() {
                            }.getType());
                            res.setJson(json);
                            // Only a result code of 1 with data counts as success; any other code
                            // becomes a failure carrying the server's error message.
                            if (res.getResult() == 1 && res.getData() != null) {
                                onReplySubmitted(res, content, res.getData().getAtTo(), attachments);
                            } else {
                                onFailure(call, new Exception(res.getErrorMsg()));
                            }
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The toast needs a Context; String.valueOf shows "null" when the error
                        // has no message.
                        if (context != null) {
                            Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** Ends the editing after a sent reply. */
    public void finishEditing() {
        // Passes the editor's current text to onExit.
        onExit(editorView.getText().toString());
    }

    /** Leaves the editor empty. */
    public void onExit(String content) {
        editorView.setText("");
        images.clear();
        attachments.clear();
    }

    /**
     * Null, empty or unparsable JSON all give an empty list, so callers never get null.
     */
    public List<AlbumItem> parseImages(String json) {
        List<AlbumItem> list = null;
        if (json != null && !json.isEmpty()) {
            try {
                list = GsonProvider.get().fromJson(json, new TypeToken<List<AlbumItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<AlbumItem>() : list;
    }

    /**
     * Order counts: images match only position by position on both the media path and the media
     * URL, where TextUtils.equals treats two nulls as equal; [A, B] against [B, A] is false.
     */
    public boolean isSameImages(List<AlbumItem> images, List<AlbumItem> others) {
        if (images.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < images.size(); i++) {
            AlbumItem a = images.get(i);
            AlbumItem b = others.get(i);
            if (!android.text.TextUtils.equals(a.getMediaPath(), b.getMediaPath())
                    || !android.text.TextUtils.equals(a.getMediaUrl(), b.getMediaUrl())) {
                return false;
            }
        }
        return true;
    }

    public abstract void prepareEditorArguments();

    public abstract void onAttachmentsChanged(List<Attachment> attachments);

    public abstract void restoreCachedReply(Bundle bundle);

    public abstract void onStartEditing();

    public abstract void onRedPacketReply(AttRedPacket packet, ReplyResult proof, List<Attachment> attachments);

    /**
     * Called only on success, with the trimmed text, the server's at-to list and the attachments
     * list.
     */
    public abstract void onReplySubmitted(TData<ReplyResult> res, String replyStr, List<AtToInfo> atToInfos, List<Attachment> attachments);

    public abstract void startRedPaperPicker();

    public abstract void openGroupBbs();

    public abstract void openAddQuestionPage();

    public abstract String buildPostFields();

    public abstract void saveDraft(String content, String atTo, List<AlbumItem> images);
}
