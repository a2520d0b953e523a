/*
 * Collects a line of text and a color and either hands them to the editing activity as a text
 * sticker or returns them to the caller as an activity result. The arguments bundle supplies
 * colorConfig, operationType, textColor and inputText, and operationType 1 prefills the input. On
 * save, the path depends on whether stickerViews was supplied, which only create does. With a
 * list, the text goes to editActivity.addText; without one, it becomes RESULT_OK extras and the
 * host finishes. applyStickers runs a background task over editActivity.mainBitmap that draws
 * every sticker in the shared list in image coordinates, then empties the list and swaps in the
 * new bitmap.
 */
package app.editimage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.editimage.panel.EditCallback;
import app.editimage.panel.EditPanel;
import app.editimage.task.BaseImageTask;
import app.util.MatrixValues;

import java.util.List;

@NBSInstrumented
public class AddTextFragment extends BaseEditFragment implements EditPanel, View.OnClickListener {

    private View rootView;
    private EditText textInput;
    private View saveButton;
    private MainColorSelectorView colorSelector;
    /**
     * Starts red and can be overridden by the "textColor" argument, then by every pick in the
     * selector, so the value saved is the last color picked.
     */
    private int textColor = Color.RED;
    /**
     * Read from the "operationType" argument, so it is 0 when that is absent. The value 1 prefills
     * the input from "inputText", and the value is passed unchanged to addText or to the result
     * Intent.
     */
    private int operationType = 0;
    /**
     * Stays 0 until onCreateView copies it from the arguments, and it is only consumed when a
     * StickerOverlayTask is constructed.
     */
    private int colorConfig;
    /**
     * When built by create, this is the same list object as the activity's textStickerViews, so
     * onOverlayDone clearing it also empties the activity's list. When it is null, save takes the
     * activity-result path.
     */
    private List<TextStickerView> stickerViews;
    /**
     * Holds at most one pending overlay task: applyStickers cancels the previous one before
     * starting another, and onDestroy cancels whatever is left.
     */
    private AddTextFragment.StickerOverlayTask overlayTask;

    private NBSTraceUnit _nbs_trace;

    /**
     * Stores colorConfig as an argument and binds the activity and its sticker list, which selects
     * the in-editor save path. The activity must be non-null because its textStickerViews is read
     * here.
     */
    public static AddTextFragment create(EditImageActivity activtiy, int colorConfig) {
        AddTextFragment fragment = new AddTextFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", colorConfig);
        fragment.setArguments(bundle);

        fragment.editActivity = activtiy;
        fragment.stickerViews = activtiy.textStickerViews;
        return fragment;
    }

    /**
     * Leaves editActivity and stickerViews unset, so unless arguments are set later the defaults
     * hold: red, operationType 0, empty text, and save finishes the host activity with a result.
     */
    public static AddTextFragment newInstance() {
        AddTextFragment fragment = new AddTextFragment();
        return fragment;
    }

    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AddTextFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AddTextFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment", container);
        //初始化该Fragmnet的根View
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = inflater.inflate(R.layout.image_edit_fragment_edit_image_add_text, null);
        //初始化 EditText
        textInput = (EditText) rootView.findViewById(R.id.text_input);
        //初始化返回按钮,并添加点击监听器
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        //初始化保存按钮
        saveButton = rootView.findViewById(R.id.save_btn);
        //获取彩色滑块
        colorSelector = (MainColorSelectorView) rootView.findViewById(R.id.colorSlider);
        String mText = "";
        Bundle bd = getArguments();
        if (bd != null) {
            Bundle bundle = getArguments();
            // Each key has a default when missing: colorConfig 0, operationType 0, textColor keeps
            // red, and inputText is empty.
            colorConfig = bundle.getInt("colorConfig", 0);
            operationType = bundle.getInt("operationType");
            textColor = bundle.getInt("textColor", textColor);
            mText = bundle.getString("inputText", "");
        }

