/*
 * Text field for a classify name that can be edited only in edit mode and reports the outcome
 * through EditFinishedCallback. setEditMode switches between the edit-mode and normal backgrounds
 * and drops focus when edit mode ends. A touch in edit mode makes the field focusable and marks it
 * dirty. Losing focus or an IME action commits through onCommit, which clears dirty when it
 * returns true. The back key calls onExit when the field is clean and only clears dirty otherwise,
 * so the dirty flag decides whether back ends editing.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import lib.core.base.ResourceUtils;
import app.main.base.log.Logger;

public class ClassifyEditor extends EditText {

    public interface EditFinishedCallback {
        boolean onCommit(ClassifyEditor editor);

        void onExit(ClassifyEditor editor);
    }

    public EditFinishedCallback finishedCallback;

    public boolean editMode;
    public boolean dirty;
    public Drawable editModeDrawable;
    public Drawable normalBackground;

    public ClassifyEditor(Context context) {
        this(context, null);
    }

    public ClassifyEditor(Context context, AttributeSet attrs) {
        // The default style is the platform button style, so the field looks like a button until
        // edit mode sets editModeDrawable.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ClassifyEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceUtils.getStyleable(context, "ClassifyEditor"), defStyle, 0);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Falls back to the platform edit_text drawable when the style provides no
        // editModeDrawable.
        editModeDrawable = a.getDrawable(ResourceUtils.getStyleableIndex(context, "ClassifyEditor_editModeDrawable"));
        a.recycle();
        if (editModeDrawable == null) {
            editModeDrawable = context.getResources().getDrawable(android.R.drawable.edit_text);
        }
        // The background from the style is kept so that leaving edit mode can restore it.
        normalBackground = getBackground();
    }

    public void disableFocus() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Calls finishedCallback without a null check, so the callback must be set before this runs.
     */
    public void commitEdit() {
        if (finishedCallback.onCommit(this)) {
            setDirty(false);
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * 当点击键盘完成等按钮时触发; 也就是说只有键盘弹出, 才有可能出发此事件
     */
    @Override
    public void onEditorAction(int actionCode) {
        // Any of the done, go, next, search or send actions commits, and the superclass still
        // handles the action afterwards.
        if (finishedCallback != null && (actionCode == EditorInfo.IME_ACTION_DONE
                || actionCode == EditorInfo.IME_ACTION_GO
                || actionCode == EditorInfo.IME_ACTION_NEXT
                || actionCode == EditorInfo.IME_ACTION_SEARCH
                || actionCode == EditorInfo.IME_ACTION_SEND)) {
            Logger.debug("ime", "onEditorAction");
            commitEdit();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        Logger.debug("ime", "onFocusChanged");
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus commits only in edit mode. A rejected commit leaves the field dirty.
        if (!focused && editMode) {
            if (finishedCallback != null
                    && finishedCallback.onCommit(this)) {
                setDirty(false);
            }
        }
    }

    private void enableFocusInEditMode() {
        if (editMode) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Logger.debug("ime", "onKeyPreIme");
        if (finishedCallback != null) {
            // Only the key-up of back is handled, so a single press is not acted on twice.
            if ((event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK)) {
                if (!isDirty()) {
                    finishedCallback.onExit(this);
                } else {
                    setDirty(false);
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("ime", "onTouchEvent");
        // On touch-up in edit mode the field becomes focusable before the superclass handles the
        // event, so the same tap can focus it.
        if (editMode && event.getAction() == MotionEvent.ACTION_UP) {
            enableFocusInEditMode();
            setDirty(true);
        }

        return super.onTouchEvent(event);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setEditMode(boolean editable) {
        // Calls with the mode already set do nothing, so the background is not set again.
        if (editable != editMode) {
            editMode = editable;
            setBackgroundDrawable(editMode ? editModeDrawable : normalBackground);
            if (!editable) {
                disableFocus();
            }
        }
    }

    public void setFinishedCallback(EditFinishedCallback callback) {
        Logger.debug("ime", "setFinishedCallback");
        finishedCallback = callback;
    }
}
