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

    public static synchronized RichTextEditor getInstance(Context context) {
        if (instance == null) {
            instance = new RichTextEditor();
        }
        return instance;
    }

    public EditingItemStatus getEditingStatus() {
        return editingStatus;
    }

    public void initEditingStatus() {
        editingStatus = new EditingItemStatus();
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        onStatusChangeListener = listener;
    }

    private EditingItemStatus status() {
        if (editingStatus == null) {
            initEditingStatus();
        }
        return editingStatus;
    }

    public void setBold(boolean bold) {
        status().setBold(bold);
    }

    public void setUnderline(boolean underline) {
        status().setUnderline(underline);
    }

    public void setItalic(boolean italic) {
        status().setItalic(italic);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        status().setStrikeThrough(strikeThrough);
    }

    public void setHighlight(boolean highlight) {
        status().setHighlight(highlight);
    }

    public void setAlignment(int justifyType) {
        status().setJustifyType(justifyType);
    }

    public void setFontSize(int fontSize) {
        status().setFontsize(fontSize);
    }

    public void setTextColor(int textColor) {
        status().setTextcolor(textColor);
    }
}