        // Only edit mode prefills the input, and the caret goes to the end; for "abc" the
        // selection becomes 3.
        if (operationType == 1) {
            textInput.setText(mText);
            if (!TextUtils.isEmpty(mText)) {
                //光标移到文字末尾
                textInput.setSelection(mText.length());
            }
        }
        // Applies the starting color so the preview matches what will be saved even if the
        // selector is never touched.
        textInput.setTextColor(textColor);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pick updates both the preview color and textColor, and the save handler reads
        // textColor.
        colorSelector.setOnColorSelector(new MainColorSelectorView.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                textInput.setTextColor(color);
                textColor = color;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Hides the keyboard before validating, so it closes even when the input is
                // rejected.
                hideKeyboard();
                String mColorText = textInput.getText().toString().trim();
                // The text is trimmed, so whitespace-only input such as "  " counts as empty; save
                // then does nothing and the panel stays open.
                if (TextUtils.isEmpty(mColorText)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (stickerViews != null) {
                    // Hands the text, color and operationType to the activity, updates this panel
                    // with code 8, and hides this view. showTextInput makes the view visible
                    // again.
                    editActivity.addText(mColorText, textColor, operationType);
                    editActivity.panelManager.updatePanel(AddTextFragment.this, 8);
                    rootView.setVisibility(View.GONE);
                } else {
                    //将文字、文字颜色和操作类型作为结果返回
                    Intent intent = new Intent();
                    intent.putExtra("text", mColorText);
                    intent.putExtra("textcolor", textColor);
                    intent.putExtra("operationType", operationType);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.back_btn) {
            //相应返回按钮  等价于按下实体返回键
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending task so its onOverlayDone cannot clear the sticker list or replace
        // the main bitmap after the fragment is gone.
        if (overlayTask != null && !overlayTask.isCancelled()) {
            overlayTask.cancel(true);
        }
    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public void onPanelReset() {

    }

    /**
     * 返回主菜单
     */
    @Override
    public void showMainPanel() {
        // Only hides the keyboard and shows the main image; rootView keeps its current visibility.
        hideKeyboard();
        editActivity.mainImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTextInput() {
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // The input is made focusable and given focus before showSoftInput, since the input method
        // only opens for the focused view.
        textInput.setFocusable(true);
        textInput.setFocusableInTouchMode(true);
        textInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) textInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textInput, 0);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Returns early when the fragment is detached, no view has focus or no input method is
        // active, because the focused view's window token is needed to hide the keyboard.
        if (this.getActivity() == null || this.getActivity().getCurrentFocus() == null || !this.isKeyboardActive()) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * @return 输入法是否处于激活状态
     */
    public boolean isKeyboardActive() {
        // The no-argument isActive reports whether any view in this process is currently served by
        // the input method, not just textInput.
        return inputMethodManager.isActive();
    }

    @Override
    public void applyStickers(EditCallback next) {
        // Cancels an unfinished task so the same stickers are not baked into the bitmap twice.
        if (overlayTask != null) {
            overlayTask.cancel(true);
        }
        overlayTask = new StickerOverlayTask(editActivity, next);
        // Runs on the shared thread pool rather than the default serial executor, with
        // editActivity.mainBitmap as the source image.
        overlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editActivity.mainBitmap);
    }

    private void updateColor(int color) {
    }


    /**
     * Supplies BaseImageTask's overlay hooks: drawOverlay paints the shared stickers onto the
     * given canvas, and onOverlayDone installs the finished bitmap.
     */
    private final class StickerOverlayTask extends BaseImageTask {
        protected StickerOverlayTask(EditImageActivity activity, EditCallback next) {
            super(activity, next, colorConfig);
        }

        @Override
        public void drawOverlay(Canvas canvas, Matrix m) {
            if (stickerViews == null) {
                return;
            }

            // 将屏幕坐标下的文字映射到原图坐标
            Matrix matrix = activity.mainImage.getDisplayMatrix(null);
            float[] values = new float[9];
            matrix.getValues(values);
            MatrixValues mv = new MatrixValues(values);
            mv = mv.inverse();
            values = mv.getValues();
            // Only translation and scale are taken from the inverse, and the translation is
            // truncated to whole pixels.
            int dx = (int) values[Matrix.MTRANS_X];
            int dy = (int) values[Matrix.MTRANS_Y];
            float sx = values[Matrix.MSCALE_X];
            float sy = values[Matrix.MSCALE_Y];

            // save and restore keep this transform from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(sx, sy);
            for (TextStickerView t : stickerViews) {
                // Each sticker draws with its own screen-space position, scale and rotation; the
                // canvas transform converts the result into bitmap space.
                t.drawText(canvas, t.textX, t.textY, t.textScale, t.textRotation);
            }
            canvas.restore();
        }

        @Override
        public void onOverlayDone(Bitmap overlay) {
            if (stickerViews == null) {
                return;
            }
            // Resets and drops every sticker before installing the overlay, so they are neither
            // drawn again on screen nor baked in by a later applyStickers.
            for (TextStickerView t : stickerViews) {
                t.clearText();
                t.resetView();
            }
            stickerViews.clear();
            editActivity.changeMainBitmap(overlay);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AddTextFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AddTextFragment.class.getName(), this);
        super.onPause();
    }
}
