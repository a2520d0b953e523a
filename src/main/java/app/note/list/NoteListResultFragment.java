/*
 * Shows one level of the user's note tree (the root, a notebook, the draft box or search results)
 * as one mixed list of notebooks followed by notes or drafts. It handles browsing, picking,
 * deleting, moving, forwarding and pinning those rows. loadData builds the rows on a background
 * task, then a share-note loader merges server praise, reply and read counters into the note rows;
 * the flags listLoaded and shareLoaded gate the final refresh. displayItems and selectedItems are
 * the shared state that the adapter, toolbar and bottom action bar read. Selections travel between
 * nested pages through EventCache under "listSelected", and EventBus events drive reloads, row
 * removal and sync feedback.
 */
package app.note.list;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.viewmodel.NoteListViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.Gson;

import app.ContactsApi;
import app.base.BaseFragment2;
import app.cache.EventCache;
import app.login.LoginChecker2;
import app.note.NoteClipboard;
import app.note.NoteEventBus;
import app.note.NoteListCallbacks;
import app.note.NoteRefreshManager;
import app.note.NoteSelectionHelper;
import app.note.ShareNoteLoader;
import app.note.data.NoteBookManager;
import app.note.data.NoteManager;
import app.note.data.NoteSyncHelper;
import app.note.event.NoteChangedEvent;
import app.note.event.OpenNoteBookEvent;
import app.note.event.RefreshNoteListEvent;
import app.note.event.SyncFinishEvent;
import app.note.menu.NoteOperationMenu;
import app.note.sync.NoteCountCache;
import app.note.sync.NoteSyncManager;
import app.note.sync.PendingNoteLoader;
import lib.mobile.app.note.NoteCacheManager;
import app.praise.PraiseRequest;
import app.share.ShareHelper;
import app.subject.util.NoteExportHelper;
import app.todo.ui.TodoCreator;
import app.toolbar.ArgumentKeys;
import app.util.NoteCopier;
import app.common.util.ActivityUtils;
import app.common.util.DisplayUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.editor.EditorUpdateManager;
import app.core.library.network.ApiResult;
import e.g.r.k.KeyboardUtils;
import app.task.BackgroundTask;
import app.base.task.CancelableTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import lib.toast.MessageTips;
import app.core.framework.navigation.ActivityJumper;
import app.mobile.core.util.DensityUtils;
import lib.util.NetworkUtils;
import settings.note.NoteSettings;
import app.main.widget.popup.PopupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListResultFragment extends BaseFragment2 implements NoteListCallbacks,
        NoteListAdapter.OnItemActionListener, View.OnClickListener, NewNoteItem.OnNoteActionListener {

    /**
     * Request codes for the pages this fragment starts; onActivityResult branches on them.
     * REQUEST_SEARCH is also used when an ordinary sub-notebook is opened, so a nested list's
     * confirmed or changed selection comes back through the same branch as a search page's.
     */
    public static final int REQUEST_SEARCH = 588;
    /**
     * Loader id for the share-note request. loadData and loadShareNotes destroy this loader before
     * starting again, so an answer meant for an older list is not merged into a rebuilt one.
     */
    public static final int LOADER_SHARE_NOTE = 599;
    public static final int REQUEST_MOVE = 662;
    public static final int REQUEST_EDIT_NOTEBOOK = 636;
    public static final int REQUEST_SORT = 678;
    public static final int REQUEST_EDIT_DRAFT = 679;
    public static final int REQUEST_OPEN_FOLDER = 680;
    public static final int REQUEST_RECENT_NOTES = 688;
    public static final int REQUEST_EDIT_NOTICE = 65288;
    /**
     * Message code that handler below understands; on receipt it redraws the adapter on the main
     * thread if the adapter exists.
     */
    public static final int MSG_NOTIFY_DATA_CHANGED = 5;

    /**
     * Told after each completed loadData whether displayItems ended up non-empty, for example so a
     * host can switch between an empty state and the list.
     */
    public interface OnDataLoadListener {
        void onDataLoaded(boolean hasData);
    }

    public Activity activity;
    public SwipeListView listView;
    public NoteListAdapter adapter;
    public View noListTip;
    public TextView noDataTip;
    public View noDataArrow;
    /**
     * onAttach may overwrite its noteBook entry with the stored copy, and the search bar writes
     * selCount into it before handing the whole bundle to the search page.
     */
    public Bundle args; // 上个页面传递过来的参数
    /**
     * Origin code read from ArgumentKeys.KEY_FROM. FROM_SELECT makes selection limits count only
     * notes, FROM_NOTICE makes draft queries and counts include every draft, and FROM_NOTE_HOME
     * changes how OpenNoteBookEvent is handled.
     */
    public int fromType;
    public SearchBar searchBar;
    public NoteSyncHelper noteHelper;
    public NoteBookManager noteBookManager;
    /**
     * When its cid is "-2" the page is the draft box: the toolbar, list contents, deletion,
     * refresh and empty view all switch to draft handling.
     */
    public NoteBook noteBook; // 当前笔记本信息，如果为空表示未进某个笔记本（分享或者我的笔记）
    /**
     * Search text set by search(). A non-null value sends loadData into its search branch; in
     * search mode an empty keyword makes loadData return without loading anything.
     */
    public String keyword;
    /**
     * Built over displayItems in onAttach; syncIfNeeded asks it whether notebooks need syncing,
     * and onToggleNoteBookTop uses it to save a notebook's pin state.
     */
    public NoteSelectionHelper selectionHelper;

    public NoteSyncManager syncManager;
    public View updateHeader;
    public ImageView updateIcon;
    public TextView updateNotice;
    public View searchBarContainer;
    /**
     * Maximum selection size from the arguments. Every check is guarded by limitCount > 0, so 0 or
     * a negative value means no limit.
     */
    public int limitCount;
    public AnimationDrawable syncAnimation;
    public View subjectButton;
    /**
     * Mixed selection of Note, NoteInfo and NoteBook objects. It is handed to the adapter for
     * check marks and passed between pages through EventCache under "listSelected".
     */
    public ArrayList<Parcelable> selectedItems = new ArrayList<>();
    /**
     * Sharing-state filter for the root list. -1 keeps every root notebook; otherwise only books
     * whose state, with any positive value counted as 1, equals this value are kept, and a value
     * above 0 also leaves root notes out.
     */
    public int openedState = -1;
    public UserFlower userFlower;
    /**
     * Width in pixels for one of three images per row, computed in onAttach and sent with the
     * share-note request.
     */
    public int imageWidth;
    public LoaderManager loaderManager;
    /**
     * Dialog offering to continue an unfinished draft; kept so a newer check can dismiss an older
     * dialog.
     */
    public CustomerDialog draftDialog;
    public NoteListViewModel viewModel;

    public int notebookType;
    public String classId; // 班级id
    public String courseId; // 课程id
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public AppCompatTextView titleView;

    /**
     * Latest server list from the share-note loader. mergeShareInfo copies praise, reply and read
     * counters from it onto local NoteInfo rows with the same cid.
     */
    public List<NoteInfo> shareNoteInfos = new ArrayList<>();
    public View editContainer;
    public View loadingView;
    public View deleteButton;
    public View moveButton;
    public View shareButton;

    public OnDataLoadListener onDataLoadListener;
    public View searchHeader;
    /**
     * Both flags are reset at the start of loadData. notifyIfLoaded redraws the adapter only after
     * the local load and the share-note load have both reported.
     */
    public boolean listLoaded = false;
    public boolean shareLoaded = false;
    public boolean editMode;
    /**
     * Handles of the running list load and notebook count pass; each is canceled before a new one
     * is submitted so an older result cannot overwrite newer rows.
     */
    public CancelableTask loadTask;
    public CancelableTask countTask;
    /**
     * Picker mode read from the "choiceModel" argument. Rows then toggle selection instead of
     * opening, the toolbar's right action confirms, swipe is off, and no draft box or recycle-bin
     * row is added.
     */
    public boolean choiceMode;
    /**
     * Rows shown by the adapter: notebooks first, then notes as NoteInfo, or drafts in the draft
     * box. loadRecycleBin relies on this order to find where notebooks end. Created in onAttach,
     * before initView hands it to the adapter.
     */
    public ArrayList<Parcelable> displayItems;

    /**
     * Main-thread handler used for the delayed footer, sync-header and audio-window updates, and
     * for MSG_NOTIFY_DATA_CHANGED.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_DATA_CHANGED:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * A call with the current value returns at once, so the adapter is not redrawn needlessly.
     * Leaving edit mode clears the selection and hides the action bar before the flag flips;
     * entering keeps the current selection.
     */
    public void setEditMode(boolean editMode) {
        if (editMode == this.editMode) {
            return;
        }

        if (!editMode) {
            selectedItems.clear();
            updateEditContainer();
        }
        this.editMode = editMode;
        if (adapter != null) {
            adapter.setEditMode(this.editMode);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnDataLoadListener(OnDataLoadListener listener) {
        onDataLoadListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Dispatches toolbar taps by comparing the tapped view with the toolbar's actions: left goes
     * back, right creates a note or, in choice mode, returns the selection, and the second right
     * action clears drafts in the draft box or opens the operations menu elsewhere.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                if (!choiceMode) {
                    createNote();
                } else {
                    finishWithSelection();
                }
            } else if (view == toolbar.getRightAction2()) {
                if (noteBook != null &&
                        TextUtils.equals(noteBook.getCid(), "-2")) {
                    confirmClearDrafts();
                } else {
                    showMenu(rightAction2);
                }
            }
        }
    };

    /**
     * Returns silently when LoginChecker2.check fails. The result of request code 62226 is handled
     * in onActivityResult by returning without any refresh. classId and courseId are always
     * passed, null when absent; notebookType 6 additionally tags the request with FROM_COURSE.
     */
    public void createNote() {
        if (!LoginChecker2.check(getContext(), false)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        if (notebookType == 6) {
            intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_COURSE);
        }
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        startActivityForResult(intent, 62226);
    }

    /**
     * 新建笔记本
     */
    public void createNoteBook() {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        // openedState tells the editor which root filter is in use; the current notebook, when
        // there is one, is passed as the parent of the new notebook.
        intent.putExtra("openedState", openedState);
        if (noteBook != null) {
            intent.putExtra("pNoteBook", noteBook);
        }
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
    }

    /**
     * Marks the local part of loading as done; notifyIfLoaded redraws only once the share-note
     * part has also reported.
     */
    public void onListLoaded() {
        listLoaded = true;
        notifyIfLoaded();
    }

    /**
     * Only at the root, outside search and choice mode, and with a network connection. The
     * observer runs each time the view model publishes a count and rebuilds the single recycle-bin
     * row (cid "-3") right after the last notebook row.
     */
    public void loadRecycleBin() {
        if (!searchMode && !choiceMode && noteBook == null && NetworkUtils.isAvailable(activity)) {
            LiveData<NoteRecyclebinResouceCount> recycleBinCount = viewModel.getRecycleBinCount();
            recycleBinCount.removeObservers(this);
            recycleBinCount.observe(this, new Observer<NoteRecyclebinResouceCount>() {
                @Override
                public void onChanged(@Nullable NoteRecyclebinResouceCount noteRecyclebinResouceCount) {
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    // 文件夹排在列表最前面，找到最后一个文件夹
                    NoteBook lastBook = null;
                    // Example: rows [draft box, A, B, bin, note…] leave insertIndex at 3; the old
                    // bin row is removed and insertIndex drops to 2, then the increment makes it
                    // 3, so a new bin row with count 4 goes back to index 3. With no notebooks
                    // insertIndex goes from -1 to 0, the top of the list.
                    int insertIndex = -1;
                    for (int index = 0; index < displayItems.size(); index++) {
                        Parcelable item = displayItems.get(index);
                        if (!(item instanceof NoteBook)) {
                            break;
                        }
                        lastBook = (NoteBook) item;
                        insertIndex = index;
                    }
                    // Removing the old bin row first means repeated calls never stack duplicate
                    // bin rows; when the new count is null or 0 the row simply disappears.
                    if (lastBook != null && TextUtils.equals("-3", lastBook.getCid())) {
                        displayItems.remove(insertIndex);
                        insertIndex--;
                    }

                    insertIndex++;
                    if (noteRecyclebinResouceCount != null && noteRecyclebinResouceCount.getCount() > 0) {
                        NoteBook rbNote = new NoteBook();
                        rbNote.setName(activity.getString(com.elnoren.mobile.R.string.comment_rubish));
                        rbNote.setOpenedState(0);
                        rbNote.setCid("-3");
                        rbNote.setNumCount(noteRecyclebinResouceCount.getCount());
                        displayItems.add(insertIndex, rbNote);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Confirmation for the bottom bar's delete button; only the positive button runs
     * deleteSelected, cancel leaves the selection as it is.
     */
    public void showDeleteDialog() {
        String format = getString(com.elnoren.mobile.R.string.note_batch_edit_delete_notice);
        new CustomerDialog(getActivity()).setMessage(format)
                .setNegativeButton(getString(com.elnoren.mobile.R.string.cancel), null)
                .setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                }).show();
    }

    /**
     * Does nothing outside choice and search mode. Otherwise shows the selection size on the right
     * toolbar action, then updates the bottom action bar.
     */
    public void updateSelectionState() {
        if (!choiceMode && !searchMode) return;

        if (fromType != ArgumentKeys.FROM_SELECT) {
            int size = selectedItems.size();
            showSelectedCount(rightAction, size);
        } else {
            showSelectedCount(rightAction, selectedItems.size());
        }
        updateEditContainer();
    }

    /**
     * In choice mode the activity result is set to 12 with a copy of this fragment's arguments,
     * and the selection goes into EventCache, before anything else, whatever is returned. Returns true only when the fragment manager
     * exists and has back-stack entries.
     */
    @Override
    public boolean canGoBack() {
        if (choiceMode) {
            Intent data = new Intent();
            data.putExtras(getArguments());
            EventCache.getInstance().put("listSelected", selectedItems);
            activity.setResult(12, data);
        }
        FragmentManager manager = getFragmentManager();
        return manager != null && manager.getBackStackEntryCount() > 0;
    }

    /**
     * 显示更多操作菜单
     *
     * @param view
     */
    public void showMenu(View view) {
        // Maps menu entries to this fragment's own actions, so the menu itself holds no note
        // logic.
        NoteOperationMenu menu = new NoteOperationMenu();
        menu.setOnMenuClickListener(new NoteOperationMenu.OnMenuClickListener() {
            @Override
            public void onForward() {
                // Forwards the current notebook as a whole with source type 10; at the root
                // noteBook is null.
                SourceData data = new SourceData();
                data.setSourceType(10);
                data.setNoteBook(noteBook);
                ShareHelper.forward(activity, data);
            }

            @Override
            public void onCreateNote() {
                createNote();
            }

            @Override
            public void onEditNoteBook() {
                if (noteBook == null) {
                    return;
                }
                // The parent notebook is passed too when the pcid resolves in local storage, so
                // the editor gets the book's position in the tree.
                Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                intent.putExtra("noteBook", noteBook);
                String pcid = noteBook.getPcid();
                NoteBook nb = NoteBookManager.get(activity).getNoteBook(pcid);
                if (nb != null) {
                    intent.putExtra("pNoteBook", nb);
                }
                startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
            }

            @Override
            public void onCreateNoteBook() {
                createNoteBook();
            }

            @Override
            public void onArrange() {
                openSortPage();
            }

            @Override
            public void onCreateFromTemplate() {
                createFromTemplate("");
            }

            @Override
            public void onAddToSubject() {
                if (noteBook == null) {
                    return;
                }
                addAllToSubject();
            }

            @Override
            public void sort() {
                onSortClick();
            }

            @Override
            public void onImport() {
            }

            @Override
            public void onRecycle() {
            }

            @Override
            public void onExport() {
            }

            @Override
            public void onClear() {
            }
        });
        // existingNotes decides what the root and notebook menus offer. It is true when the list
        // has rows; otherwise local notebook counts and then note counts under the current cid are
        // checked, using "" at the root.
        boolean empty = true;
        if (displayItems != null && !displayItems.isEmpty()) {
            empty = false;
        }
        // 检查是否已经有笔记或者笔记本
        boolean existingNotes = !empty;
        if (!existingNotes) {
            existingNotes = NoteBookManager.get(activity).getNoteBookCount(noteBook == null ? "" : noteBook.getCid()) > 0;
        }
        if (!existingNotes) {
            existingNotes = NoteBookManager.get(activity).getNoteCount(noteBook == null ? "" : noteBook.getCid()) > 0;
        }

        PopupWindow pw;

        // At the root, openedState 1 gets the public menu and anything else the root menu; inside
        // a notebook, isRootNotes is true when the parent cid does not resolve locally.
        if (noteBook == null) {
            if (openedState == 1) {
                pw = menu.createPublicMenu(activity);
            } else {
                pw = menu.createRootMenu(activity, existingNotes);
            }
        } else {
            boolean isRootNotes = false;
            NoteBook nb = NoteBookManager.get(activity).getNoteBook(noteBook.getPcid());
            if (nb == null) {
                isRootNotes = true;
            }
            if (noteBook.getOpenedState() == 2) {
                pw = menu.createNoteBookMenu(activity, true, true, isRootNotes, noteBook, existingNotes);
            } else {
                pw = menu.createNoteBookMenu(activity, true, true, isRootNotes, noteBook, existingNotes);
            }
        }
        // Drops the menu below the anchor, offset by 7dp horizontally and 1dp vertically, and
        // registers it with PopupManager.
        pw.showAsDropDown(view, DisplayUtils.dp2px(getContext(), 7.0F), DensityUtils.dp2px(getContext(), 1.0F),
                Gravity.END | Gravity.BOTTOM);
        PopupManager.getInstance().add(pw);
    }

    /**
     * Wires toolbar, action bar, list and adapter from the inflated layout. searchBar and
     * searchHeader must already exist, which onCreateView guarantees by inflating them first;
     * managers, displayItems and selectedItems must exist, which onAttach guarantees.
     */
    private void initView(View view) {
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        editContainer = view.findViewById(com.fanzhou.R.id.edit_container);
        editContainer.setVisibility(View.GONE);
        deleteButton = view.findViewById(com.elnoren.mobile.R.id.rl_delete);
        moveButton = view.findViewById(com.elnoren.mobile.R.id.rl_move);
        shareButton = view.findViewById(com.elnoren.mobile.R.id.rl_Share);
        subjectButton = view.findViewById(com.elnoren.mobile.R.id.rl_subject);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        subjectButton.setOnClickListener(this);
        if (choiceMode) {
            if (!selectedItems.isEmpty()) {
                editContainer.setVisibility(View.VISIBLE);
            }
        }

        toolbar.setOnActionClickListener(toolbarActionListener);
        // Before the search page opens, the current selection is put in EventCache and its size
        // written into args, so the search page starts from the same picks; its answer returns
        // through REQUEST_SEARCH.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                args.putInt("selCount", selectedItems.size());
                EventCache.getInstance().put("listSelected", selectedItems);
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
        searchBarContainer = searchBar.findViewById(com.elnoren.scan.R.id.container);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // Search pages are hosted without the toolbar; a list page keeps it.
        if (!searchMode) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // 头部同步提示
        updateHeader = view.findViewById(com.elnoren.mobile.R.id.rl_updateHeader);
        updateHeader.setOnClickListener(this);
        updateIcon = view.findViewById(com.fanzhou.R.id.ivImage);
        updateNotice = view.findViewById(com.elnoren.mobile.R.id.tv_Notice);
        // Needs syncManager from onAttach and the header views found just above, so it must stay
        // after them.
        checkPendingNotes();
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        noListTip = view.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrow = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        updateChoiceActions(view);
        // The right action starts as the new-note icon. Choice and search mode strip the icon
        // because the action then shows the selection count; normal mode also shows the second
        // action as the menu button.
        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.ic_new_topic, 0, 0, 0);
        if (choiceMode || searchMode) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
            rightAction2.setVisibility(View.VISIBLE);
        }
        // Outside choice mode, a notebook whose getOperable() is 0 hides note creation.
        if (!choiceMode && noteBook != null && noteBook.getOperable() == 0) {
            rightAction.setVisibility(View.GONE);
        }
        if (noteBook != null) {
            titleView.setText(noteBook.getName());
            if (noteBook != null &&
                    noteBook.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_detail_title_public_icon,
                        0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_detail_title_icon, 0, 0, 0);
            }
            // The draft box turns the second action into a text clear button and hides note
            // creation; updateEmptyView later greys that button whenever the box is empty.
            if (TextUtils.equals(noteBook.getCid(), "-2")) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_draft_title_icon, 0, 0, 0);
                rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightAction.setVisibility(View.GONE);
                rightAction2.setVisibility(View.VISIBLE);
                rightAction2.setText(com.elnoren.mobile.R.string.common_clear);
            } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_recycle_title_icon, 0, 0, 0);
            }
        } else {
            // Root title depends on the sharing filter: openedState 0 or -1 gives the my-notes
            // title, positive values the shared-with-friends title.
            String title = openedState <= 0 ? activity.getString(com.elnoren.mobile.R.string.dynamic_my_note) : "共享给好友";
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        listView = view.findViewById(com.elnoren.mobile.R.id.lvTopic);
        // There is no paging; the footer is only shown or hidden by updateFooter.
        listView.setHasMoreData(false);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DisplayUtils.dp2px(activity, 8.0F));
        // Swipe actions are enabled only when not picking, so rows in choice mode only toggle
        // selection.
        if (!choiceMode) {
            listView.setSwipeMode(SwipeListView.MODE_SWIPE);
        }
        listView.initFooter();
        initListListeners();
        // The search bar header exists only outside search mode, which is why item listeners
        // compare positions with getHeaderViewsCount.
        if (!searchMode) {
            listView.addHeaderView(searchHeader);
        }

        // The adapter receives displayItems and selectedItems, and later redraws are driven by
        // notifyDataSetChanged after those lists change.
        adapter = new NoteListAdapter(activity);
        adapter.setOnItemActionListener(this);
        adapter.setOnNoteActionListener(this);
        adapter.setItems(displayItems);
        adapter.setNoteBook(noteBook);
        adapter.setChoiceMode(choiceMode);
        adapter.setShowCount(true);
        adapter.setSelectedItems(selectedItems);
        adapter.setFromType(fromType);

        listView.setAdapter(adapter);

        noDataTip = view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        // Chooses the empty-list text: no search results, an empty picker, an empty draft box, an
        // empty notebook with a create link, or no notebooks at the root.
        if (searchMode) {
            adapter.setSearchMode(true);
            noDataTip.setText(getString(com.fanzhou.R.string.common_no_search_result));
        } else {
            if (noteBook != null) {
                if (choiceMode) {
                    noDataTip.setText("还没有任何笔记哦");
                } else if (TextUtils.equals(noteBook.getCid(), "-2")) {
                    noDataTip.setText("草稿箱空空如也");
                    // Returns early for the draft box, so the long-click mode and the final
                    // selection refresh below are not applied there.
                    return;
                } else {
                    String org = getString(com.elnoren.mobile.R.string.note_nonoteandwrite);
                    final StringBuilder sb = new StringBuilder(org);
                    // The phrase "写一条" inside the empty-notebook text becomes a blue link that
                    // calls createNote; LinkMovementMethod is required or the span receives no
                    // clicks. When the string lacks the phrase the plain text is shown.
                    final String find = "写一条";
                    int startIndex = sb.indexOf(find);
                    if (startIndex >= 0) {
                        SpannableString span = new SpannableString(sb);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                createNote();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF0099FF);
                            }
                        };
                        span.setSpan(clickableSpan, startIndex, startIndex + find.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noDataTip.setText(span);
                        noDataTip.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        noDataTip.setText(sb);
                    }
                }
            } else {
                noDataTip.setText("没有笔记文件夹,新建一个吧");
            }
        }

        listView.setOpenLongClickMod(true);

        if (choiceMode) {
            updateSelectionState();
        }
    }

    /**
     * In choice mode the bottom bar never shows because selection is confirmed from the toolbar;
     * otherwise it shows exactly while something is selected.
     */
    private void updateEditContainer() {
        if (choiceMode) {
            editContainer.setVisibility(View.GONE);
            return;
        }

        if (selectedItems.isEmpty()) {
            editContainer.setVisibility(View.GONE);
        } else {
            editContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateChoiceActions(View view) {
        if (choiceMode) { // 选择模式
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Only at the root, outside choice mode and without a search helper. Asks how many notes are
     * unsynced: above 20 shows a tappable header, 1 to 20 syncs at once and hides it, a negative
     * count hides it, and 0 changes nothing.
     */
    private void checkPendingNotes() {
        if (searchHelper != null) return;
        if (choiceMode) return;
        if (noteBook != null) return;

        syncManager.getUnsyncedCount(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer value) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (value == null) {
                    return;
                }
                int count = value;
                if (count > 0) {
                    // Example: 35 shows "您有35条笔记未同步，点击同步"; 150 is capped to the 99+ text; 12 calls
                    // syncNotes and no header appears.
                    if (count > 20) {
                        updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_update);
                        if (count > 99) {
                            updateNotice.setText("您有99+条笔记未同步，点击同步");
                        } else {
                            updateNotice.setText("您有" + count + "条笔记未同步，点击同步");
                        }
                        updateNotice.setTextColor(activity.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
                        updateHeader.setVisibility(View.VISIBLE);
                    } else {
                        if (count <= 20) {
                            syncManager.syncNotes();
                            updateHeader.setVisibility(View.GONE);
                        }
                    }
                } else if (count < 0) {
                    updateHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 加载笔记列表
     */
    private void loadData() {
        // Rebuilds displayItems from local storage on a background task. The spinner appears only
        // when the list is empty, so reloads over existing rows do not flash it. The running load
        // is canceled and the share-note loader destroyed first, so only the latest request fills
        // the list.
        if (searchMode && TextUtils.isEmpty(keyword)) return;
        if (displayItems.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        listLoaded = false;
        shareLoaded = false;

        if (loadTask != null && !loadTask.isCanceled()) {
            loadTask.cancel();
        }
        loaderManager.destroyLoader(LOADER_SHARE_NOTE);
        loadTask = TaskExecutor.getDefault().submit(new BackgroundTask<Map<String, List>>() {
            @Override
            public Map<String, List> doInBackground() {
                List<Note> draftList = new ArrayList<>();
                List<NoteInfo> shareNoteList = new ArrayList<>();
                List<NoteBook> subNoteBooks = null;
                List<Note> noteList;
                // Search branch. In the draft box only drafts are searched; elsewhere matching
                // notebooks are listed, and notes are searched in the current notebook plus all
                // its descendants, or everywhere at the root.
                if (keyword != null) {
                    if (noteBook != null &&
                            TextUtils.equals(noteBook.getCid(), "-2")) {
                        noteList = searchDraftNotes(keyword);
                        // The draft currently open in the editor is left out of the results; the
                        // break right after remove ends the loop before the shifted indexes
                        // matter.
                        if (!TextUtils.isEmpty(NoteSettings.getEditingDraftCid())
                                && noteList != null && !noteList.isEmpty()) {
                            for (int index = 0; index < noteList.size(); index++) {
                                Note note = noteList.get(index);
                                if (TextUtils.equals(note.getCid(), NoteSettings.getEditingDraftCid())) {
                                    noteList.remove(note);
                                    break;
                                }
                            }
                        }
                    } else {
                        List<NoteBook> foundNoteBooks = searchNoteBooks(keyword);
                        List<Note> foundNotes = null;
                        if (noteBook != null) {
                            List<NoteBook> allSubNoteBooks = noteBookManager.getAllSubNoteBooks(noteBook.getCid());
                            if (allSubNoteBooks == null) {
                                allSubNoteBooks = new ArrayList<>();
                            }
                            // The current notebook joins its descendants so its own notes are
                            // searched too; results from each book are concatenated, and
                            // foundNotes stays null when nothing matches.
                            allSubNoteBooks.add(noteBook);
                            if (allSubNoteBooks != null && !allSubNoteBooks.isEmpty()) {
                                for (NoteBook nb : allSubNoteBooks) {
                                    List<Note> notes = findNotesInBook(keyword, nb);
                                    if (notes != null && !notes.isEmpty()) {
                                        if (foundNotes == null) {
                                            foundNotes = new ArrayList<>();
                                        }
                                        foundNotes.addAll(notes);
                                    }
                                }
                            }
                        } else {
                            foundNotes = findNotesInBook(keyword, null);
                        }
                        noteList = foundNotes;
                        subNoteBooks = foundNoteBooks;
                    }
                } else {
                    if (noteBook != null) {
                        subNoteBooks = noteBookManager.getSubNoteBooks(noteBook.getCid());
                        // Sub-notebooks whose sharing settings differ from the parent, as
                        // isChangedOpenedState reports, take over the parent's settings and are
                        // saved, so children listed here always match their parent.
                        for (NoteBook nb : subNoteBooks) {
                            if (nb.isChangedOpenedState(noteBook)) {
                                nb.setOpenedState(noteBook.getOpenedState());
                                nb.setFriendsGroupIds(noteBook.getFriendsGroupIds());
                                nb.setCircleGroupIds(noteBook.getCircleGroupIds());
                                nb.setDeptIds(noteBook.getDeptIds());
                                nb.setTag(noteBook.getTag());
                                nb.setUsersGroupId(noteBook.getUsersGroupId());
                                nb.setIntroduce(noteBook.getIntroduce());
                                nb.setOperable(noteBook.getOperable());
                                nb.setDisplayable(noteBook.getDisplayable());
                                noteBookManager.saveNoteBook(nb);
                            }
                        }
                        // FROM_NOTICE lists every draft; other origins pass 5 to getDrafts. The
                        // draft open in the editor is then dropped, as in the search branch.
                        if (TextUtils.equals(noteBook.getCid(), "-2")) {
                            if (fromType == ArgumentKeys.FROM_NOTICE) {
                                noteList = NoteManager.get(activity).getAllDrafts();
                            } else {
                                noteList = NoteManager.get(activity).getDrafts(5);
                            }
                            if (!TextUtils.isEmpty(NoteSettings.getEditingDraftCid())
                                    && noteList != null && !noteList.isEmpty()) {
                                for (int index = 0; index < noteList.size(); index++) {
                                    Note note = noteList.get(index);
                                    if (TextUtils.equals(note.getCid(), NoteSettings.getEditingDraftCid())) {
                                        noteList.remove(note);
                                        break;
                                    }
                                }
                            }
                        } else {
                            noteList = noteHelper.getNotes(noteBook.getCid());
                        }
                    } else {

                        // Example with openedState 1: books with states 0, 1 and 2 normalize to 0,
                        // 1 and 1, so only the state-0 book is removed. Iterating from the end
                        // keeps the remaining indexes valid while removing.
                        subNoteBooks = noteBookManager.getRootNoteBooks();
                        if (openedState != -1 && subNoteBooks != null) {
                            for (int index = subNoteBooks.size() - 1; index >= 0; index--) {
                                NoteBook nb = subNoteBooks.get(index);
                                int state = nb.getOpenedState();
                                if (state > 0) {
                                    state = 1;
                                }
                                if (state != openedState) {
                                    subNoteBooks.remove(index);
                                }
                            }
                        }
                        // Root notes appear only in the unfiltered or unshared view (openedState
                        // -1 or 0); a positive filter lists notebooks only.
                        if (openedState <= 0) {
                            noteList = noteHelper.getRootNotes();
                        } else {
                            noteList = new ArrayList<>();
                        }
                    }
                }

                // 根目录下插入草稿箱
                if (!searchMode && !choiceMode && noteBook == null) {
                    // Inserted at index 0 so the draft box is always the first row at the root; it
                    // is never added while searching or picking.
                    NoteBook nb = new NoteBook();
                    nb.setName(activity.getString(com.elnoren.mobile.R.string.comment_draftbox));
                    nb.setOpenedState(0);
                    nb.setCid("-2");
                    if (subNoteBooks == null) {
                        subNoteBooks = new ArrayList<>();
                    }
                    subNoteBooks.add(0, nb);
                }

                // In the draft box the notes stay Note objects in draftList; everywhere else they
                // become NoteInfo rows carrying the current account's creator fields.
                if (noteList != null && !noteList.isEmpty()) {
                    shareNoteList.clear();
                    if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {   // 草稿箱
                        if (noteList != null) draftList.addAll(noteList);
                    } else {
                        List<NoteInfo> allNoteInfoList = toNoteInfos(noteList);
                        shareNoteList.addAll(allNoteInfoList);
                    }
                }
                // Rows first show the counts last stored in NoteCountCache, so numbers appear at
                // once; loadNoteBookCounts recomputes them after the list is shown.
                if (subNoteBooks != null && !subNoteBooks.isEmpty()) {
                    for (NoteBook book : subNoteBooks) {
                        if (!TextUtils.equals(book.getCid(), "-2")
                                && !TextUtils.equals(book.getCid(), "-3")
                                && !TextUtils.equals(book.getCid(), "-4")) { // 草稿箱、回收站以及最近浏览不查询统计
                            book.setNumCount(NoteCountCache.getInstance().get(book.getCid()));
                        }
                    }
                }

                // Keys are read back by name in onComplete. mergeShareInfo applies whatever server
                // counters the previous loader run left in shareNoteInfos, so known praise counts
                // appear before the new request answers.
                Map<String, List> result = new HashMap<>();
                result.put("list_notebook", subNoteBooks);
                result.put("list_Draft", draftList);
                mergeShareInfo(shareNoteList);
                result.put("mShareNoteList", shareNoteList);

                return result;
            }
        });
        // Observed with this fragment as owner. onComplete returns early if the activity is
        // destroyed; a null map hides the spinner but leaves the old rows.
        loadTask.observe(this, new TaskCallback<Map<String, List>>() {
            @Override
            public void onComplete(Map<String, List> value) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (value == null) {
                    return;
                }
                List<NoteInfo> shareNoteList = value.get("mShareNoteList");
                List<Note> draftList = value.get("list_Draft");
                List<NoteBook> subNoteBooks = value.get("list_notebook");

                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);

                // Rows are rebuilt in order: notebooks, then notes or drafts. Notebook rows
                // trigger the recycle-bin lookup and a fresh count pass.
                displayItems.clear();
                if (subNoteBooks != null && !subNoteBooks.isEmpty()) {
                    displayItems.addAll(subNoteBooks);
                    loadRecycleBin();
                    loadNoteBookCounts(subNoteBooks);
                }

                // With notes present, the share-note request starts and shareLoaded stays false
                // until it answers. Without them, drafts are added (an empty list outside the
                // draft box) and shareLoaded is set at once.
                if (shareNoteList != null && !shareNoteList.isEmpty()) {
                    displayItems.addAll(shareNoteList);
                    loadShareNotes(shareNoteList);
                } else {
                    if (draftList != null && !draftList.isEmpty()) {
                        displayItems.addAll(draftList);
                    }
                    shareLoaded = true;
                    loadingView.setVisibility(View.GONE);
                }

                updateEmptyView();
                if (onDataLoadListener != null) {
                    onDataLoadListener.onDataLoaded(!displayItems.isEmpty());
                }
                // Notebook sync is considered only at the root or in ordinary notebooks, never in
                // the draft box, recycle bin or recent page; && binds tighter than ||, so a null
                // noteBook alone qualifies.
                if (noteBook == null || !TextUtils.equals(noteBook.getCid(), "-2")
                        && !TextUtils.equals(noteBook.getCid(), "-3")
                        && !TextUtils.equals(noteBook.getCid(), "-4")) {
                    syncIfNeeded();
                }
                adapter.notifyDataSetChanged();
                updateFooter();
                onListLoaded();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Keeps drafts whose title or attachment titles contain the query, or whose plain text,
     * extracted through ContentItems, does. Iterating from the end makes removal by index safe; a
     * null result from the manager is returned as null.
     */
    private List<Note> searchDraftNotes(String query) {
        List<Note> noteInfos;
        if (fromType == ArgumentKeys.FROM_NOTICE) {
            noteInfos = NoteManager.get(activity).searchAllDrafts(query);
        } else {
            noteInfos = NoteManager.get(activity).searchDrafts(query);
        }
        if (noteInfos == null) {
            return null;
        }
        for (int index = noteInfos.size() - 1; index >= 0; index--) {
            Note note = noteInfos.get(index);
            if ((!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(query)) || (!TextUtils.isEmpty(note.getAttachTitles()) && note.getAttachTitles().contains(query))) {
                continue;
            }
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(note.getContent());
            String content = contentItems.getTxtContentText();
            if (TextUtils.isEmpty(content) || !content.contains(query)) {
                noteInfos.remove(index);
            }
        }
        return noteInfos;
    }

    private List<NoteBook> searchNoteBooks(String query) {
        return NoteSyncManager.get(activity).searchNoteBooks(query, noteBook);
    }

    /**
     * Runs before onCreateView, so everything initView needs is prepared here: managers, the empty
     * displayItems list, the view model scoped to the activity, and the arguments unpacked into
     * fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.noteHelper = NoteSyncHelper.get(this.activity);
        this.noteBookManager = NoteBookManager.get(this.activity);
        this.syncManager = NoteSyncManager.get(this.activity);
        displayItems = new ArrayList<>();
        selectionHelper = new NoteSelectionHelper(this.activity, displayItems);
        viewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel.class);
        // 获取传递进来的参数
        args = getArguments();
        noteBook = args.getParcelable("noteBook");
        openedState = args.getInt("openedState", -1);
        fromType = args.getInt(ArgumentKeys.KEY_FROM);
        choiceMode = args.getBoolean("choiceModel", false);
        limitCount = args.getInt("limitCount", 0);
        notebookType = args.getInt("notebookType", 0);
        classId = args.getString("classId");
        courseId = args.getString("courseId");
        // The selection handed over by the previous page is taken from EventCache and the key
        // removed, so a later page does not pick up a stale list.
        ArrayList<Parcelable> objects = (ArrayList<Parcelable>) EventCache.getInstance().get("listSelected");
        EventCache.getInstance().remove("listSelected");
        if (objects != null) {
            selectedItems.addAll(objects);
        }
        // A stored copy of the notebook replaces the argument copy unless its edit status is 2,
        // and args is updated to match, so nested pages opened with these arguments see the same
        // notebook.
        if (noteBook != null) {
            NoteBook oldNote = noteBookManager.getNoteBook(noteBook.getCid());
            if (oldNote != null && oldNote.getEditStatus() != 2) {
                noteBook = oldNote;
                args.putParcelable("noteBook", noteBook);
            }

            // When the parent notebook is missing locally and the page is not a picker,
            // NoteCacheManager is asked to fetch it.
            NoteBook pNoteBook = noteBookManager.getNoteBook(noteBook.getPcid());
            if (!choiceMode && pNoteBook == null) {
                NoteCacheManager.getInstance()
                        .fetchParent(this.activity, noteBook);
            }
        }

        // Three images per row after 36dp of margins: a 1080px wide screen at density 3 gives
        // (1080 - 108) / 3 = 324px.
        imageWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36.0F)) / 3;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container nothing is inflated, no views exist and the EventBus registration
        // below is skipped.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_notebook_result_list, container, false);
        // Inflated without a parent because initView adds it to the list as a header view.
        searchHeader = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        searchBar = searchHeader.findViewById(com.fanzhou.R.id.searchBar);
        // Paired with the unregister in onDestroy; the event handlers below touch views created in
        // initView.
        EventBus.getDefault().register(this);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Half a second after pausing, the audio player's floating window is refreshed.
        handler.postDelayed(() -> AudioPlayerController.getInstance().refreshFloatWindow(), 500L);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 删除前确认
     */
    private void confirmDelete() {
        showDeleteDialog();
    }

    /**
     * 删除文件夹或笔记
     */
    private void deleteSelected() {
        // Deletes each selected item locally, removing its row and posting NoteChangedEvent for
        // notes. Note and notebook syncs run once afterwards, each only if that kind was deleted.
        // A NoteInfo is deleted as a Note, since this class passes NoteInfo wherever a Note is
        // expected.
        boolean deleteNotes = false;
        boolean deleteFolders = false;
        boolean selectedEmpty = selectedItems.isEmpty();
        if (!selectedEmpty) {
            for (Parcelable item : selectedItems) {
                if (item instanceof Note || item instanceof NoteInfo) {
                    Note note = (Note) item;
                    noteHelper.deleteNote(note);
                    EventBus.getDefault().post(new NoteChangedEvent(note));
                    removeNote(note);
                    deleteNotes = true;
                } else if (item instanceof NoteBook) {
                    NoteBook book = (NoteBook) item;
                    noteBookManager.deleteNoteBook(book);
                    removeNoteBook(book);
                    deleteFolders = true;
                }
            }
        }
        // The selection is cleared even when it was empty, so the count label and action bar
        // always update.
        selectedItems.clear();
        updateSelectionState();
        if (deleteNotes) {
            NoteSyncManager.get(activity).syncNotes();
        }
        if (deleteFolders) {
            NoteSyncManager.get(getActivity()).syncNoteBooks();
        }
    }

    /**
     * Removes the first Note row with the same cid. The break right after remove is required:
     * continuing a for-each after a structural change throws ConcurrentModificationException. Then
     * the recycle-bin row is re-queried.
     */
    private void removeNote(Note note) {
        // 修改前端显示
        if (note != null && displayItems != null && !displayItems.isEmpty()) {
            for (Parcelable item : displayItems) {
                if (item instanceof Note && TextUtils.equals(((Note) item).getCid(), note.getCid())) {
                    displayItems.remove(item);
                    break;
                }
            }
        }
        if (adapter != null) {
            loadRecycleBin();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * An empty cid returns before the adapter is touched; otherwise the first notebook row with
     * that cid is removed, with the same break rule as removeNote.
     */
    private void removeNoteBook(NoteBook book) {
        // 修改前端显示
        if (book != null) {
            if (TextUtils.isEmpty(book.getCid())) {
                return;
            }
            if (displayItems != null && !displayItems.isEmpty()) {
                for (Parcelable item : displayItems) {
                    if (item instanceof NoteBook && TextUtils.equals(((NoteBook) item).getCid(), book.getCid())) {
                        displayItems.remove(item);
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            loadRecycleBin();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts only notes and NoteInfo rows: 3 notes and 2 notebooks give 3.
     */
    private int countSelectedNotes() {
        int count = 0;
        for (Parcelable item : selectedItems) {
            if (item instanceof Note || item instanceof NoteInfo) {
                count += 1;
            }
        }
        return count;
    }

    private void initListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows and search mode are ignored. The draft box, recycle bin and recent
                // rows swallow the press; notes open the note popup; any other row closes an open
                // swipe and opens the sort page.
                if (!searchMode && position >= listView.getHeaderViewsCount()) {
                    Object o = parent.getItemAtPosition(position);
                    if (o instanceof NoteBook) {
                        NoteBook item = (NoteBook) o;
                        if (TextUtils.equals(item.getCid(), "-2")
                                || TextUtils.equals(item.getCid(), "-3")
                                || TextUtils.equals(item.getCid(), "-4")) {
                            return true;
                        }
                    }

                    if (o instanceof Note) {
                        NewNoteItem itemView = (NewNoteItem) view;
                        Note item = (Note) o;
                        showNotePopup(item, itemView, searchMode);
                        return true;
                    }
                    if (!searchMode) {
                        listView.closeSlide();
                        onSortClick();
                        return true;
                    }
                    listView.setSlidePosition(position);
                    onOpenSlide();
                }
                return true;
            }
        });
        // Pull-to-refresh reloads local data at once and starts syncs whose SyncFinishEvent later
        // ends the refresh indicator.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The draft box refreshes through NoteRefreshManager instead of the note and
                // notebook syncs.
                if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                    NoteRefreshManager.get(activity).refresh();
                    return;
                }
                syncManager.syncNotes();
                syncManager.syncNoteBooks();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below getHeaderViewsCount belong to the search bar header and are
                // ignored.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                if (searchMode) {
                    hideKeyboard();
                }
                Object o = parent.getItemAtPosition(position);
                if (o instanceof NoteBook) {
                    NoteBook item = (NoteBook) o;
                    NoteBookItem itemView = (NoteBookItem) view;
                    openNoteBook(item);
                } else if (o instanceof Note) {
                    Note item = (Note) o;
                    if (choiceMode) {
                        toggleNoteSelection(item);
                        return;
                    }
                    // Drafts with category 2 and an extension open the notice editor; other drafts
                    // reopen in CreateNoteActivity for editing, and REQUEST_EDIT_DRAFT reloads the
                    // list on return.
                    if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                        // 草稿编辑
                        if (item.getCategory() == 2 && item.getExtension() != null) {
                            editNoticeDraft(item);
                        } else {
                            Intent intent = new Intent(activity, CreateNoteActivity.class);
                            intent.putExtra("editMode", true);
                            intent.putExtra("editPos", -1);
                            intent.putExtra("noteId", item.getCid());
                            intent.putExtra("isSaveDraft", true);
                            intent.putExtra("isShowSaveDraftPmt", true);
                            startActivityForResult(intent, REQUEST_EDIT_DRAFT);
                        }
                        return;
                    }
                    // Notes with a non-zero edit status get a sync request before opening; the
                    // reload flag is false, so success only refreshes the recycle bin and counts.
                    if (item.getEditStatus() != 0) {
                        requestNoteSync(item.getCid(), false);
                    }
                    Intent intent = new Intent(activity, ShowNoteActivity.class);
                    intent.putExtra("noteId", item.getCid());
                    // The detail page gets the current notebook, else the note's own notebook if
                    // it resolves locally, else an empty cid with the root name.
                    if (noteBook != null) {
                        intent.putExtra("notebookCid", noteBook.getCid());
                        intent.putExtra("notebookName", noteBook.getName());
                    } else {
                        String nid = item.getNotebookCid();
                        NoteBook nb = noteBookManager.getNoteBook(nid);
                        if (nb != null) {
                            intent.putExtra("notebookCid", nb.getCid());
                            intent.putExtra("notebookName", nb.getName());
                        } else {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        }
                    }
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll dismisses the audio player's switch window; when a
                // search helper exists, any non-idle scroll also hides the keyboard.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().dismissWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                if (searchHelper != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Reloads the note from storage on a background task so the edit-status check uses the stored
     * status; the forwarded attachment is still built from the list's NoteInfo.
     */
    private void forwardNote(NoteInfo noteInfo) {
        if (noteInfo == null) return;
        TaskExecutor.getDefault().submit(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                return noteHelper.getNote(noteInfo.getCid());
            }
        }).observe(new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // 未同步完成的笔记不能转发
                if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                    ToastUtils.showText(activity, getString(com.elnoren.mobile.R.string.forward_note_sync_message));
                    return;
                }
                SourceData data = new SourceData();
                data.setSourceType(9);
                data.setChatAttachment(ShareHelper.noteInfoToAttachment(activity, noteInfo));
                ShareHelper.forward(activity, data);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onConfirm() {
        finishWithSelection();
    }

    /**
     * Copies this fragment's arguments so the child page keeps choice mode, limits and origin,
     * then overrides noteBook. Recent (-4) and recycle bin (-3) open their own fragments; the
     * draft box opens another list without selection handover; ordinary notebooks receive the
     * selection through EventCache and use REQUEST_SEARCH so picks come back through that branch.
     */
    @Override
    public void openNoteBook(NoteBook book) {
        Bundle arguments = getArguments();
        Bundle bundle;
        if (arguments == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(arguments);
        }
        bundle.putParcelable("noteBook", book);
        if (TextUtils.equals(book.getCid(), "-4")) {
            ActivityJumper.startFragmentForResult(this, RecentNoteFragment.class, bundle, REQUEST_RECENT_NOTES);
            return;
        }
        if (TextUtils.equals(book.getCid(), "-3")) {
            ActivityJumper.startFragmentForResult(this, RecycleBinFragment.class, bundle, REQUEST_OPEN_FOLDER);
            return;
        }
        if (TextUtils.equals(book.getCid(), "-2")) {
            ActivityJumper.startFragmentForResult(this, NoteListResultFragment.class, bundle, REQUEST_OPEN_FOLDER);
            return;
        }
        EventCache.getInstance().put("listSelected", selectedItems);
        ActivityJumper.startFragmentForResult(this, NoteListResultFragment.class, bundle, REQUEST_SEARCH);
    }

    /**
     * The exact query "richtexteditor_version" shows the editor script version instead of
     * searching. Otherwise the list empties at once, the selection is dropped outside choice mode,
     * and loadData runs its search branch.
     */
    @Override
    public void search(String query) {
        super.search(query);
        keyword = query;
        // 查看版本
        if (TextUtils.equals(query, "richtexteditor_version")) {
            showEditorVersion();

            return;
        }
        displayItems.clear();
        listView.setRlWaitMoreVisibility(View.GONE);
        if (!choiceMode) {
            if (adapter != null) {
                selectedItems.clear();
                updateEditContainer();
            }
        }
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void showEditorVersion() {
        CustomerDialog dialog = new CustomerDialog(activity);
        String versionInfo = String.valueOf(EditorUpdateManager.getInstance(activity).getEditorVersion());
        dialog.setTitle("脚本版本号:" + versionInfo);
        dialog.setPositiveButton(com.elnoren.mobile.R.string.ok, null);
        dialog.show();
    }

    /**
     * Starts a notebook sync only when selectionHelper reports one is needed; the return value
     * tells whether it started.
     */
    private boolean syncIfNeeded() {
        if (selectionHelper.needSyncNoteBooks()) {
            syncManager.syncNoteBooks();
            return true;
        }
        return false;
    }


    /**
     * Caps a batch at 20 notes; notebooks do not count. Example: 20 notes plus 5 notebooks go
     * through, 21 notes show a tip. Items whose attachment conversion returns null are skipped.
     */
    private void forwardSelected() {
        if (selectedItems.isEmpty()) return;
        int notesCount = countSelectedNotes();
        if (notesCount > 20) {
            MessageTips.show(activity, "一次最多可转发20条笔记");
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Parcelable nb : selectedItems) {
            if (nb instanceof Note || nb instanceof NoteInfo) {
                Attachment att = ShareHelper.noteToAttachment(activity, (Note) nb, AccountManager.getInstance().getAccount());
                if (att != null) {
                    attachments.add(att);
                }
            } else if (nb instanceof NoteBook) {
                Attachment a = ShareHelper.noteBookToAttachment((NoteBook) nb);
                if (a != null) {
                    attachments.add(a);
                }
            }
        }

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        ShareHelper.forwardMultiple(activity, 1, sourceData, attachments);
    }

    /**
     * Splits the selection into notes and notebooks; NoteInfo rows go in as notes because they
     * pass instanceof Note. REQUEST_MOVE with RESULT_OK reloads the list.
     */
    private void moveSelected() {
        if (selectedItems.isEmpty()) {
            ToastUtils.showText(activity, "请选择要移动的笔记或文件夹");
        } else {
            ArrayList<Note> notes = new ArrayList<>();
            ArrayList<NoteBook> noteBooks = new ArrayList<>();
            for (Parcelable nb : selectedItems) {
                if (nb instanceof Note) {
                    notes.add((Note) nb);
                } else if (nb instanceof NoteBook) {
                    noteBooks.add((NoteBook) nb);
                }
            }
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            intent.putExtra("selNoteBookList", noteBooks);
            intent.putExtra("selNoteList", toMoveNotes(notes));
            intent.putExtra("isSearchMove", searchMode);
            startActivityForResult(intent, REQUEST_MOVE);
        }
    }

    /**
     * Clears drafts on the server first; the observer can fire several times as the result moves
     * from loading to done. Only a result of 1 deletes local drafts in the background and empties
     * the list; other outcomes show the server message or a generic failure toast.
     */
    private void clearDrafts() {
        NoteRefreshManager.get(activity)
                .clearDrafts(activity, new Observer<ApiResult<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable
                                                  ApiResult<TData<String>> dataApiResult) {
                        if (dataApiResult.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            if (dataApiResult.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                TData<String> data = dataApiResult.data;
                                if (data != null) {
                                    if (data.getResult()
                                            == 1) {
                                        clearLocalDrafts();
                                        displayItems.clear();
                                        adapter.notifyDataSetChanged();
                                        updateEmptyView();
                                        if (!displayItems.isEmpty()) {
                                            searchBarContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            searchBarContainer.setVisibility(View.GONE);
                                        }
                                        updateFooter();
                                    } else {
                                        if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                            ToastUtils.showText(activity, data.getErrorMsg());
                                        } else {
                                            ToastUtils.showText(activity, "清空失败!");
                                        }
                                    }
                                } else {
                                    ToastUtils.showText(activity, "清空失败!");
                                }
                            } else {
                                loadingView.setVisibility(View.GONE);
                                if (dataApiResult.isError()) {
                                    if (dataApiResult.error != null) {
                                        ToastUtils.showText(activity, dataApiResult.error.getMessage());
                                    } else {
                                        ToastUtils.showText(activity, "清空失败!");
                                    }

                                }
                            }
                        }
                    }

                });
    }

    /**
     * Fire-and-forget local deletion; the list has already been emptied by clearDrafts.
     */
    private void clearLocalDrafts() {
        TaskExecutor.getDefault().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteManager.get(activity).deleteAllDrafts();
                return null;
            }
        }).execute();
    }

    /**
     * Only the positive button of the confirmation reaches clearDrafts.
     */
    private void confirmClearDrafts() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(com.elnoren.mobile.R.string.note_draft_clear_notice).setNegativeButton(com.elnoren.mobile.R.string.cancel, null).
                setPositiveButton(com.elnoren.mobile.R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDrafts();
                    }
                }).show();
    }

    /**
     * Edits a row's notebook with the current notebook as its parent; the open swipe closes after
     * the editor starts.
     */
    @Override
    public void onEditNoteBook(NoteBook book) {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("noteBook", book);
        if (noteBook != null) {
            intent.putExtra("pNoteBook", noteBook);
        }
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
        listView.closeSlide();
    }

    /**
     * The confirmation text includes the notebook's note count, e.g. 12 formatted into the
     * resource string; a count of 0 uses a separate message. Confirming runs deleteNoteBook.
     */
    @Override
    public void onDeleteNoteBook(NoteBook book) {
        String format = getString(com.elnoren.mobile.R.string.note_notedeleteinfo);
        String remind = book.getNumCount() == 0 ?
                getString(com.elnoren.mobile.R.string.notebook_without_note_delete_notice)
                :
                String.format(format, Integer.valueOf(book.getNumCount()));
        new CustomerDialog(getActivity()).setMessage(remind)
                .setNegativeButton(getString(com.elnoren.mobile.R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(com.elnoren.mobile.R.string.something_xuexitong_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteBook(book);
                    }
                }).show();
    }

    /**
     * Opens the note scrolled to its replies, passing the creator's puid and id plus notebook cid
     * and name.
     */
    @Override
    public void onCommentClick(NoteInfo noteInfo) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
        intent.putExtra("createrId", noteInfo.getCreaterId());
        intent.putExtra("notebookCid", noteInfo.getNotebookCid());
        intent.putExtra("notebookName", noteInfo.getNotebookName());
        intent.putExtra("isScrollToReply", true);
        activity.startActivity(intent);
    }

    @Override
    public void onNoteBookCheck(NoteBook book) {
        toggleNoteBookSelection(book);
    }

    /**
     * Updates the row before the request: a note with isPraise 0 and 7 praises shows 1 and 8 at
     * once. While isPraiseing is set, further taps are ignored. The praising flag is broadcast
     * through NoteEventBus when the request starts and again when it completes.
     */
    private void praise(NoteInfo noteInfo) {
        if (noteInfo.isPraiseing()) return;
        String url = null;
        int isPraise = noteInfo.getIsPraise();
        // The URL is chosen from the state before the toggle below: 0 asks to praise, anything
        // else to cancel.
        if (isPraise == 0) {
            url = ContactsApi.getPraiseUrl(getActivity(), noteInfo.getCid());
        } else {
            url = ContactsApi.getCancelPraiseUrl(getActivity(), noteInfo.getCid());
        }
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        PraiseRequest request = new PraiseRequest(getActivity());
        noteInfo.setPraiseing(true);
        NoteEventBus.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        request.request(this, url, new TaskCallback<TData<PraiseResult>>() {

            @Override
            public void onComplete(TData<PraiseResult> result) {
                noteInfo.setPraiseing(false);
                NoteEventBus.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable ex) {
                noteInfo.setPraiseing(false);
                noteInfo.setIsPraise(isPraise);
                if (isPraise == 0) {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                } else {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                NoteEventBus.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }
        });
    }

    @Override
    public void onPraiseNote(NoteInfo noteInfo) {
        praise(noteInfo);
    }

    /**
     * When more than 10 rows are passed, the list first jumps to position 10, then smooth-scrolls
     * to 0 after 20ms, so the animation covers at most about 10 rows. Example: rows 50 to 56
     * visible jump to 10 then glide up; rows 3 to 9 glide directly. Already at the top, nothing
     * happens.
     */
    private void scrollToTop() {
        if (listView == null) return;
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();

        if (firstPosition == 0) {
            return;
        }
        int maxSeek = 10;
        if (lastPosition > maxSeek) {
            listView.setSelection(maxSeek);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20L);

    }


    @Override
    public void onNoteInfoCheck(NoteInfo noteInfo) {
        toggleNoteSelection(noteInfo);
    }

    /**
     * Matches by cid among selected notes: a match is removed, otherwise the note is added if the
     * limit allows. With FROM_SELECT only notes count toward limitCount; other origins count every
     * item. Example: limit 3 with 2 notes and 1 notebook selected: FROM_SELECT counts 2 and adds,
     * other origins count 3 and show the tip.
     */
    private void toggleNoteSelection(Note noteInfo) {
        boolean contains = false;
        for (int index = 0; index < selectedItems.size(); index++) {
            Parcelable nc = selectedItems.get(index);
            if (nc instanceof Note || nc instanceof NoteInfo) {
                Note note = (Note) nc;
                if (note.getCid().equals(noteInfo.getCid())) {
                    selectedItems.remove(index);
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            if (limitCount > 0) {
                int selectedCount = 0;
                if (fromType != ArgumentKeys.FROM_SELECT) {
                    selectedCount = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable item : selectedItems) {
                            if (item instanceof Note || item instanceof NoteInfo) {
                                selectedCount += 1;
                            }
                        }
                    }
                }
                if (selectedCount >= limitCount) {
                    ToastUtils.showText(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    return;
                }
            }
            selectedItems.add(noteInfo);
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    @Override
    public void onNoteUpdated(Note note) {
    }

    /**
     * Notes with edit status 5 get a separate confirmation text; confirming runs
     * removeAndDeleteNote.
     */
    @Override
    public void onDeleteNote(Note note) {
        String title = getString(com.elnoren.mobile.R.string.note_deletenoteinfo);
        String remind = note.getEditStatus() == 5 ? getString(com.elnoren.mobile.R.string.note_draft_deletenoteinfo) : title;
        new CustomerDialog(getActivity()).setMessage(remind)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAndDeleteNote(note);
                    }
                }).show();
    }

    /**
     * The swipe closes first; NoteTopToggleTask receives this fragment and the note and runs on
     * the default executor.
     */
    @Override
    public void onToggleNoteTop(Note note) {
        listView.closeSlide();
        TaskExecutor.getDefault().submit(new NoteTopToggleTask(this, note)).execute();
    }

    /**
     * The note is copied and the copy's editor data cleared before it goes into the intent,
     * leaving the list's note untouched.
     */
    @Override
    public void onMoveNote(Note note) {
        listView.closeSlide();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        Note newNote = (Note) NoteCopier.copy(note);
        newNote.setEditorData(null);
        intent.putExtra("selNote", newNote);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Builds bare notes with only cid, notebook cid and edit status, so the move intent does not
     * carry note content.
     */
    private ArrayList<Note> toMoveNotes(List<Note> selectedNoteList) {
        ArrayList<Note> noteList = new ArrayList<>();
        if (selectedNoteList == null || selectedNoteList.isEmpty()) return noteList;
        for (Note note : selectedNoteList) {
            Note nn = new Note();
            nn.setCid(note.getCid());
            nn.setNotebookCid(note.getNotebookCid());
            nn.setEditStatus(note.getEditStatus());
            noteList.add(nn);
        }
        return noteList;
    }

    /**
     * Same limit rules as toggleNoteSelection, so with FROM_SELECT only notes count and notebooks
     * can be added beyond the limit. On refusal the adapter is still redrawn.
     */
    private void toggleNoteBookSelection(NoteBook book) {
        boolean contains = false;
        for (int index = 0; index < selectedItems.size(); index++) {
            Parcelable nc = selectedItems.get(index);
            if (nc instanceof NoteBook) {
                NoteBook selected = (NoteBook) nc;
                if (selected.getCid().equals(book.getCid())) {
                    selectedItems.remove(index);
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {

            if (limitCount > 0) {
                int selectedCount = 0;
                if (fromType != ArgumentKeys.FROM_SELECT) {
                    selectedCount = selectedItems.size();
                } else {
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable item : selectedItems) {
                            if (item instanceof Note || item instanceof NoteInfo) {
                                selectedCount += 1;
                            }
                        }
                    }
                }
                if (selectedCount >= limitCount) {
                    ToastUtils.showText(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            selectedItems.add(book);
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Deletes locally in the background, then closes the swipe, removes the row and syncs that
     * notebook; the false reload flag means success only re-queries the recycle-bin row.
     */
    private void deleteNoteBook(NoteBook book) {
        TaskExecutor.getDefault().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                noteBookManager.deleteNoteBook(book);
                return null;
            }
        }).observe(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void value) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listView.closeSlide();
                if (displayItems != null && !displayItems.isEmpty()) {
                    Iterator<Parcelable> iterator = displayItems.iterator();
                    while (iterator.hasNext()) {
                        Parcelable next = iterator.next();
                        if (next instanceof NoteBook && TextUtils.equals(((NoteBook) next).getCid(), book.getCid())) {
                            displayItems.remove(next);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
                requestNoteBookSync(book.getCid(), false);
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * After the local delete the note's cid is synced; on success refreshAfterResult updates the
     * recycle bin and notebook counts.
     */
    private void deleteNote(Note note) {
        TaskExecutor.getDefault().submit(new BackgroundTask
                <Object>() {
            @Override
            public Object doInBackground() {
                NoteSyncHelper.get(activity).deleteNote(note);
                return null;
            }
        }).observe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object value) {
                requestNoteSync(note.getCid(), false);
            }

            @Override
            public void onError(Throwable ex) {}
        });
    }

    /**
     * Drafts are only removed locally; no sync request follows.
     */
    private void deleteDraft(Note note) {
        TaskExecutor.getDefault().submit(new BackgroundTask
                <Object>() {
            @Override
            public Object doInBackground() {
                NoteManager.get(activity).deleteDraft(note);
                return null;
            }
        }).execute();
    }

    /**
     * Updates the screen before any storage work: row, empty view, footer and search bar.
     * NoteChangedEvent is then posted; this fragment receives it too, and its removeNote finds no
     * row left. Finally the draft or note delete runs, depending on whether this is the draft box.
     */
    private void removeAndDeleteNote(Note note) {
        if (displayItems != null &&
                !displayItems.isEmpty()) {
            Iterator<Parcelable> iterator = displayItems.iterator();
            while (iterator.hasNext()) {
                Parcelable next = iterator.next();
                if (next instanceof Note &&
                        TextUtils.equals(((Note) next).getCid(), note.getCid())) {
                    displayItems.remove(next);
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
        updateFooter();
        if (!displayItems.isEmpty()) {
            searchBarContainer.setVisibility(View.VISIBLE);
        } else {
            searchBarContainer.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new NoteChangedEvent(note));

        if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
            deleteDraft(note);
            listView.closeSlide();
        } else {
            deleteNote(note);
            listView.closeSlide();
        }

    }

    /**
     * The decision uses displayItems now, while the footer change is applied 500ms later through
     * handler.
     */
    private void updateFooter() {
        if (!displayItems.isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.showFooter(true, "");
                }
            }, 500L);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooter();
                }
            }, 500L);
        }
    }

    /**
     * In the draft box, the clear button is blue and clickable only while drafts exist, grey and
     * disabled otherwise. The arrow beside the empty tip appears only at the root outside choice
     * and search mode.
     */
    private void updateEmptyView() {
        if (displayItems.size() > 0) {
            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                rightAction2.setTextColor(0xFF0099FF);
                rightAction2.setClickable(true);
            }
            noListTip.setVisibility(View.GONE);
        } else {
            if (!searchMode) {
                if (choiceMode) {
                    noDataArrow.setVisibility(View.GONE);
                } else if (noteBook != null) {
                    noDataArrow.setVisibility(View.GONE);
                } else {
                    noDataArrow.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrow.setVisibility(View.GONE);
            }
            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                rightAction2.setTextColor(0xff666666);
                rightAction2.setClickable(false);
            }
            noListTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on the main thread. Ends pull-to-refresh and the header animation, shows the
     * outcome and hides the header 2 seconds later. The list reloads only when this page is
     * resumed and the sync reports changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(SyncFinishEvent syncEvent) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        stopSyncAnimation();
        if (syncEvent.isSuccess()) {
            updateNotice.setText("同步完毕");
            updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated);
        } else {
            updateNotice.setText("同步失败，请稍后重试");
            updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated_failed);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeader.setVisibility(View.GONE);
            }
        }, 2000L);
        updateNotice.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_868686));
        if (isResumed() && syncEvent.isChanged()) {
            loadData();
        }
    }

    /**
     * Opens the template page; "" asks for no particular template type, and new notes save as
     * drafts with the save prompt shown.
     */
    private void createFromTemplate(String templateType) {
        Bundle b = new Bundle();
        b.putBoolean("isSaveDraft", true);
        b.putBoolean("isShowSaveDraftPmt", true);
        b.putString("templateType", templateType);
        ActivityJumper.startFragment(getContext(), NoteTemplateFragment.class, b);
    }

    /**
     * Empty cids are ignored. Only result 1 counts as success: with reload true and the page
     * resumed the list reloads, otherwise the recycle bin and counts refresh. Null results and
     * errors are dropped.
     */
    private void requestNoteSync(String cid, boolean reload) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        NoteSyncManager.get(activity).syncNote(cid, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data == null) {
                    return;
                }
                if (data.getResult() == 1) {
                    if (reload && isResumed()) {
                        loadData();
                    } else {
                        refreshAfterResult();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Here any non-zero result counts as success. reload true reloads only while resumed; reload
     * false re-queries the recycle-bin row.
     */
    private void requestNoteBookSync(String cid, boolean reload) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        syncManager.syncNoteBook(cid, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data == null) {
                    return;
                }
                if (data.getResult() != 0) {
                    if (reload) {
                        if (isResumed()) {
                            loadData();
                        }
                    } else {
                        loadRecycleBin();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Counting runs over a copy of displayItems taken on the calling thread, so the background
     * loop does not iterate the live list. The NoteBook objects in the copy are the rows' own, so
     * setting counts on them updates the rows; onComplete redraws.
     */
    private void loadNoteBookCounts(List<NoteBook> books) {
        if (countTask != null && !countTask.isCanceled()) {
            countTask.cancel();
        }
        List<Parcelable> items = new ArrayList<>(displayItems);
        countTask = TaskExecutor.getDefault().submit(new BackgroundTask<Object>() {

            @Override
            public Object doInBackground() {
                if (books == null || books.isEmpty()) return null;

                for (NoteBook nb : books) {
                    // Draft count example: 4 drafts with one open in the editor gives 3; 0 stays
                    // 0. Recycle bin and recent rows are skipped entirely.
                    if (TextUtils.equals(nb.getCid(), "-2")) {
                        int noteCount = 0;
                        if (fromType == ArgumentKeys.FROM_NOTICE) {
                            noteCount = NoteManager.get(activity).countAllDrafts(5);
                        } else {
                            noteCount = NoteManager.get(activity).countDrafts(5);
                        }
                        // 正在编辑的草稿不计入
                        if (!TextUtils.isEmpty(NoteSettings.getEditingDraftCid())) {
                            if (noteCount > 0) {
                                noteCount -= 1;
                            }
                        }
                        nb.setNumCount(noteCount);
                        continue;
                    } else if (TextUtils.equals(nb.getCid(), "-3")
                            || TextUtils.equals(nb.getCid(), "-4")) {
                        continue;
                    }

                    // Each counted book is matched by cid among the copy's notebooks, updated
                    // there and stored in NoteCountCache for the next loadData.
                    int count = noteBookManager.countNotes(nb);

                    if (items.isEmpty()) continue;
                    for (Parcelable item : items) {
                        if (item instanceof NoteBook) {
                            NoteBook nb2 = (NoteBook) item;
                            if (TextUtils.equals(nb.getCid(), nb2.getCid())) {
                                nb2.setNumCount(count);
                                NoteCountCache.getInstance().put(nb.getCid(), count);
                                break;
                            }
                        }
                    }
                }
                return null;
            }
        });
        countTask.observe(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object value) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    /**
     * For each local NoteInfo, finds the server entry with the same cid and copies praise, reply,
     * read and auth fields. Matched entries are removed from a working copy, so each server entry
     * is used once and later searches get shorter; unmatched notes keep their values.
     */
    private void mergeShareInfo(List<NoteInfo> noteInfos) {
        if (noteInfos == null) return;
        if (shareNoteInfos != null && !shareNoteInfos.isEmpty()) {
            List<NoteInfo> infos = new ArrayList<>(shareNoteInfos);
            for (NoteInfo note : noteInfos) {
                for (int index = 0; index < infos.size(); index++) {
                    NoteInfo item = infos.get(index);
                    if (note.getCid().equals(item.getCid())) {
                        note.setIsPraise(item.getIsPraise());
                        note.setPraise_count(item.getPraise_count());
                        note.setReply_count(item.getReply_count());
                        note.setReadCount(item.getReadCount());
                        note.setReadPersonCount(item.getReadPersonCount());
                        note.setUserAuth(item.getUserAuth());
                        infos.remove(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Restarts the share-note loader with a URL built from the account's puid, the current
     * notebook's cid or "0" at the root, and imageWidth. The callbacks keep noteInfos, the rows
     * already shown, to merge with the answer.
     */
    private void loadShareNotes(List<NoteInfo> noteInfos) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        loaderManager.destroyLoader(LOADER_SHARE_NOTE);
        String url = null;
        if (noteBook != null) {
            url = ContactsApi.getShareNoteListUrl(getActivity(), puid, noteBook.getCid(), "", 0, null, 40, imageWidth, 1, 999999);
        } else {
            url = ContactsApi.getShareNoteListUrl(getActivity(), puid, "0", "", 0, null, 40, imageWidth, 1, 999999);
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        loaderManager.initLoader(LOADER_SHARE_NOTE, bundle, new ShareNoteLoaderCallbacks(noteInfos));
    }

    @Subscribe
    public void toNoteBook(OpenNoteBookEvent event) {
        if (activity == event.getActivity() && event.getNoteBook() == null) {
            if (fromType == ArgumentKeys.FROM_NOTE_HOME) {
                ActivityJumper.startFragment(activity, NoteListResultFragment.class, new Bundle());
                activity.setResult(3);
                activity.finish();
                EventBus.getDefault().cancelEventDelivery(event);
            } else {
                activity.setResult(3);
                activity.finish();
            }
        }
    }

    /**
     * In choice mode notes with version 0 are skipped, so [v0, v2, v1] gives two rows; otherwise
     * every note is converted. Null input returns null.
     */
    private List<NoteInfo> toNoteInfos(List<Note> noteList) {
        if (noteList == null) {
            return null;
        }
        List<NoteInfo> list = new ArrayList<>();
        for (int index = 0; index < noteList.size(); index++) {
            Note item = noteList.get(index);
            if (choiceMode) {
                if (item.getVersion() != 0) {
                    NoteInfo ni = toNoteInfo(item);
                    list.add(ni);
                }
            } else {
                NoteInfo ni = toNoteInfo(item);
                list.add(ni);
            }
        }
        return list;
    }

    /**
     * Local notes belong to the signed-in user, so the creator fields come from the current
     * account.
     */
    private NoteInfo toNoteInfo(Note note) {
        NoteInfo ni = NoteInfo.convertFromNote2(note);
        ni.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        ni.setCreaterName(AccountManager.getInstance().getAccount().getName());
        ni.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        ni.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        return ni;
    }

    public List<Note> findNotesInBook(String query, NoteBook book) {
        return NoteSyncManager.get(activity).searchNotes(query, book);
    }

    @Override
    public void onNoteBookUpdated(NoteBook book) {

    }

    /**
     * 1 - top flips 0 to 1 and 1 to 0. The save runs in the background; false from saveTop syncs
     * this notebook and reloads, true starts a full notebook sync. The row is redrawn either way.
     */
    @Override
    public void onToggleNoteBookTop(NoteBook book) {
        listView.closeSlide();
        TaskExecutor.getSingle().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                int oldTop = book.getTop();
                book.setTop((1 - oldTop));
                return selectionHelper.saveTop(book);
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                if (!value) {
                    requestNoteBookSync(book.getCid(), true);
                } else {
                    syncManager.syncNoteBooks();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    @Override
    public void onForwardNoteInfo(NoteInfo noteInfo) {
        forwardNote(noteInfo);
    }

    @Override
    public void onNoteLongClick(Note note, View view) {
        NewNoteItem item = (NewNoteItem) view;
        showNotePopup(note, item, searchMode);
    }

    /**
     * 笔记长按操作弹窗（拷贝、置顶、移动、删除、待办）
     *
     * @param note
     * @param item
     */
    private void showNotePopup(Note note, NewNoteItem item, boolean isSearchMode) {
        if (note == null) return;
        // The row's mask view stays visible while the popup is open and the dismiss listener hides
        // it again.
        item.maskView.setVisibility(View.VISIBLE);
        View vg = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_toolbar_3_2, null);
        PopupWindow popupWindow = new PopupWindow(vg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item.maskView.setVisibility(View.GONE);
            }
        });

        // 拷贝
        final Button btnCopy = vg.findViewById(com.elnoren.mobile.R.id.btn0_0);
        btnCopy.setVisibility(View.VISIBLE);
        final View line_0_0 = vg.findViewById(com.elnoren.mobile.R.id.line0_0);
        line_0_0.setVisibility(View.VISIBLE);
        btnCopy.setText(activity.getString(com.elnoren.mobile.R.string.forward_copy));
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                Attachment a = ShareHelper.noteToAttachment(activity, note, AccountManager.getInstance().getAccount());
                NoteClipboard.copy(activity, a);
            }
        });

        // 置顶、取消置顶
        final Button btn0 = vg.findViewById(com.elnoren.mobile.R.id.btn0);
        // The label follows the current pin state: top 1 offers unpin, anything else offers pin.
        btn0.setText(note.getTop() == 1 ? activity.getString(com.elnoren.mobile.R.string.grouplist_Unpin) : activity.getString(com.fanzhou.R.string.grouplist_Top));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                onToggleNoteTop(note);
            }
        });
        final View line_0 = vg.findViewById(com.elnoren.mobile.R.id.line0);
        final View line_1 = vg.findViewById(com.fanzhou.R.id.line1);
        final View line_2 = vg.findViewById(com.elnoren.mobile.R.id.line2);

        // 移动
        final Button btnMove = vg.findViewById(com.elnoren.mobile.R.id.btn1);
        btnMove.setText(getString(com.fanzhou.R.string.common_move));
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                onMoveNote(note);
            }
        });

        // 删除
        final Button btnDel = vg.findViewById(com.elnoren.mobile.R.id.btn2);
        btnDel.setText(getString(com.elnoren.mobile.R.string.common_delete));
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onDeleteNote(note);
            }
        });

        // 待办
        final Button btnDaiBan = vg.findViewById(com.elnoren.mobile.R.id.btn3);
        btnDaiBan.setText(getString(com.elnoren.mobile.R.string.pcenter_notice_daiban));
        btnDaiBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                createTodo(note);
            }
        });
        // Default layout: copy, pin, move and delete visible; the to-do button and its divider are
        // hidden here.
        btn0.setVisibility(View.VISIBLE);
        btnMove.setVisibility(View.VISIBLE);
        btnDel.setVisibility(View.VISIBLE);
        line_0.setVisibility(View.VISIBLE);
        line_1.setVisibility(View.VISIBLE);
        btnDaiBan.setVisibility(View.GONE);
        line_2.setVisibility(View.GONE);

        NoteBook book = null;
        if (!StringUtils.isEmpty(note.getNotebookCid())) {
            book = noteBookManager.getNoteBook(note.getNotebookCid());
        }
        // In a notebook whose getOperable() is 0, move and delete are hidden unless the note has
        // edit status 5; edit status 5 in turn hides everything except delete.
        if (book != null && book.getOperable() == 0 && note.getEditStatus() != 5) {
            btnMove.setVisibility(View.GONE);
            line_0.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            line_1.setVisibility(View.GONE);
        }
        if (note.getEditStatus() == 5) {
            btn0.setVisibility(View.GONE);
            btnMove.setVisibility(View.GONE);
            line_0.setVisibility(View.GONE);
            line_1.setVisibility(View.GONE);
            btnDaiBan.setVisibility(View.GONE);
            line_2.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
            line_0_0.setVisibility(View.GONE);
        }
        // Measured unconstrained so the size is known before the popup is shown; the touch
        // interceptor and the vertical position both use it.
        vg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = vg.getMeasuredWidth();
        final int measuredHeight = vg.getMeasuredHeight();

        // ACTION_DOWN outside the measured bounds, or ACTION_OUTSIDE, dismisses and consumes the
        // touch; other touches reach the buttons.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int positionX = (int) event.getX();
                final int positionY = (int) event.getY();

                final int popupWidth = measuredWidth;
                final int popupHeight = measuredHeight;

                // 点击弹窗区域之外时关闭
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (positionX < 0 || positionX >= popupWidth
                        || positionY < 0 || positionY >= popupHeight)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Example: item top 400px and popup 150px tall give y 250; item top 100 gives -50, raised
        // to 30dp. An item that is not visible leaves rect at zero, so the popup goes to 30dp.
        Rect rect = new Rect();
        if (item.getVisibility() == View.VISIBLE) {
            item.getGlobalVisibleRect(rect);
        }
        int top = -measuredHeight + rect.top;
        int minTop = DisplayUtils.dp2px(getContext(), 30.0F);
        popupWindow.showAtLocation(item, Gravity.TOP, 0, top >= minTop ? top : minTop);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public void showSelectedCount(Button btn, int count) {
        super.showSelectedCount(btn, count);
    }

    @Override
    public void onMoveNoteBook(NoteBook book) {
        listView.closeSlide();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNoteBook", book);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    public void onOpenSlide() {
        listView.openSlide();
    }

    @Override
    public void onPraiseClick(NoteInfo noteInfo) {
        praise(noteInfo);
    }

    @Override
    public void onNoteCreated(Note note) {
    }

    /**
     * Receives the server's share-note list for one loadData run and merges it into the NoteInfo
     * rows that run already added.
     */
    public final class ShareNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TShareNoteDataList> {

        public List<NoteInfo> noteInfos;

        public ShareNoteLoaderCallbacks(List<NoteInfo> infos) {
            noteInfos = infos;
        }

        @Override
        public Loader<TShareNoteDataList> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case LOADER_SHARE_NOTE:
                    return new ShareNoteLoader(activity, bundle);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TShareNoteDataList> loader, TShareNoteDataList shareNoteList) {
            // The loader is destroyed on every delivery so it does not deliver again. On result 1
            // the server list replaces shareNoteInfos; the merged rows then replace all NoteInfo
            // rows, appended after notebooks and any other rows.
            loaderManager.destroyLoader(LOADER_SHARE_NOTE);
            if (shareNoteList.getResult() == 1) {
                List<NoteInfo> datas = shareNoteList.getData().getList();
                shareNoteInfos.clear();
                if (datas != null) {
                    shareNoteInfos.addAll(datas);
                }
                if (!noteInfos.isEmpty()) {
                    mergeShareInfo(noteInfos);
                    noteInfos.retainAll(displayItems);
                    removeNoteInfos();
                    displayItems.addAll(noteInfos);
                    syncIfNeeded();
                    // displayItems now holds the merged objects, so clearing this list only drops
                    // the callback's own references.
                    noteInfos.clear();
                    shareLoaded = true;
                    notifyIfLoaded();
                }
            } else {
                shareLoaded = true;
                notifyIfLoaded();
            }
            updateEmptyView();
        }

        @Override
        public void onLoaderReset(Loader<TShareNoteDataList> loader) {

        }
    }

    /**
     * Redraws only when both the local and share-note loads have reported; the search bar shows
     * only while the list has rows.
     */
    private void notifyIfLoaded() {
        if (listLoaded && shareLoaded) {
            adapter.notifyDataSetChanged();
        }
        if (!displayItems.isEmpty()) {
            searchBarContainer.setVisibility(View.VISIBLE);
        } else {
            searchBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the sync header starts the animation and a note sync; onSyncFinish stops the
        // animation and reports the outcome.
        if (v == updateHeader) {
            startSyncAnimation();
            updateNotice.setText("正在同步......");
            updateNotice.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_868686));
            syncManager.syncNotes();
        } else if (v == moveButton) { // 移动
            moveSelected();
        } else if (v == deleteButton) { // 删除
            confirmDelete();
        } else if (v == shareButton) { // 转发
            forwardSelected();
        } else if (v == subjectButton) {
            addToSubject();
        }
    }

    /**
     * Splits the selection into notes and notebooks for NoteExportHelper; NoteInfo rows pass as
     * notes.
     */
    private void addToSubject() {
        ArrayList<Note> notes = new ArrayList<>();
        ArrayList<NoteBook> noteBooks = new ArrayList<>();
        for (Parcelable nb : selectedItems) {
            if (nb instanceof Note) {
                notes.add((Note) nb);
            } else if (nb instanceof NoteBook) {
                noteBooks.add((NoteBook) nb);
            }
        }
        NoteExportHelper.addNotes(activity, noteBooks, notes);
    }

    /**
     * With rows present, adds exactly the shown notebooks and notes; with an empty list, adds the
     * current notebook as a whole.
     */
    private void addAllToSubject() {
        if (displayItems != null && !displayItems.isEmpty()) {
            ArrayList<Note> notes = new ArrayList<>();
            ArrayList<NoteBook> noteBooks = new ArrayList<>();
            for (Parcelable nb : displayItems) {
                if (nb instanceof Note) {
                    notes.add((Note) nb);
                } else if (nb instanceof NoteBook) {
                    noteBooks.add((NoteBook) nb);
                }
            }
            NoteExportHelper.addNotes(activity, noteBooks, notes);
            return;
        }
        NoteExportHelper.addNoteBook(activity, noteBook);
    }

    /**
     * Pending notes load first (not when picking or when a search helper exists) and may lead to
     * the unfinished-draft dialog; loadData starts right away without waiting for them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!choiceMode) {
            if (searchHelper == null) {
                loadPendingNotes();
            }
        }
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) { // 文件夹或者笔记移动
            listView.closeSlide();
            loadData();
            return;
        }
        // Search and nested-notebook pages both return here.
        if (requestCode == REQUEST_SEARCH) {   // 笔记搜索
            // RESULT_OK carries a confirmed selection, so it is passed up unchanged and this page
            // finishes too, unwinding the chain of list pages.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return;
            }
            // Result 3 finishes this page only in search mode or inside a notebook; at the root it
            // falls through to refreshAfterResult.
            if (resultCode == 3) {
                if (searchMode || noteBook != null) {
                    activity.setResult(resultCode);
                    activity.finish();
                    return;
                }
            } else if (data != null) {
                // The returned selection replaces the current one unless it exceeds limitCount:
                // with limit 5 and 6 items counted, nothing changes and a tip shows. FROM_SELECT
                // counts only notes.
                ArrayList<Parcelable> tempList = (ArrayList<Parcelable>) (ArrayList<?>) EventCache.getInstance().get("listSelected");
                EventCache.getInstance().remove("listSelected");
                if (limitCount > 0) {
                    int count = 0;
                    if (fromType == ArgumentKeys.FROM_SELECT) {
                        if (tempList != null && !tempList.isEmpty()) {
                            for (Parcelable item : tempList) {
                                if (item instanceof Note || item instanceof NoteInfo) {
                                    count += 1;
                                }
                            }
                        }
                    } else {
                        if (tempList != null) {
                            count = tempList.size();
                        }
                    }

                    if (count > limitCount) {
                        ToastUtils.showText(activity, "最多只能加" + limitCount + "个，不能再加了哦！");
                        return;
                    }
                }

                if (tempList != null) {
                    selectedItems.clear();
                    selectedItems.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
                return;
            } else {
                // Without data, any cached selection is discarded so it cannot leak into a later
                // page.
                EventCache.getInstance().remove("listSelected");
            }
        } else if (requestCode == REQUEST_EDIT_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK) {
                reloadNoteBook();
                return;
            }
        } else if (requestCode == 62226) {
            return;
        } else if (requestCode == REQUEST_SORT) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
                return;
            }
        } else if (requestCode == REQUEST_EDIT_DRAFT) {
            loadData();
            return;
        } else if (requestCode == REQUEST_EDIT_NOTICE && resultCode == Activity.RESULT_OK) {
            loadData();
        }
        // Results not handled above, including failed moves and sorts, refresh the recycle-bin row
        // and notebook counts.
        refreshAfterResult();
    }

    /**
     * Refreshes the recycle-bin row, then recounts every notebook row currently shown.
     */
    private void refreshAfterResult() {
        loadRecycleBin();
        if (displayItems != null && !displayItems.isEmpty()) {
            List<NoteBook> books = new ArrayList<>();
            for (Parcelable item : displayItems) {
                if (item instanceof NoteBook) {
                    books.add((NoteBook) item);
                }
            }
            loadNoteBookCounts(books);
        }
    }

    /**
     * Re-reads the current notebook from storage after editing, then reloads the list regardless
     * of what was found.
     */
    private void reloadNoteBook() {
        TaskExecutor.getDefault().submit(new BackgroundTask<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                if (noteBook != null && !TextUtils.isEmpty(noteBook.getCid())) {
                    NoteBook nb = noteBookManager.getNoteBook(noteBook.getCid());
                    noteBook = nb;
                }
                return noteBook;
            }
        }).observe(new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook value) {
                loadData();
            }

            @Override
            public void onError(Throwable ex) {

            }
        });

    }

    @Subscribe
    public void onNotifyDataSetChanged(NoteChangedEvent event) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        if (note != null) {
            removeNote(note);
        }
    }

    @Subscribe
    public void refreshNoteList(RefreshNoteListEvent event) {
        if (isResumed()) {
            loadData();
        }
    }

    /**
     * Iterates from the end so removal by index does not skip rows.
     */
    private void removeNoteInfos() {
        for (int index = displayItems.size() - 1; index >= 0; index--) {
            if (displayItems.get(index) instanceof NoteInfo) {
                displayItems.remove(index);
            }
        }
    }

    /**
     * At the root noteBook is null, so the sort page receives no parent; RESULT_OK reloads the
     * list.
     */
    private void openSortPage() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pNoteBook", noteBook);
        ActivityJumper.startFragmentForResult(this, NoteSortFragment.class, bundle, REQUEST_SORT);
    }

    private void onSortClick() {
        openSortPage();
    }

    /**
     * Once pending notes are loaded, checks for unfinished drafts.
     */
    private void loadPendingNotes() {
        PendingNoteLoader.get(activity).load(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void value) {
                checkUnfinishedDraft();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * If unfinished drafts exist, offers to continue the first one and saves all of them as drafts
     * with isNormalSave 0; otherwise an open draft dialog is closed.
     */
    private void checkUnfinishedDraft() {
        TaskExecutor.getDefault().submit(new BackgroundTask<List<Note>>() {
            @Override
            public List<Note> doInBackground() {
                return NoteManager.get(activity).getUnfinishedDrafts();
            }
        }).observe(new TaskCallback<List<Note>>() {
            @Override
            public void onComplete(List<Note> list) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    showDraftDialog(list.get(0).getCid());
                    restoreDrafts(list);
                    return;
                }
                if (draftDialog != null && draftDialog.isShowing()) {
                    draftDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * An earlier dialog is dismissed so only one shows. Continuing opens the draft for editing
     * with startActivity, so no result comes back here.
     */
    private void showDraftDialog(String noteId) {
        Dialog dialog = draftDialog;
        if (dialog != null && dialog.isShowing()) {
            draftDialog.dismiss();
        }
        draftDialog = new CustomerDialog(activity);
        draftDialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        draftDialog.setNegativeButton("暂不编辑", null).setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Intent intent = new Intent(activity, CreateNoteActivity.class);
                intent.putExtra("editMode", true);
                intent.putExtra("editPos", -1);
                intent.putExtra("noteId", noteId);
                intent.putExtra("isSaveDraft", true);
                intent.putExtra("isShowSaveDraftPmt", true);
                startActivity(intent);
                di.dismiss();
            }
        });
        draftDialog.show();
    }

    /**
     * Runs in the background; each draft's editor data is read before it is saved as a draft.
     */
    private void restoreDrafts(List<Note> notes) {
        TaskExecutor.getDefault().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                for (Note note : notes) {
                    note.getEditorData();
                    note.setIsNormalSave(0);
                    NoteManager.get(activity).saveDraft(note);
                }
                return null;
            }
        }).execute();
    }

    private void setUserFlower(List<UserFlower> list) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        for (UserFlower flower : list) {
            if (TextUtils.equals(puid, flower.getPuid())) {
                userFlower = flower;
                adapter.setUserFlower(userFlower);
                break;
            }
        }
    }

    /**
     * The note travels through EventCache under "noteData"; recipients, copies and summary id come
     * from the extension JSON. optString gives "" for missing keys; malformed JSON is printed and
     * leaves summary_uuid null and sends and toccs unset.
     */
    private void editNoticeDraft(Note note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        EventCache.getInstance().put("noteData", note);
        String extension = note.getExtension();
        String summaryUuid = null;
        try {
            if (!TextUtils.isEmpty(extension)) {
                JSONObject object = new JSONObject(extension);
                String sends = object.optString("receiveParams");
                String toccs = object.optString("ccParams");
                intent.putExtra("sends", sends);
                intent.putExtra("toccs", toccs);
                summaryUuid = object.optString("summaryUuid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_EDIT_NOTICE);
    }

    private void createTodo(Note note) {
        if (note == null) {
            return;
        }
        Attachment attachment = ShareHelper.noteToAttachment(activity, note, AccountManager.getInstance().getAccount());
        String json = new Gson().toJson(attachment);
        TodoCreator.create(activity, 1, json);
    }

    /**
     * The image resource must be an AnimationDrawable, because getDrawable is cast to one.
     */
    private void startSyncAnimation() {
        updateIcon.setImageResource(com.elnoren.mobile.R.drawable.note_update_anim);
        syncAnimation = (AnimationDrawable) updateIcon.getDrawable();
        syncAnimation.start();
    }

    /**
     * Stops the running animation, if any, and leaves the static updating icon until onSyncFinish
     * sets the outcome icon.
     */
    private void stopSyncAnimation() {
        AnimationDrawable drawable = syncAnimation;
        if (drawable != null) {
            drawable.stop();
        }
        updateIcon.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updating);
    }

    /**
     * The selection is handed back through EventCache, and the activity's own intent returns with
     * RESULT_OK, which a parent list page's REQUEST_SEARCH branch passes further up.
     */
    private void finishWithSelection() {
        Intent intent = activity.getIntent();
        EventCache.getInstance().put("listSelected", selectedItems);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Returns silently when the cid is empty or does not resolve to a local notebook.
     */
    public static void start(Activity activity, String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        NoteBook book = NoteBookManager.get(activity).getNoteBook(cid);
        if (book == null) {
            return;
        }
        start(activity, book);
    }

    /**
     * Opens a plain list page for the notebook with no other arguments.
     */
    public static void start(Context context, NoteBook book) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", book);
        ActivityJumper.startFragment(context, NoteListResultFragment.class, bundle);
    }

    /**
     * notebookType 6 later makes createNote mark new notes as coming from a course; classId and
     * courseId are passed on to the editor.
     */
    public static void start(Context context, NoteBook book, int notebookType, String classId, String courseId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", book);
        bundle.putInt("notebookType", notebookType);
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        ActivityJumper.startFragment(context, NoteListResultFragment.class, bundle);
    }

    /**
     * Arguments are required: onAttach reads them without a null check.
     */
    public static NoteListResultFragment newInstance(Bundle bundle) {
        NoteListResultFragment fragment = new NoteListResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
