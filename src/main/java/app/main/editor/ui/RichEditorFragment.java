/*
 * The topic editor: a title, the content (kept as HTML, with the images it shows), attachments and
 * the group's labels to tick. The hosting screen drives it (requestEditorData, checkEditorData,
 * setLabelEdit, getLabelEditData, addAttachments) and hears it through EditorListener. In
 * onEditorData and onEmptyChecked the flag is true when the editor is empty.
 */
package app.main.editor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.bean.ListTagInfo;
import com.elnoren.mobile.note.bean.TagsHeadInfo;
import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import app.main.editor.ResultCallback;
import app.main.editor.rich.EditorTools;
import app.main.editor.rich.RichTextConverter;

/**
 * The view fields are set in onCreateView, so setEditorData, setLabelEdit, addAttachments and the
 * data requests need the view to exist. editorListener must be set before onViewCreated, which
 * calls it directly, and before any tap or text change.
 */
public class RichEditorFragment extends Fragment {

    public interface EditorListener {
        void onEditorShown();

        void onLabelButtonClick(String button);

        void onAttachmentUploaded(UploadAttachment attachment);

        void onEditStart();

        void onEditStop();

        boolean isEditable();

        void onKeyboardChanged(boolean shown);

        void onEditorClosed();

        void onTempAttachmentRemoved();

        void onContentChanged(boolean hasContent);

        void onError(int code, String err);

        void onTempAttachment(Attachment attachment);

        void onEditorData(EditorData data, boolean isEmpty, int mode);

        void onEmptyChecked(boolean isEmpty, int mode);

        void onEditorInit();
    }

    public interface ToolActionListener {
        boolean onGroupToolClick();

        boolean onPunchToolClick();

        boolean onQuestionToolClick();
    }

    private EditorListener editorListener;
    private ToolActionListener toolActionListener;
    /**
     * Only the draft id is kept here; title, content, images and attachments are rebuilt from the
     * views and lists on each request.
     */
    private EditorData editorData = new EditorData();
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * The image sources are kept apart from the EditText, which holds only plain text;
     * buildEditorData appends them after the text as <img> paragraphs.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * setLabelEdit replaces the whole list. Each CheckBox writes its tick straight into its label
     * object, and getLabelEditData reads the ticks from there.
     */
    private List<ListTagInfo> labels = new ArrayList<>();
    private EditText titleView;
    private EditText contentView;
    private LinearLayout labelsView;
    private TextView attachmentsView;

    public RichEditorFragment() {
    }

    /**
     * setArguments keeps args in the fragment's saved state, so they survive even though the
     * platform recreates the fragment through the no-argument constructor.
     */
    public RichEditorFragment(Bundle args) {
        setArguments(args);
    }

    public void setEditorListener(EditorListener listener) {
        this.editorListener = listener;
    }

    public void setToolActionListener(ToolActionListener listener) {
        this.toolActionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rich_editor, container, false);
        titleView = view.findViewById(R.id.et_title);
        contentView = view.findViewById(R.id.et_content);
        labelsView = view.findViewById(R.id.ll_labels);
        attachmentsView = view.findViewById(R.id.tv_attachments);
        // The host tells the two label buttons apart by these two strings.
        view.findViewById(R.id.btn_label_edit).setOnClickListener(v -> editorListener.onLabelButtonClick("BUTTON_EDIT"));
        view.findViewById(R.id.btn_label_new).setOnClickListener(v -> editorListener.onLabelButtonClick("BUTTON_OPEN"));

