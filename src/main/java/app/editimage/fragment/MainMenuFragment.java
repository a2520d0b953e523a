/*
 * Turns clicks on six tool buttons into changes of the global SaveMode and the activity's panel
 * manager. Each click maps its button to a mode, and clicking the active tool again maps to NONE.
 * The click then updates the paint and mosaic highlights and either returns to main or closes the
 * current panel, stores the new mode, restores mainBitmap and opens the tool. Text launches
 * AddTextActivity. Crop and palette first run the activity's save listener and open their screens
 * on editActivity.filePath only once it completes. The other tools switch a fixed panel and show
 * it. create must be used, since it sets editActivity and resets the mode to NONE.
 */
package app.editimage.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImage;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.AddTextActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.PaletteActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.editimage.panel.EditCallback;
import app.editimage.panel.EditPanel;

import java.io.File;

@NBSInstrumented
public class MainMenuFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private View paintButton;
    private View cropButton;
    private View paletteButton;
    private View textButton;
    private View stickersButton;
    private View mosaicButton;

    /**
     * Set only by create, and every click handler dereferences it.
     */
    private EditImageActivity editActivity;
    /**
     * Optional; called before switching to any mode other than NONE.
     */
    private OnActionDoneListener callback;

    /**
     * Resetting the shared mode means a new menu starts with no tool selected, whatever mode was
     * left set before.
     */
    public static MainMenuFragment create(EditImageActivity activity) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.editActivity = activity;
        // 初始化模式为空,表示没有任何编辑操作
        SaveMode.getInstance().setMode(SaveMode.EditMode.NONE);
        return fragment;
    }

    /**
     * Static entry points used from the anonymous save callbacks to reach this instance's private
     * methods.
     */
    private static void triggerCrop(MainMenuFragment fragment) {
        fragment.startCrop();
    }

    private static void triggerPalette(MainMenuFragment fragment) {
        fragment.startPalette();
    }

    private void startCrop() {
        // Reads from the activity's current file and writes a file of the same name in the testCrop
        // directory under the external storage root; startPalette uses the same pair.
        File oldFile = new File(editActivity.filePath);
        File tmpFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/testCrop/" + oldFile.getName());
        CropImage.activity(Uri.fromFile(oldFile))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setBorderLineColor(-1)
                .setBorderCornerColor(-1)
                .setBorderCornerOffset(-5.0F)
                .setBorderCornerThickness(10.0F)
                .setGuidelinesThickness(0.0F)
                .setOutputUri(Uri.fromFile(tmpFile))
                .start(editActivity);
    }

    private void startPalette() {
        File oldFile = new File(editActivity.filePath);
        File tmpFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/testCrop/" + oldFile.getName());
        Bundle bundle = new Bundle();
        // The palette screen receives both locations as Uris under the keys "inputUrl" and
        // "outputUrl".
        bundle.putParcelable("inputUrl", Uri.fromFile(oldFile));
        bundle.putParcelable("outputUrl", Uri.fromFile(tmpFile));
        PaletteActivity.start(editActivity, bundle);
    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainMenuFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainMenuFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", container);
        rootView = inflater.inflate(R.layout.image_edit_fragment_edit_image_main_menu, null);

        //get the views
        stickersButton = rootView.findViewById(R.id.btn_stickers);
        cropButton = rootView.findViewById(R.id.btn_crop);
        paletteButton = rootView.findViewById(R.id.btn_Palette);
        textButton = rootView.findViewById(R.id.btn_text);
        paintButton = rootView.findViewById(R.id.btn_paint);
        mosaicButton = rootView.findViewById(R.id.btn_mosaic);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All six buttons share onClick, which tells them apart by identity in getModeForView.
        stickersButton.setOnClickListener(this);
        paletteButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);


        // 获取当前的编辑模式
        SaveMode.EditMode cultMode = SaveMode.getInstance().getMode();
        // 获取点击的按钮对应的编辑模式
        SaveMode.EditMode mode = getModeForView(v);

        // 重复点击同一按钮则取消当前模式
        if (cultMode == mode) {
            // Clicking the active tool again, for example PAINT while in PAINT, yields NONE, which
            // sends the activity back to main below.
            mode = SaveMode.EditMode.NONE;
        }

        // Only paint and mosaic keep a selected highlight. The old one is cleared first, so a
        // repeat click, which goes from PAINT to NONE, ends with the button unselected.
        if (cultMode == SaveMode.EditMode.PAINT || cultMode == SaveMode.EditMode.MOSAIC) {
            // 涂鸦和马赛克按钮的状态复原为未选中
            View currentButton = getButtonForMode(cultMode);
            currentButton.setSelected(false);
        }

        if (mode == SaveMode.EditMode.PAINT || mode == SaveMode.EditMode.MOSAIC) {
            // 涂鸦和马赛克按钮的状态变为选中状态
            View currentButton = getButtonForMode(mode);
            currentButton.setSelected(true);
        }

        // In the NONE branch this method stores no new mode itself and only calls backToMain.
        if (mode == SaveMode.EditMode.NONE) {
            // No Edit Mode selected
            editActivity.backToMain();
        } else {
            if (callback != null) {
                callback.onActionDone();
            }

            // 完成当前正在编辑的操作
            EditPanel current = editActivity.panelManager.getCurrentPanel();
            // Null when no panel is active yet; otherwise that panel is told to return to the main
            // view before the new mode is stored.
            if (current != null) {
                current.showMainPanel();
            }

            // 将模式保存
            SaveMode.getInstance().setMode(mode);
            // 恢复正真编辑的图片
            editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            // 进入相应的模式,并且显示相应的面板
            if (mode == SaveMode.EditMode.TEXT) {
                // 添加文字
                AddTextActivity.start(editActivity, 65280);
                // 切换到对应的面板
                editActivity.panelManager.setCurrentPanel(editActivity.panelManager.getPanel(mode));
            } else if (mode == SaveMode.EditMode.CROP) {
                // 剪切
                editActivity.new SaveClickListener(false, new EditCallback() {
                    @Override
                    public void onComplete() {
                        // Runs only after the save started by SaveClickListener reports
                        // completion, so cropping opens the file as saved. The panel switch below
                        // happens right away, not after the save.
                        triggerCrop(MainMenuFragment.this);
                    }
                }).onClick(null);
                // 切换到对应的面板
                editActivity.panelManager.setCurrentPanel(editActivity.panelManager.getPanel(mode));
            } else if (mode == SaveMode.EditMode.PALETTE) {
                // 画板
                editActivity.new SaveClickListener(false, new EditCallback() {
                    @Override
                    public void onComplete() {
                        // As with crop, the palette screen opens only once the save completes.
                        triggerPalette(MainMenuFragment.this);
                    }
                }).onClick(null);
                // 切换到对应的面板
                editActivity.panelManager.setCurrentPanel(editActivity.panelManager.getPanel(mode));
            } else {
                // 涂鸦、马赛克、贴图用固定的Fragment来进行切换
                editActivity.panelManager.switchPanel(mode);
                // 显示当前面板
                editActivity.panelManager.getCurrentPanel().showTextInput();
            }
        }
        NBSActionInstrumentation.onClickEventExit();

    }


    /**
     * 根据view返回其对应的模式
     */
    private SaveMode.EditMode getModeForView(View v) {
        // Any view other than the six buttons maps to NONE.
        SaveMode.EditMode mode = SaveMode.EditMode.NONE;
        if (v == stickersButton) {
            mode = SaveMode.EditMode.STICKERS;
        } else if (v == paletteButton) {
            mode = SaveMode.EditMode.PALETTE;
        } else if (v == cropButton) {
            mode = SaveMode.EditMode.CROP;
        } else if (v == textButton) {
            mode = SaveMode.EditMode.TEXT;
        } else if (v == paintButton) {
            mode = SaveMode.EditMode.PAINT;
        } else if (v == mosaicButton) {
            mode = SaveMode.EditMode.MOSAIC;
        }
        return mode;
    }

    /**
     * Returns null for NONE, but onClick only asks for PAINT and MOSAIC, so setSelected is never
     * called on null there.
     */
    private View getButtonForMode(SaveMode.EditMode mode) {
        View button = null;
        switch (mode) {
            case PAINT:
                button = paintButton;
                break;
            case MOSAIC:
                button = mosaicButton;
                break;
            case STICKERS:
                button = stickersButton;
                break;
            case CROP:
                button = cropButton;
                break;
            case PALETTE:
                button = paletteButton;
                break;
            case TEXT:
                button = textButton;
                break;
            default:
                break;
        }
        return button;
    }

    /**
     * Ignored before onCreateView has found the buttons. Otherwise it goes through the same toggle
     * logic, so calling it while in PAINT turns painting off.
     */
    public void clickPaintButton() {
        if (paintButton == null) {
            return;
        }
        onClick(paintButton);
    }

    /**
     * Passing null is allowed; onClick checks before calling.
     */
    public void setCallback(OnActionDoneListener callback) {
        this.callback = callback;
    }

    /**
     * Lets the host finish its own pending work before the menu switches to another tool.
     */
    public interface OnActionDoneListener {
        /**
         * 切换到新的编辑模式前回调
         */
        void onActionDone();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainMenuFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainMenuFragment.class.getName(), this);
        super.onPause();
    }
}
