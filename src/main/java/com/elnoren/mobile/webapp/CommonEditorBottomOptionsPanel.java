/*
 * Builds the bottom toolbar of a rich-text editor. It swaps two panels in and out of one
 * container: a paged grid of tools and a text-formatting panel. init inflates the bar into this
 * LinearLayout, sends every button's click to onClick, attaches the tool panel at once and keeps
 * the formatting panel detached until it is asked for. No flag records which panel is open;
 * onClick, hidePanel and isOperationShowing all read it from the last child of panelContainer, so
 * they depend on that child order. User actions leave through OnItemOperateListener, and
 * refreshStatus and setListStatus copy state back in from the shared RichTextEditor editing
 * status.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import lib.app.common.StringResources;
import app.mobile.base.util.DensityUtil;
import app.editor.RichTextEditor;
import lib.app.mobile.tools.BottomToolPagerAdapter;
import lib.app.mobile.tools.WindowInsetListener;
import app.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that is also the single click listener for nearly every button, both on the bar
 * and inside the formatting panel. onClick tells them apart only by view id, so any new clickable
 * row needs an id branch there as well as a setOnClickListener call.
 */
@NBSInstrumented
public class CommonEditorBottomOptionsPanel extends LinearLayout implements View.OnClickListener {

    public View spareView;
    public ImageView keyboardIcon;
    public ImageView operationIcon;
    public ImageView voiceIcon;

    public OnItemOperateListener operateListener;
    public RelativeLayout operaPanelLayout;
    public RelativeLayout cameraLayout;

    public LinearLayout panelContainer;
    public ViewPager viewPager;
    public CirclePageIndicator indicator;
    public View operationView;
    /**
     * Created when the view is constructed and used only to post the delayed attach of a panel
     * after onPanelOpening has been sent.
     */
    public Handler handler = new Handler();
    public PannelTopConfig pannelTopConfig;
    public View fontPanelView;
    public ConstraintLayout containerLayout;
    public TextView textColorLabel;
    /**
     * The order is black, red, yellow, green, purple, gray, which differs from the iv1..iv6
     * numbering. refreshStatus compares each list position with the editing status text colour, so
     * reordering this list changes which swatch is highlighted.
     */
    public List<ImageView> colorImages = new ArrayList<>();
    /**
     * Positions 0 to 3 match the font size value that refreshStatus compares against.
     */
    public List<ImageView> fontImages = new ArrayList<>();
    public ImageView bold;
    public ImageView underline;
    public ImageView italic;
    public ImageView strikeThrough;
    public ImageView highlight;
    public ImageView checkbox;
    public ImageView toLeft;
    public ImageView middle;
    public ImageView toRight;
    public ImageView lineToRight;
    public ImageView lineToLeft;
    public ImageView noOrder;
    public ImageView colorRed;
    public ImageView colorYellow;
    public ImageView colorGreen;
    public ImageView colorPurple;
    public ImageView colorGray;
    public ImageView colorBlack;
    public ImageView font1;
    public ImageView font2;
    public ImageView font3;
    public ImageView font4;
    public ImageView undo;
    public ImageView redo;
    /**
     * Extra pixels added to every row height in the formatting panel. It stays 0 until
     * setPanelHeight is called, so rows keep their base dp heights until then.
     */
    public int gap = 0;
    /**
     * The default is 220 dp converted with the application context. Every panel is added to
     * panelContainer at this height, and refreshStatus also gives it to containerLayout.
     */
    public int panelHeight = DensityUtil.dp2px(StringResources.getAppContext(), 220);
    /**
     * Holds the isShowRightButton argument of setConfig.
     */
    public boolean isOpen;
    public boolean isEditable;
    public RightConfig rightConfig;
    public RelativeLayout fontSelLayout;
    public ImageView fontSelIcon;
    public RelativeLayout composeLayout;
    public ImageView composeIcon;
    public RelativeLayout styleLayout;
    public ImageView styleIcon;
    public ImageView fontIconUnused;

    /**
     * Receives every action from the bar. All calls go through a null check, so with no listener
     * set the panel still opens and closes but reports nothing.
     */
    public interface OnItemOperateListener {

        void onRightButtonClicked(RightConfig rightConfig);

        void onKeyboardClicked();

        void onOperationPanelHidden();

        void onPanelClosed();

        void onPanelOpening();

        void onToolSelected(BottomTool item);

        void onComposeChanged(boolean selected);

        void onStyleChanged(boolean selected);

