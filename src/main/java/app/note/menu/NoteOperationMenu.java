/*
 * Builds the "more" popup menus of the note list pages as vertical columns of buttons. Each
 * factory method picks its entries from its flags, adds them through add, and wraps the column in
 * a PopupWindow through popup. popup stores the window in the column's tag, which is how a button
 * finds the window to dismiss. The click lambdas read listener only when tapped, so the listener
 * may be set after a menu is built but must be set before any tap.
 */
package app.note.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.note.NoteBook;

/** The "more" menu of a note list page; each entry calls the listener and closes the menu. */
public class NoteOperationMenu {

    /**
     * One callback per menu entry; each one runs after the menu has been dismissed.
     */
    public interface OnMenuClickListener {
        void onForward();

        void onCreateNote();

        void onEditNoteBook();

        void onCreateNoteBook();

        void onArrange();

        void onCreateFromTemplate();

        void onAddToSubject();

        void sort();

        void onImport();

        void onRecycle();

        void onExport();

        void onClear();
    }

    private OnMenuClickListener listener;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /** The shared-with-friends root: new notebook, and arranging when there is something. */
    public PopupWindow createPublicMenu(Activity activity) {
        LinearLayout menu = menu(activity);
        add(menu, "新建文件夹", () -> listener.onCreateNoteBook());
        add(menu, "整理", () -> listener.onArrange());
        return popup(menu);
    }

    /**
     * With existingNotes false the menu has only the three create entries; arranging and sorting
     * need existing notes.
     */
    public PopupWindow createRootMenu(Activity activity, boolean existingNotes) {
        LinearLayout menu = menu(activity);
        add(menu, "新建笔记", () -> listener.onCreateNote());
        add(menu, "新建文件夹", () -> listener.onCreateNoteBook());
        add(menu, "从模板新建", () -> listener.onCreateFromTemplate());
        if (existingNotes) {
            add(menu, "整理", () -> listener.onArrange());
            add(menu, "排序", () -> listener.sort());
        }
        return popup(menu);
    }

    /**
     * noteBook is read only when canEdit is true, so it may be null only when canEdit is false.
     */
    public PopupWindow createNoteBookMenu(Activity activity, boolean canForward, boolean canEdit, boolean isRootNotes,
                                          NoteBook noteBook, boolean existingNotes) {
        LinearLayout menu = menu(activity);
        if (canForward) {
            add(menu, "转发", () -> listener.onForward());
        }
        add(menu, "新建笔记", () -> listener.onCreateNote());
        // Editing the notebook needs both the caller's permission and an operable value other than
        // 0.
        if (canEdit && noteBook.getOperable() != 0) {
            add(menu, "编辑文件夹", () -> listener.onEditNoteBook());
        }
        if (isRootNotes) {
            add(menu, "新建文件夹", () -> listener.onCreateNoteBook());
        }
        if (existingNotes) {
            add(menu, "整理", () -> listener.onArrange());
            add(menu, "添加到专题", () -> listener.onAddToSubject());
        }
        return popup(menu);
    }

    private static LinearLayout menu(Activity activity) {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        return menu;
    }

    /**
     * Dismissing before the action closes the menu even when the action throws or opens another
     * window; the window comes from the tag, so the column must have gone through popup first.
     */
    private void add(LinearLayout menu, String text, Runnable action) {
        Button button = new Button(menu.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            ((PopupWindow) menu.getTag()).dismiss();
            action.run();
        });
        menu.addView(button);
    }

    private static PopupWindow popup(LinearLayout menu) {
        // Focusable, so the popup takes touches and the back key; the transparent background,
        // together with outside touch, lets a tap outside close it.
        PopupWindow window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        menu.setTag(window);
        return window;
    }
}