        // Missing arguments act as an empty bundle, so every key below is optional except
        // list_tools.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getParcelable("editorData") != null) {
            setEditorData(args.getParcelable("editorData"));
        }
        // append adds to whatever setEditorData put there, so "content" comes after the draft's
        // text.
        if (args.getString("content") != null) {
            contentView.append(args.getString("content"));
        }
        ArrayList<Attachment> given = args.getParcelableArrayList("listAttachment");
        if (given != null) {
            attachments.addAll(given);
        }
        // Only each picture's URL is kept; these join the images the editor shows.
        ArrayList<ForwardPictureInfo> pictures = args.getParcelableArrayList("pictureList");
        if (pictures != null) {
            for (ForwardPictureInfo picture : pictures) {
                images.add(picture.getUrl());
            }
        }
        if (args.getString("labelTag") != null) {
            setLabelEdit(args.getString("labelTag"), null);
        }
        showAttachments();
        // showTools loops over this array directly, so list_tools must be present.
        showTools(view.findViewById(R.id.ll_tools), args.getIntArray("list_tools"));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editorListener.onContentChanged(!isEmpty());
            }
        };
        // One watcher serves both fields. It is added only after the arguments are shown, so
        // filling the editor from them reports no change. Each later edit reports whether any
        // title, text, image or attachment remains.
        titleView.addTextChangedListener(watcher);
        contentView.addTextChangedListener(watcher);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the views are bound and the arguments applied, so the host may call the
        // setters from here.
        editorListener.onEditorInit();
    }

    /**
     * A button for each tool of the list that the host screen serves (ToolActionListener): the last
     * three of every writer's tools open the group page, a punch and a question. The editor has no
     * action for the others.
     */
    private void showTools(LinearLayout toolsView, int[] tools) {
        // For a tool with no action, the default branch's continue skips addView. For example,
        // tools {1, 12} give one button, the punch button.
        for (int tool : tools) {
            Button button = new Button(getContext());
            switch (tool) {
                case EditorTools.ELEVENTH_TOOL:
                    button.setText(R.string.editor_tool_group);
                    button.setOnClickListener(v -> toolActionListener.onGroupToolClick());
                    break;
                case EditorTools.TWELFTH_TOOL:
                    button.setText(R.string.editor_tool_punch);
                    button.setOnClickListener(v -> toolActionListener.onPunchToolClick());
                    break;
                case EditorTools.THIRTEENTH_TOOL:
                    button.setText(R.string.editor_tool_question);
                    button.setOnClickListener(v -> toolActionListener.onQuestionToolClick());
                    break;
                default:
                    continue;
            }
            toolsView.addView(button);
        }
    }

    /** Shows the given title and rich content under the given draft id. */
    public void setEditorData(EditorData data) {
        editorData.setId(data.getId());
        titleView.setText(data.getTitle());
        // Cleared so that no image of an earlier draft stays behind; with empty content the list
        // stays empty.
        images.clear();
        if (!TextUtils.isEmpty(data.getContent())) {
            // convert calls back before it returns, so images is filled by the time setEditorData
            // ends.
            RichTextConverter.with(getContext()).convert(data.getContent(), new RichTextConverter.ConvertCallback() {
                @Override
                public void onConverted(String rtfContent, List<String> pics) {
                    images.addAll(pics);
                }

                // The retry strips each <img> whose src holds only characters up to 0x20, which
                // trim() removes, and passes this same callback, so the pictures left still reach
                // images.
                @Override
                public void onFailed() {
                    // An image without a source can't be kept; the draft's other images are.
                    RichTextConverter.with(getContext()).convert(data.getContent()
                            .replaceAll("(?i)<img[^>]*\\ssrc\\s*=\\s*[\"'][\\x00-\\x20]*[\"'][^>]*>", ""), this);
                }
            });
            // The <img> tags are removed before Html.fromHtml, so no image shows up inside the
            // text; the images live in the images list.
            contentView.setText(Html.fromHtml(data.getContent().replaceAll("<img[^>]*>", "")).toString().trim());
        }
    }

    private boolean isEmpty() {
        // Whitespace-only title and text count as empty. The editor is empty only when both are
        // blank and it has no images and no attachments.
        return titleView.getText().toString().trim().isEmpty() && contentView.getText().toString().trim().isEmpty()
                && images.isEmpty() && attachments.isEmpty();
    }

    private EditorData buildEditorData() {
        EditorData data = new EditorData();
        data.setId(editorData.getId());
        data.setTitle(titleView.getText().toString());
        String text = contentView.getText().toString();
        data.setText(text);
        // For example, text "Hi" with image a.png gives Html.toHtml of the text followed by
        // <p><img src="a.png"></p>. Empty text gives only the image paragraphs.
        StringBuilder html = new StringBuilder(text.isEmpty() ? "" : Html.toHtml(contentView.getText()));
        for (String image : images) {
            html.append("<p><img src=\"").append(image).append("\"></p>");
        }
        data.setContent(html.toString());
        data.getImgList().addAll(images);
        data.getAttachmentList().addAll(attachments);
        return data;
    }

    /** Mode 0 asks to leave, 1 to send, 2 to save a draft; the data arrives in onEditorData. */
    public void requestEditorData(int mode, boolean fromDraft) {
        // Builds a fresh EditorData on each call and answers before returning.
        editorListener.onEditorData(buildEditorData(), isEmpty(), mode);
    }

    /** An auto-save (mode 2) hands the data on at once; the other modes first report whether the editor is empty. */
    public void checkEditorData(int mode) {
        // For example, checkEditorData(1) calls onEmptyChecked(isEmpty(), 1), while
        // checkEditorData(2) goes straight to onEditorData.
        if (mode == 2) {
            requestEditorData(mode, false);
        } else {
            editorListener.onEmptyChecked(isEmpty(), mode);
        }
    }

    public void addAttachments(ArrayList<Attachment> list) {
        // Nothing checks for duplicates: the same attachment added twice is listed and counted
        // twice.
        attachments.addAll(list);
        showAttachments();
        editorListener.onContentChanged(!isEmpty());
    }

    private void showAttachments() {
        attachmentsView.setText(getString(R.string.editor_attachment_count, attachments.size()));
    }

    /**
     * Shows the labels of a TagsHeadInfo JSON, ticking the selected ones; answers the ticked uuids.
     * Labels that are all new (one just created) join those shown, which keep their state; a list
     * holding shown labels (the labels left) replaces them.
     */
    public void setLabelEdit(String json, ResultCallback callback) {
        // A JSON that parses to null, or that has no list, gives an empty list. That list cannot
        // be joined, so it replaces every shown label.
        TagsHeadInfo head = new Gson().fromJson(json, TagsHeadInfo.class);
        List<ListTagInfo> given = head == null || head.getList() == null ? new ArrayList<>() : head.getList();
        // joining starts true only for a non-empty list and stays true only if no given uuid
        // matches a shown one. With shown {A, B}: given {C} gives {A, B, C}, and A and B keep
        // their ticks; given {A} gives just {A}, ticked as the JSON says.
        boolean joining = !given.isEmpty();
        for (ListTagInfo label : given) {
            for (ListTagInfo shown : labels) {
                joining &= !TextUtils.equals(shown.getUuid(), label.getUuid());
            }
        }
        if (joining) {
            // The shown labels go first and keep their objects, so their ticks carry over.
            given.addAll(0, labels);
        }
        labels = given;
        // The boxes are rebuilt from scratch on every call, one for each label in list order.
        labelsView.removeAllViews();
        for (ListTagInfo label : labels) {
            CheckBox box = new CheckBox(getContext());
            box.setText(label.getName());
            // Only getSelected() == 1 is ticked. Unticking writes 0, not the old value.
            box.setChecked(label.getSelected() == 1);
            box.setOnCheckedChangeListener((button, checked) -> label.setSelected(checked ? 1 : 0));
            labelsView.addView(box);
        }
        // onCreateView passes null, so labels from the arguments load without an answer.
        if (callback != null) {
            getLabelEditData(callback);
        }
    }

    /** Answers the uuids of the ticked labels as a JSON array ("[]" when none). */
    public void getLabelEditData(ResultCallback callback) {
        // The uuids follow the order of labels and include only the ticked ones.
        JSONArray uuids = new JSONArray();
        for (ListTagInfo label : labels) {
            if (label.getSelected() == 1) {
                uuids.put(label.getUuid());
            }
        }
        callback.onResult(uuids.toString());
    }
}