        /**
         * commandId is an R.string resource id that serves as the command key. The bold row, for
         * example, sends R.string.note_richtext_bold.
         */
        void onRichTextCommand(int commandId);
    }



    /**
     * The share of height beyond 213 dp is split across four rows. At density 3 with panelHeight
     * 660 px, (660 - 639) / 4 gives gap 5 after integer division. A height below 213 dp makes gap
     * negative and shrinks every row. refreshStatus is re-run so the new sizes reach the open
     * layout.
     */
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        // extra height beyond the minimum layout, spread over the rows
        gap = (panelHeight - DensityUtil.dp2px(StringResources.getAppContext(), 213)) / 4;
        refreshStatus();
    }


    /**
     * Inflated with no parent, so the view carries no layout params until onClick or another
     * caller adds it with panelHeight. Clicks are wired on the RelativeLayout rows, not on the
     * icons, while the icon fields are kept so refreshStatus can set their selected state and
     * resize their parents.
     */
    private void inflateFontPanel(Context context) {
        fontPanelView = LayoutInflater.from(context).inflate(R.layout.fra_operation_font, null);

        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_bold)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_underline)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_italic)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_line_middleline)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_highlighte)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_checkbox)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_toleft)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_middle)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_toright)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_line_toright)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_line_toleft)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_no_order)).setOnClickListener(CommonEditorBottomOptionsPanel.this);

        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_font1)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_font2)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_font3)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_font4)).setOnClickListener(CommonEditorBottomOptionsPanel.this);

        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_undo)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl_redo)).setOnClickListener(CommonEditorBottomOptionsPanel.this);

        ((RelativeLayout) fontPanelView.findViewById(R.id.rl6)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl1)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl2)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl3)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl4)).setOnClickListener(CommonEditorBottomOptionsPanel.this);
        ((RelativeLayout) fontPanelView.findViewById(R.id.rl5)).setOnClickListener(CommonEditorBottomOptionsPanel.this);

        // refreshStatus sets this layout's height to panelHeight and pushes the colour label down
        // by the inner gap.
        containerLayout = fontPanelView.findViewById(R.id.ll_container);
        textColorLabel = fontPanelView.findViewById(R.id.tv_label_text_color);
        bold = fontPanelView.findViewById(R.id.bold);
        bold.setImageResource(R.drawable.note_richtext_bold);
        underline = fontPanelView.findViewById(R.id.underline);
        underline.setImageResource(R.drawable.note_richtext_underline);
        italic = fontPanelView.findViewById(R.id.italic);
        italic.setImageResource(R.drawable.note_richtext_italic);
        checkbox = fontPanelView.findViewById(R.id.checkbox);
        checkbox.setImageResource(R.drawable.note_checkbox_select);

        strikeThrough = fontPanelView.findViewById(R.id.line_middleline);
        strikeThrough.setImageResource(R.drawable.note_richtext_line_middleline);
        highlight = fontPanelView.findViewById(R.id.highlighte);
        highlight.setImageResource(R.drawable.note_richtext_highlighte);

        toLeft = fontPanelView.findViewById(R.id.toleft);
        toLeft.setImageResource(R.drawable.note_richtext_toleft);
        middle = fontPanelView.findViewById(R.id.middle);
        middle.setImageResource(R.drawable.note_richtext_middle);
        toRight = fontPanelView.findViewById(R.id.toright);
        toRight.setImageResource(R.drawable.note_richtext_toright);

        lineToRight = fontPanelView.findViewById(R.id.line_toright);
        lineToRight.setImageResource(R.drawable.note_richtext_line_toright);
        lineToLeft = fontPanelView.findViewById(R.id.line_toleft);
        lineToLeft.setImageResource(R.drawable.note_richtext_line_toleft);
        noOrder = fontPanelView.findViewById(R.id.no_order);

        colorRed = fontPanelView.findViewById(R.id.iv1);
        colorRed.setImageResource(R.drawable.note_richtext_red);
        colorYellow = fontPanelView.findViewById(R.id.iv2);
        colorYellow.setImageResource(R.drawable.note_richtext_yellow);
        colorGreen = fontPanelView.findViewById(R.id.iv3);
        colorGreen.setImageResource(R.drawable.note_richtext_green);
        colorPurple = fontPanelView.findViewById(R.id.iv4);
        colorPurple.setImageResource(R.drawable.note_richtext_purple);
        colorGray = fontPanelView.findViewById(R.id.iv5);
        colorGray.setImageResource(R.drawable.note_richtext_gray);
        colorBlack = fontPanelView.findViewById(R.id.iv6);
        colorBlack.setImageResource(R.drawable.note_richtext_black);

        font1 = fontPanelView.findViewById(R.id.font1);
        font1.setImageResource(R.drawable.note_richtext_font_a1);
        font2 = fontPanelView.findViewById(R.id.font2);
        font2.setImageResource(R.drawable.note_richtext_font_a2);
        font3 = fontPanelView.findViewById(R.id.font3);
        font3.setImageResource(R.drawable.note_richtext_font_a3);
        font4 = fontPanelView.findViewById(R.id.font4);
        font4.setImageResource(R.drawable.note_richtext_font_a4);

        undo = fontPanelView.findViewById(R.id.undo);
        undo.setImageResource(R.drawable.note_richtext_undo);
        redo = fontPanelView.findViewById(R.id.redo);
        redo.setImageResource(R.drawable.note_richtext_redo);

        // Both lists are cleared before they are filled, so calling this again cannot leave
        // duplicate entries that would throw off the index matching in refreshStatus.
        colorImages.clear();
        colorImages.add(colorBlack);
        colorImages.add(colorRed);
        colorImages.add(colorYellow);
        colorImages.add(colorGreen);
        colorImages.add(colorPurple);
        colorImages.add(colorGray);

        fontImages.clear();
        fontImages.add(font1);
        fontImages.add(font2);
        fontImages.add(font3);
        fontImages.add(font4);
    }

    /**
     * Unlike the formatting panel, this view is added to panelContainer at once. It becomes the
     * container's last child, so right after init isOperationShowing reports true. Its height is
     * the panelHeight current at init time.
     */
    private void inflateOperationPanel(Context context) {
        operationView = LayoutInflater.from(context).inflate(R.layout.fra_editor_operation, null);
        viewPager = operationView.findViewById(R.id.viewPager);
        indicator = operationView.findViewById(R.id.vIndicator);
        panelContainer.addView(operationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
    }


    /**
     * The NBS enter and exit calls bracket the whole dispatch, so every branch, including the
     * empty ones, passes through both.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.btn_dismiss) {
        } else if (i == R.id.btn_right) {
            if (operateListener != null) operateListener.onRightButtonClicked(rightConfig);

        } else if (i == R.id.llkeyboard) {
            if (operateListener != null) operateListener.onKeyboardClicked();

        } else if (i == R.id.ll_operation) {
            // Clears the formatting button's highlight, because this branch shows the tool panel
            // or closes whatever is open.
            resetFontSelection();
            // The last child of the container is the panel now on screen, if any. Comparing it
            // with operationView decides between opening and closing.
            View lastView = panelContainer.getChildAt(panelContainer.getChildCount() - 1);
            if (!lastView.equals(operationView)) {
                // Any open panel switches the keyboard icon to the drawable that
                // setKeyboardImage(true) selects.
                setKeyboardImage(true);
                // Only the formatting panel is removed. Other children of the container stay,
                // which keeps the two panels from being stacked.
                if (lastView.equals(fontPanelView)) {
                    panelContainer.removeView(lastView);
                }

                if (operateListener != null) operateListener.onPanelOpening();
                handler.removeCallbacksAndMessages(null);
                // onPanelOpening is delivered first and the panel is attached 200 ms later, so
                // whatever the listener does in that callback runs before the panel takes up
                // space. Tapping again within those 200 ms still finds the old last child.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panelContainer.addView(operationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                    }
                }, 200);
            } else {
                // A second tap on the same button closes the panel. hidePanel already sends
                // onPanelClosed, and onOperationPanelHidden follows it.
                hidePanel();

                if (operateListener != null) operateListener.onOperationPanelHidden();
            }

        } else if (i == R.id.rlBtnOperaPanel) {
            resetFontSelection();
        } else if (i == R.id.rl_camera || i == R.id.rl_pic_sel) {
        } else if (i == R.id.rl_font_sel) {
            // The icon is marked selected even in the closing branch, but hidePanel calls
            // resetFontSelection straight away, so it ends up unselected when the panel closes.
            fontSelIcon.setSelected(true);
            View lastView = panelContainer.getChildAt(panelContainer.getChildCount() - 1);
            if (!lastView.equals(fontPanelView)) {
                // Makes sure the shared editor has an editing status before the formatting panel
                // appears, because refreshStatus returns without doing anything while that status
                // is null.
                if (RichTextEditor.getInstance(getContext()).getEditingStatus() == null) {
                    RichTextEditor.getInstance(getContext()).initEditingStatus();
                }
                setKeyboardImage(true);
                // Mirrors the tool branch: the tool panel is removed so only the formatting panel
                // is attached after the delay.
                if (lastView.equals(operationView)) {
                    panelContainer.removeView(lastView);
                }
                if (operateListener != null) operateListener.onPanelOpening();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panelContainer.addView(fontPanelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                    }
                }, 200);
            } else {
                hidePanel();
                if (operateListener != null) operateListener.onOperationPanelHidden();
            }
        } else if (i == R.id.rl_compose_select) {
            // Sends the icon's current selected state and leaves the toggling to the listener.
            // This view changes that state only in setListStatus.
            if (operateListener != null) operateListener.onComposeChanged(composeIcon.isSelected());
        } else if (i == R.id.rl_style_select) {
            if (operateListener != null) operateListener.onStyleChanged(styleIcon.isSelected());
        } else if (i == R.id.rl_bold) {
            // Each formatting row maps to one R.string id. The listener applies the command, and
            // the highlighted icons change only when refreshStatus is called.
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_bold);
        } else if (i == R.id.rl_underline) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_underline);
        } else if (i == R.id.rl_italic) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_italic);

        } else if (i == R.id.rl_line_middleline) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_line_middleline);

        } else if (i == R.id.rl_highlighte) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_highlight);

        } else if (i == R.id.rl_checkbox) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_checkbox);

        } else if (i == R.id.rl_toleft) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_toleft);

        } else if (i == R.id.rl_middle) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_middle);

        } else if (i == R.id.rl_toright) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_toright);

        } else if (i == R.id.rl_line_toright) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_line_toright);

        } else if (i == R.id.rl_line_toleft) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_line_toleft);

        } else if (i == R.id.rl_no_order) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_no_order);

        } else if (i == R.id.rl_font1) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_font_a1);

        } else if (i == R.id.rl_font2) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_font_a2);

        } else if (i == R.id.rl_font3) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_font_a3);

        } else if (i == R.id.rl_font4) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_font_a4);

        } else if (i == R.id.rl_undo) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_undo);

        } else if (i == R.id.rl_redo) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_redo);

        } else if (i == R.id.rl6) {
            // The colour rows are numbered apart from the colour order: rl6 is black, and rl1 to
            // rl5 are red, yellow, green, purple and gray.
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_black);

        } else if (i == R.id.rl1) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_red);

        } else if (i == R.id.rl2) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_yellow);

        } else if (i == R.id.rl3) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_green);

        } else if (i == R.id.rl4) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_purple);

        } else if (i == R.id.rl5) {
            if (operateListener != null) operateListener.onRichTextCommand(R.string.note_richtext_gray);

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * true sets note_open_keyboard and false sets note_open_keyboard_icon. Both panel-opening
     * branches pass true, which is also the image init starts with.
     */
    public void setKeyboardImage(boolean isKeyboardOpen) {
        if (isKeyboardOpen) {
            keyboardIcon.setImageResource(R.drawable.note_open_keyboard);
        } else {
            keyboardIcon.setImageResource(R.drawable.note_open_keyboard_icon);
        }
    }

    public void setOnItemOperateListener(OnItemOperateListener listener) {
        this.operateListener = listener;
    }

    public interface ItemClickCallback {

        void onItemClick(View item, int position);
    }

    /**
     * All three constructors end in init, so the bar is inflated and wired whichever constructor
     * code or the layout inflater uses.
     */
    public CommonEditorBottomOptionsPanel(Context context) {
        super(context);
        init(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Only stores the values. rightConfig is passed back unchanged through onRightButtonClicked,
     * and none of the four is read anywhere else in this class.
     */
    public void setConfig(boolean isShowRightButton, RightConfig rightConfig, PannelTopConfig pannelTopConfig, boolean isEditable) {
        this.isOpen = isShowRightButton;
        this.isEditable = isEditable;
        this.rightConfig = rightConfig;
        this.pannelTopConfig = pannelTopConfig;
    }

    /**
     * Inflates pw_common_editor_panel with this view as its parent. The views it looks up are then
     * fields or click targets, and the two panels are built only after panelContainer has been
     * found, because inflateOperationPanel adds to it.
     */
    public void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_common_editor_panel, this);
        panelContainer = findViewById(R.id.ll_pannel);

        LinearLayout rlKeyBoard = contentView.findViewById(R.id.llkeyboard);
        keyboardIcon = contentView.findViewById(R.id.iv_keyboard_hidden);
        keyboardIcon.setImageResource(R.drawable.note_open_keyboard);
        rlKeyBoard.setOnClickListener(this);

        LinearLayout llOperation = contentView.findViewById(R.id.ll_operation);
        operationIcon = contentView.findViewById(R.id.iv_operation);
        llOperation.setOnClickListener(this);

        operaPanelLayout = contentView.findViewById(R.id.rlBtnOperaPanel);
        voiceIcon = contentView.findViewById(R.id.iv_voice);

        operaPanelLayout.setOnClickListener(this);

        cameraLayout = contentView.findViewById(R.id.rl_camera);
        cameraLayout.setOnClickListener(this);

        RelativeLayout picSelLayout = contentView.findViewById(R.id.rl_pic_sel);
        picSelLayout.setOnClickListener(this);


        fontSelLayout = contentView.findViewById(R.id.rl_font_sel);
        fontSelIcon = contentView.findViewById(R.id.iv_font_sel);
        fontSelLayout.setOnClickListener(this);

        composeLayout = contentView.findViewById(R.id.rl_compose_select);
        composeIcon = contentView.findViewById(R.id.iv_compose_sel);
        composeLayout.setOnClickListener(this);

        styleLayout = contentView.findViewById(R.id.rl_style_select);
        styleIcon = contentView.findViewById(R.id.iv_style_sel);
        styleLayout.setOnClickListener(this);

        // The tool panel must be built before the formatting panel is inflated detached. This
        // leaves operationView as the starting last child that onClick and hidePanel compare
        // against.
        inflateOperationPanel(context);
        inflateFontPanel(context);

        // A click on the inflated root that no button consumes closes any open panel and reports
        // both onPanelClosed and onOperationPanelHidden.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hidePanel();
                if (operateListener != null) operateListener.onOperationPanelHidden();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }


    /**
     * Copies the shared editing status onto the formatting icons and rescales their rows by gap.
     * It writes into existing layout params and does nothing while no editing status exists, for
     * example before the formatting button has run initEditingStatus.
     */
    public void refreshStatus() {
        if (RichTextEditor.getInstance(getContext()).getEditingStatus() == null) return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        layoutParams.height = this.panelHeight;
        containerLayout.setLayoutParams(layoutParams);
        // A third of gap is added to each margin. With gap 5 the integer division gives 1 px, so
        // the colour label margin becomes 18 dp plus 1 px.
        int innerGap = gap / 3;
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) textColorLabel.getLayoutParams();
        layoutParams1.topMargin = DisplayUtils.dpToPx(getContext(), 18) + innerGap;
        textColorLabel.setLayoutParams(layoutParams1);

        if (null != RichTextEditor.getInstance(getContext()).getEditingStatus()) {
            EditingItemStatus status = RichTextEditor.getInstance(getContext()).getEditingStatus();

            int textColor = status.getTextcolor();
            // A negative colour is treated as 0, which selects the first entry in colorImages,
            // black. A value of 6 or more selects no swatch.
            if (textColor < 0) {
                textColor = 0;
            }
            for (int i = 0; i < colorImages.size(); i++) {
                ImageView image = colorImages.get(i);
                if (i == textColor) {
                    image.setSelected(true);
                } else {
                    image.setSelected(false);
                }
                // Each swatch's parent row gets equal top and bottom margins of 10 dp plus
                // innerGap, so the colour row grows by twice the inner gap.
                ViewGroup parent = (ViewGroup) image.getParent();
                if (parent != null) {
                    ViewGroup.MarginLayoutParams tempLayoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                    tempLayoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 10) + innerGap;
                    tempLayoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 10) + innerGap;
                    parent.setLayoutParams(tempLayoutParams);
                }
            }

            // Only values 0 to 3 select a size icon. Any other value leaves all four unselected,
            // with no clamping as there is for colour.
            int fontSize = status.getFontsize();
            for (int i = 0; i < fontImages.size(); i++) {
                ImageView image = fontImages.get(i);
                if (i == fontSize) {
                    image.setSelected(true);
                } else {
                    image.setSelected(false);
                }
                applyHeight(image, 51);
            }

            redo.setSelected(status.isHasRedo());
            applyHeight(redo, 51);
            undo.setSelected(status.isHasUndo());
            applyHeight(undo, 51);

            bold.setSelected(status.isBold());
            applyHeight(bold, 40);

            underline.setSelected(status.isUnderline());
            applyHeight(underline, 40);

            italic.setSelected(status.isItalic());
            applyHeight(italic, 40);

            strikeThrough.setSelected(status.isStrikeThrough());
            applyHeight(strikeThrough, 40);

            highlight.setSelected(status.isHighlight());
            applyHeight(highlight, 40);

            applyHeight(checkbox, 40);

            // Justify type 0, 1 and 2 select left, centre and right. Any other value leaves all
            // three unselected.
            toLeft.setSelected(status.getJustifyType() == 0);
            applyHeight(toLeft, 40);

            middle.setSelected(status.getJustifyType() == 1);
            applyHeight(middle, 40);

            toRight.setSelected(status.getJustifyType() == 2);
            applyHeight(toRight, 40);

            applyHeight(lineToLeft, 40);

            applyHeight(lineToRight, 40);

            applyHeight(noOrder, 40);
        }
    }

    /**
     * Sets the height of the parent row, not of the icon itself. For 40 dp at density 3 with gap 5
     * the row becomes 125 px. Views with no parent are skipped.
     */
    private void applyHeight(View image, int height) {
        ViewGroup parent = (ViewGroup) image.getParent();
        if (parent != null) {
            ViewGroup.MarginLayoutParams tempLayoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            tempLayoutParams.height = DensityUtil.dp2px(getContext(), height) + gap;
            parent.setLayoutParams(tempLayoutParams);
        }
    }

    /**
     * Clears only the formatting button's selected state. The compose and style icons are set
     * through setListStatus.
     */
    private void resetFontSelection() {
        fontSelIcon.setSelected(false);
    }

    /**
     * Removes the last child only when it is one of the two panels, so the bar itself is never
     * taken out. onPanelClosed is sent even when no panel was open.
     */
    public void hidePanel() {
        resetFontSelection();
        View lastView = panelContainer.getChildAt(panelContainer.getChildCount() - 1);
        if (lastView.equals(operationView) || lastView.equals(fontPanelView)) {
            panelContainer.removeView(lastView);
        }
        if (operateListener != null) operateListener.onPanelClosed();
    }

    /**
     * Splits tools into pages of eight. Each page is a four-column grid, so two rows of four, and
     * the pages are put in the tool panel's ViewPager with the circle indicator.
     */
    public void setTools(List<BottomTool> tools) {
        List<SwipeRecyclerView> recyclerViews = new ArrayList<>();
        int index = 1;
        // The do-while always builds at least one page. 10 tools give pages 0..8 and 8..10 and
        // stop because 10 > 16 is false. Exactly 8 give a single page. An empty list gives one
        // empty page.
        do {
            List<BottomTool> subList;
            if (tools.size() >= index * 8) {
                subList = tools.subList((index - 1) * 8, index * 8);
            } else {
                subList = tools.subList((index - 1) * 8, tools.size());
            }
            SwipeRecyclerView rv = new SwipeRecyclerView(getContext());
            rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            WindowInsetListener adapter = new WindowInsetListener(getContext(), subList);
            // position is relative to this page, so it is looked up in this page's subList, not in
            // the full tools list. Page two's position 1 is tools index 9.
            rv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View item, int position) {
                    BottomTool tool = subList.get(position);
                    if (operateListener != null) operateListener.onToolSelected(tool);
                }
            });
            rv.setAdapter(adapter);
            recyclerViews.add(rv);
            index++;
        } while (tools.size() > (index - 1) * 8);

        BottomToolPagerAdapter adapter = new BottomToolPagerAdapter(recyclerViews);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // The dots are hidden when all tools fit on one page.
        if (recyclerViews.size() == 1) {
            indicator.setVisibility(GONE);
        }
    }

    /**
     * True when the last child of panelContainer is either panel, so it also covers the formatting
     * panel. Because init attaches the tool panel, it returns true until a panel is first closed.
     */
    public boolean isOperationShowing() {
        View lastView = panelContainer.getChildAt(panelContainer.getChildCount() - 1);
        return lastView.equals(operationView) || lastView.equals(fontPanelView);
    }

    /**
     * Ordered list type 1 highlights the style button and type 2 the compose button. Any other
     * type clears both, and a null status leaves them as they are.
     */
    public void setListStatus(EditingItemStatus status) {
        if (status == null) return;
        styleIcon.setSelected(status.getOrderedListType() == 1);
        composeIcon.setSelected(status.getOrderedListType() == 2);
    }
}
