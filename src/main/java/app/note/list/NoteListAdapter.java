/*
 * Binds a mixed list of NoteBook and Note items to rows: notebooks get NoteBookItem rows with
 * slide-open actions, and notes get NewNoteItem rows, with praise, comment and forward controls
 * only for NoteInfo items. Callers hand in the item list, the selected list and the mode flags
 * through setters, and getView reads them at each bind, so they take effect on the next redraw. A
 * row counts as selected when the selected list holds an item of the same kind with the same cid.
 * Taps on row controls go to OnItemActionListener, except forwarding, which goes to
 * NewNoteItem.OnNoteActionListener.
 */
package app.note.list;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;

/**
 * The rows of a note list page: notebooks (with their actions when slid open) and notes. Check
 * boxes show in choice, edit and search mode, checked for the selected items.
 */
public class NoteListAdapter extends BaseAdapter {

    /**
     * The click handlers call this listener with no null check, so it must be set before any row
     * control can be tapped.
     */
    public interface OnItemActionListener {
        void onEditNoteBook(NoteBook book);

        void onDeleteNoteBook(NoteBook book);

        void onMoveNoteBook(NoteBook book);

        void onToggleNoteBookTop(NoteBook book);

        void onNoteBookCheck(NoteBook book);

        void onNoteInfoCheck(NoteInfo noteInfo);

        void onCommentClick(NoteInfo noteInfo);

        void onPraiseClick(NoteInfo noteInfo);
    }

    private final Activity activity;
    private OnItemActionListener itemActionListener;
    private NewNoteItem.OnNoteActionListener noteActionListener;
    /**
     * setItems keeps the caller's list itself, so later changes to that list show on the next
     * redraw.
     */
    private ArrayList<Parcelable> items = new ArrayList<>();
    /**
     * Matched by kind and cid in isSelected, not by object identity, so fresh copies of a selected
     * item still show as checked.
     */
    private ArrayList<Parcelable> selectedItems = new ArrayList<>();
    private NoteBook noteBook;
    /**
     * Any one of choiceMode, editMode or searchMode makes check boxes appear.
     */
    private boolean choiceMode;
    private boolean showCount;
    private boolean searchMode;
    private boolean editMode;
    private int fromType;
    private UserFlower userFlower;

    public NoteListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void setOnNoteActionListener(NewNoteItem.OnNoteActionListener listener) {
        noteActionListener = listener;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setSelectedItems(ArrayList<Parcelable> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setUserFlower(UserFlower userFlower) {
        this.userFlower = userFlower;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types, 0 for notebooks and 1 for notes, so the ListView only hands back a recycled
     * row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof NoteBook ? 0 : 1;
    }

    /**
     * Linear scan; both items must be the same kind and have equal cids, and TextUtils.equals also
     * treats two null cids as equal. For example, a Note with cid "a" does not match a NoteBook
     * with cid "a".
     */
    private boolean isSelected(Parcelable item) {
        for (Parcelable selected : selectedItems) {
            if ((selected instanceof NoteBook) == (item instanceof NoteBook)
                    && TextUtils.equals(cid(selected), cid(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Anything that is not a NoteBook is cast to Note, so items and selected items may hold only
     * these two kinds.
     */
    private static String cid(Parcelable item) {
        return item instanceof NoteBook ? ((NoteBook) item).getCid() : ((Note) item).getCid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parcelable item = items.get(position);
        boolean checkable = choiceMode || editMode || searchMode;
        if (item instanceof NoteBook) {
            // A recycled row is reused only when it has the right class; otherwise a new row is
            // built.
            NoteBookItem row = convertView instanceof NoteBookItem ? (NoteBookItem) convertView : new NoteBookItem(activity);
            NoteBook book = (NoteBook) item;
            // Notebooks whose cid starts with "-", such as the recycle bin "-3", get no check box
            // and no slide-open actions.
            boolean special = book.getCid() != null && book.getCid().startsWith("-");
            row.name.setText(book.getName());
            row.count.setText(showCount ? String.valueOf(book.getNumCount()) : "");
            row.check.setVisibility(checkable && !special ? View.VISIBLE : View.GONE);
            // Set on every bind, because rows are reused and would otherwise keep the check state
            // of the item they showed before.
            row.check.setChecked(isSelected(book));
            row.check.setOnClickListener(v -> itemActionListener.onNoteBookCheck(book));
            // The actions show only in a SwipeListView whose open row is this position; any other
            // parent hides them.
            row.actions.setVisibility(isOpen(parent, position) && !special ? View.VISIBLE : View.GONE);
            row.edit.setOnClickListener(v -> itemActionListener.onEditNoteBook(book));
            row.delete.setOnClickListener(v -> itemActionListener.onDeleteNoteBook(book));
            row.move.setOnClickListener(v -> itemActionListener.onMoveNoteBook(book));
            // When top is 1 the label offers unpinning, otherwise pinning.
            row.top.setText(book.getTop() == 1 ? "取消置顶" : "置顶");
            row.top.setOnClickListener(v -> itemActionListener.onToggleNoteBookTop(book));
            return row;
        }
        NewNoteItem row = convertView instanceof NewNoteItem ? (NewNoteItem) convertView : new NewNoteItem(activity);
        Note note = (Note) item;
        row.title.setText(note.getTitle());
        row.check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        row.check.setChecked(isSelected(note));
        // NoteInfo is a kind of Note that carries praise and reply counts; plain notes hide all
        // three controls.
        boolean info = note instanceof NoteInfo;
        row.praise.setVisibility(info ? View.VISIBLE : View.GONE);
        row.comment.setVisibility(info ? View.VISIBLE : View.GONE);
        // Forwarding is hidden in choice mode, even for NoteInfo rows.
        row.forward.setVisibility(info && !choiceMode ? View.VISIBLE : View.GONE);
        if (info) {
            NoteInfo noteInfo = (NoteInfo) note;
            // The label depends on isPraise, followed by the count; for example, isPraise 1 with 3
            // praises gives "已赞 3".
            row.praise.setText((noteInfo.getIsPraise() == 1 ? "已赞 " : "赞 ") + noteInfo.getPraise_count());
            row.praise.setOnClickListener(v -> itemActionListener.onPraiseClick(noteInfo));
            row.comment.setText("评论 " + noteInfo.getReply_count());
            row.comment.setOnClickListener(v -> itemActionListener.onCommentClick(noteInfo));
            row.forward.setOnClickListener(v -> noteActionListener.onForwardNoteInfo(noteInfo));
            // Outside choice mode the check box of a NoteInfo row reports to onNoteInfoCheck.
            if (!choiceMode) {
                row.check.setOnClickListener(v -> itemActionListener.onNoteInfoCheck(noteInfo));
                row.check.setClickable(true);
            }
        }
        return row;
    }

    /** Whether the row at position is the one slid open in the list that shows it. */
    private static boolean isOpen(ViewGroup parent, int position) {
        return parent instanceof SwipeListView
                && ((SwipeListView) parent).getOpenPosition() == position + ((SwipeListView) parent).getHeaderViewsCount();
    }
}
