/*
 * Keeps one shared formatting state for the app's rich-text editor and tells one listener after
 * every change. getInstance lazily creates the single instance. Each formatting setter first makes
 * sure a state exists, writes one property into it and then passes that same state object to the
 * listener. initEditingStatus replaces the state with a fresh one without telling the listener.
 */
package app.editor;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * The app's one rich-text editor state: the formatting at the cursor, changed by the editor's
 * formatting commands.
 */
public class RichTextEditor {

    public interface OnStatusChangeListener {
        void onStatusChanged(EditingItemStatus status);
    }

    private static RichTextEditor instance;
    private EditingItemStatus editingStatus;
    private OnStatusChangeListener onStatusChangeListener;

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized RichTextEditor getInstance(Context context) {
        if (instance == null) {
            instance = new RichTextEditor();
        }
        return instance;
    }

    /**
     * Returns null until initEditingStatus or a formatting setter has run.
     */
    public EditingItemStatus getEditingStatus() {
        return editingStatus;
    }

    public void initEditingStatus() {
        editingStatus = new EditingItemStatus();
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        // Only one listener is kept; setting another replaces it, and null stops notifications.
        onStatusChangeListener = listener;
    }

    private EditingItemStatus status() {
        // Creates the state on first use so setters work without an explicit initEditingStatus
        // call.
        if (editingStatus == null) {
            initEditingStatus();
        }
        return editingStatus;
    }

    private void notifyStatusChanged() {
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onStatusChanged(status());
        }
    }

    public void setBold(boolean bold) {
        status().setBold(bold);
        notifyStatusChanged();
    }

    public void setUnderline(boolean underline) {
        status().setUnderline(underline);
        notifyStatusChanged();
    }

    public void setItalic(boolean italic) {
        status().setItalic(italic);
        notifyStatusChanged();
    }

    public void setStrikeThrough(boolean strikeThrough) {
        status().setStrikeThrough(strikeThrough);
        notifyStatusChanged();
    }

    public void setHighlight(boolean highlight) {
        status().setHighlight(highlight);
        notifyStatusChanged();
    }

    public void setAlignment(int justifyType) {
        status().setJustifyType(justifyType);
        notifyStatusChanged();
    }

    public void setFontSize(int fontSize) {
        status().setFontsize(fontSize);
        notifyStatusChanged();
    }

    public void setTextColor(int textColor) {
        status().setTextcolor(textColor);
        notifyStatusChanged();
    }
}
