/*
 * Shows a group's topic tags in a list and lets the user add, edit and delete them, in one of two
 * modes chosen by the "choiceModel" argument. In normal mode it fetches the tags from
 * TopicDetailViewModel when the view is created. It opens BuildNewTagActivity to create or edit a
 * tag, and it starts a second copy of itself in choice mode for batch editing. In choice mode it
 * shows the tags passed in "listTopicTag" and keeps the checked rows in selectedTags. It deletes
 * those tags in one remote call after a confirm dialog. After changes, both modes put the current
 * tag list in the host activity's result, and a delete also posts a TopicTagsChangedEvent so other
 * screens can refresh.
 */
package group.reply.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.ui.BuildNewTagActivity;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.ui.TopicTagInfoAdapter;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.mobile.base.util.DensityUtil;
import app.core.framework.navigation.ActivityJumper;
import e.g.r.k.KeyboardUtils;
import app.mobile.core.util.DensityUtils;
import app.client.base.ui.BaseFragment;
import app.mobile.feature.group.widget.ActionPopupWindow;
import app.mobile.feature.group.event.TopicTagsChangedEvent;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 话题标签列表
 */
@NBSInstrumented
public class TopicTagListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for the create/edit page and for the batch-edit copy; onActivityResult reloads
     * the tags when either one returns OK.
     */
    public final static int REQUEST_NEW_TAG = 28931;
    public final static int REQUEST_CHOOSE_TAGS = 4065;

    private View progressBar;

    private PullToRefreshListView listView;
    private TopicTagInfoAdapter adapter;

    /**
     * Rows given to the adapter in initView. The field is never reassigned: it is only cleared,
     * appended to or trimmed in place, and each change is followed by notifyDataSetChanged. The
     * ArrayList casts in openTagPicker and the result intents rely on this.
     */
    private List<TopicTagsInfo> tags = new ArrayList<>();
    /**
     * Data from the last successful fetch; loadTags copies its contents into tags rather than
     * showing it directly.
     */
    private List<TopicTagsInfo> remoteTags;
    /**
     * Tags checked in choice mode, matched to rows by uuid text rather than by object identity. It
     * drives the select-all label, the delete bar's look and the uuids sent on delete.
     */
    private List<TopicTagsInfo> selectedTags = new ArrayList<>();

    private View noTagView;
    private TextView noDataTip;
    private TopicListFooter footer;

    private TopicDetailViewModel viewModel;

    private TextView titleView;
    private Button leftButton;
    private Button addButton;
    private Button editButton;
    private Button deleteButton;
    private Button selectAllButton;

    private Activity activity;
    private Group group;
    private int fromSource;

    /**
     * Read from the "choiceModel" argument before initView, which uses it to pick the title, the
     * visible buttons and the adapter mode.
     */
    private boolean choiceMode; //普通模式/编辑模式

    /**
     * Row callbacks. Hiding and locking are always off, and check changes are ignored here because
     * selection goes through selectionListener. Swipe-menu actions go to the batch-edit picker,
     * the edit page or the delete confirm dialog.
     */
    private TopicTagInfoAdapter.OnTagActionListener adapterListener = new TopicTagInfoAdapter.OnTagActionListener() {
        @Override
        public boolean isTagHidden(TopicTagsInfo info) {
            return false;
        }

        @Override
        public void onCheckChanged(TopicTagsInfo info, boolean check) {
        }

        @Override
        public void onEditClick(TopicFolderListItem item, TopicTagsInfo topicFolder) {
            // Editing from a row opens the batch-edit copy of this fragment with the full current
            // list.
            openTagPicker();
        }

        @Override
        public void onModifyClick(TopicFolderListItem item, TopicTagsInfo topicFolder) {
            item.closeMenu(true);
            openNewTagPage(topicFolder);
        }

        @Override
        public void onTagClick(TopicTagsInfo info, View view) {
            openTagPageIfNotChoosing(info);
        }

        @Override
        public void onDeleteClick(TopicFolderListItem item, TopicTagsInfo topicFolder) {
            item.closeMenu(true);
            // A row with no tag object does nothing. Otherwise a single uuid is sent;
            // deleteTagsRemote compares it directly with each row's uuid when selectedTags is
            // empty.
            if (topicFolder == null)
                return;
            showDeleteConfirm(topicFolder.getUuid());
        }

        @Override
        public boolean isTagLocked(TopicTagsInfo folder) {
            return false;
        }
    };

    /**
     * Installed only in choice mode. Uuids are compared as text by appending "", so a null uuid
     * becomes the text "null" on both sides.
     */
    private TopicTagInfoAdapter.OnTagSelectListener selectionListener = new TopicTagInfoAdapter.OnTagSelectListener() {

        @Override
        public boolean isSelected(TopicTagsInfo info) {
            for (TopicTagsInfo someTag : selectedTags) {
                if (StringUtils.equals(someTag.getUuid() + "", info.getUuid() + "")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onSelectChanged(boolean check, TopicTagsInfo info) {
            // Unchecking removes the first entry with the same uuid and then stops, so the loop
            // never keeps iterating over the list it just changed. Checking appends the row object
            // as it is.
            if (!check) {
                for (TopicTagsInfo someTag : selectedTags) {
                    if (StringUtils.equals(someTag.getUuid() + "", info.getUuid() + "")) {
                        selectedTags.remove(someTag);
                        break;
                    }
                }
            } else {
                selectedTags.add(info);
            }
            // Both buttons depend on selectedTags, so they are refreshed after every change.
            updateSelectAllButton();
            updateDeleteButton();
        }
    };

    /**
     * Binds the title bar, the list, the empty view and the delete bar, and sets their first state
     * from choiceMode. It must run after onAttach has set activity and after choiceMode is read,
     * because the adapter and the title depend on both.
     */
    private void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        if (choiceMode) {
            titleView.setText("批量编辑");
        } else {
            titleView.setText("标签管理");
        }
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        selectAllButton = view.findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);
        addButton = view.findViewById(R.id.btnRight);
        addButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
        addButton.setOnClickListener(this);
        editButton = view.findViewById(R.id.btnRight2);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);
        listView = view.findViewById(R.id.lvTopic);
        // Pull-to-refresh is off; data only arrives through loadTags or addChosenTags.
        listView.disablePullRefresh();
        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        noTagView = view.findViewById(R.id.ll_no_tag_view);
        noTagView.setVisibility(View.GONE);
        noDataTip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        noDataTip.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // The adapter is built over the tags field, which is still empty at this point; rows are
        // filled in later by addChosenTags or loadTags.
        adapter = new TopicTagInfoAdapter(activity, tags);
        adapter.setChoiceMode(choiceMode);
        if (choiceMode) {
            // Only choice mode gets the selection listener; normal mode registers no selection
            // callback.
            adapter.setOnTagSelectListener(selectionListener);
        }
        adapter.setOnTagActionListener(adapterListener);
        listView.setAdapter(adapter);
        footer = new TopicListFooter(getActivity());
        listView.addFooterView(footer);
        // Footer loading starts disabled; the scroll listener may turn it on later.
        footer.setLoadEnable(false);
        // Edit stays hidden until a fetch in normal mode returns at least one tag.
        editButton.setVisibility(View.GONE);
        if (choiceMode) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        updateSelectAllButton();
        updateDeleteButton();
        setupListeners();
    }

    /**
     * Fills the list in choice mode from the tags passed by the opening screen. Null or empty
     * input leaves the list and the empty view as they are.
     */
    private void addChosenTags(List<TopicTagsInfo> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        noTagView.setVisibility(View.GONE);
        // Appends rather than replaces; its only caller is onCreateView, where the list is still
        // empty.
        this.tags.addAll(tags);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches the tapped popup text against the same string resources that buildMenuItems uses, so
     * the two must stay in step. The edit entry starts a choice-mode copy without "listTopicTag",
     * so that copy starts with no rows.
     */
    private void handleMenuItem(String title) {
        if (StringUtils.equals(title, getString(R.string.pcenter_topic_no_tag_result_add))) {
            openNewTagPage((TopicTagsInfo) null);
        } else if (StringUtils.equals(title, getString(R.string.menu_group_list_edit))) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("choiceModel", true);
            arguments.putParcelable("groupInfo", group);
            ActivityJumper.startFragment(activity, TopicTagListFragment.class, arguments);
        }
    }

    /**
     * Popup entries in display order: add, then edit.
     */
    private List<String> buildMenuItems() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.pcenter_topic_no_tag_result_add));
        titles.add(getString(R.string.menu_group_list_edit));
        return titles;
    }

    private void loadTagsOnStart() {
        loadTags();
    }

    /**
     * Opens the create/edit page; a null folder means a new tag. It reads group's bbsid, so group
     * must be non-null. The result comes back to onActivityResult under REQUEST_NEW_TAG.
     */
    public void openNewTagPage(TopicTagsInfo folder) {
        Intent intent = new Intent(activity, BuildNewTagActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("bbsid", group.getBbsid());
        startActivityForResult(intent, REQUEST_NEW_TAG);
    }

    /**
     * Tapping a row opens the edit page only in normal mode; in choice mode the tap is ignored
     * here.
     */
    private void openTagPageIfNotChoosing(TopicTagsInfo info) {
        if (choiceMode) {
            return;
        }
        openNewTagPage(info);
    }

    /**
     * Load-more has no action. The scroll listener hides the keyboard while the list moves and
     * switches the footer on or off when the last row is in view.
     */
    private void setupListeners() {
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // When scrolling stops on the last position and the footer status is 0, the
                    // footer is asked to load more.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && footer.getStatus() == 0) {
                        footer.loadMore();
                    }
                } else {
                    // Any state other than idle hides the soft keyboard for the focused view.
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && footer.getStatus() == 2) {
                    // With the last row visible and footer status 2, loading is re-enabled only
                    // when the list is longer than the screen. For example, 30 items with 12
                    // visible turns it on, and 8 items with 8 visible turns it off.
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.reset();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });
    }

    /**
     * In choice mode the delete bar is always shown: muted text on a transparent background with
     * no selection, white text on a colored fill otherwise. Normal mode hides it.
     */
    private void updateDeleteButton() {
        if (choiceMode) {
            if (selectedTags.isEmpty()) {
                deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
                deleteButton.setBackgroundColor(Color.TRANSPARENT);
            } else {
                deleteButton.setTextColor(Color.WHITE);
                deleteButton.setBackgroundColor(Color.parseColor("#3E9CFA"));
            }
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The label switches to cancel-all once every row is selected; normal mode hides the button.
     */
    private void updateSelectAllButton() {
        if (choiceMode) {
            if (isAllSelected()) {
                selectAllButton.setText(com.fanzhou.R.string.grouplist_CancelAll);
            } else {
                selectAllButton.setText(R.string.grouplist_SelectAll);
            }
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the list is non-empty and every row's uuid appears in selectedTags. An empty
     * list counts as not all selected, so the button shows select-all. For example, rows a, b, c
     * with a and c selected returns false at b.
     */
    private boolean isAllSelected() {
        if (tags == null || tags.isEmpty()) {
            return false;
        }
        for (TopicTagsInfo tag : tags) {
            boolean selected = false;
            for (TopicTagsInfo someTag : selectedTags) {
                if (StringUtils.equals(tag.getUuid() + "", someTag.getUuid() + "")) {
                    if (StringUtils.equals(tag.getUuid() + "", someTag.getUuid() + "")) {
                        selected = true;
                    }
                    break;
                }
            }
            if (!selected) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the selection if all rows are already selected, otherwise selects every row. The
     * adapter and both buttons are then refreshed so they match selectedTags.
     */
    private void toggleSelectAll() {
        if (tags == null) {
            return;
        }
        if (isAllSelected()) {
            selectedTags.clear();
        } else {
            // Cleared before addAll so rows that were already selected are not added a second
            // time.
            selectedTags.clear();
            selectedTags.addAll(tags);
        }
        adapter.notifyDataSetChanged();
        updateSelectAllButton();
        updateDeleteButton();
    }

    /**
     * Fetches the group's tags and replaces the rows on success. Without a group it returns at
     * once and the spinner stays hidden.
     */
    private void loadTags() {
        if (group == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Observes with this fragment as lifecycle owner, so LiveData delivers the result only
        // while the fragment is active and drops the observer when the fragment is destroyed.
        viewModel.getTopicTags(group.getBbsid()).observe(this, new Observer<TDataListNew<TopicTagsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<TopicTagsInfo> data) {
                progressBar.setVisibility(View.GONE);
                // Result 1 takes the success branch. A success with null data hides the spinner
                // but leaves the rows and views unchanged.
                if (data.getResult() == 1) {
                    if (data.getData() != null) {
                        remoteTags = data.getData();
                        tags.clear();
                        if (remoteTags == null || remoteTags.isEmpty()) {
                            editButton.setVisibility(View.GONE);
                            noTagView.setVisibility(View.VISIBLE);
                        } else {
                            // The edit button is a normal-mode control, so choice mode keeps it
                            // hidden even when there are tags.
                            if (!choiceMode) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                            noTagView.setVisibility(View.GONE);
                            tags.addAll(remoteTags);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // On failure the current rows stay in the list, but the empty view is shown
                    // along with the server's message or a generic failure toast.
                    editButton.setVisibility(View.GONE);
                    noTagView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                        ToastUtils.showShort(activity, data.getErrorMsg());
                    } else {
                        ToastUtils.showShort(activity, "获取标签失败");
                    }
                }
            }
        });
    }

    /**
     * Opens a choice-mode copy with the current rows; its OK result triggers a reload through
     * onActivityResult.
     */
    private void openTagPicker() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("choiceModel", true);
        arguments.putParcelable("groupInfo", group);
        arguments.putParcelableArrayList("listTopicTag", (ArrayList<TopicTagsInfo>) tags);
        ActivityJumper.startFragmentForResult(activity, TopicTagListFragment.class, arguments, REQUEST_CHOOSE_TAGS);
    }

    /**
     * Shows the add/edit popup anchored at the add button with 2dp and -2dp offsets. A click
     * dismisses the popup before the entry is handled.
     */
    private void showAddMenu() {
        final List<String> menuItemTitles = buildMenuItems();
        final ActionPopupWindow popup = new ActionPopupWindow();
        popup.setup(getActivity(), menuItemTitles);
        popup.showAtAnchor(addButton, Gravity.BOTTOM | Gravity.END
                , DensityUtil.dp2px(getContext(), 2.0F), -DensityUtils.dp2px(getContext(), 2.0F));
        popup.setOnPopupItemClickListener(new ActionPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String action) {
                popup.dismiss();
                handleMenuItem(action);
            }
        });
    }

    /**
     * Sends a comma-joined uuid string with the group's bbsid. On success it removes the deleted
     * rows locally instead of fetching again. Empty input sends nothing.
     */
    private void deleteTagsRemote(final String labelUuids) {
        if (TextUtils.isEmpty(labelUuids)) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("labelUuids", labelUuids);
        viewModel.deleteTopicTags(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                progressBar.setVisibility(View.GONE);
                if (data.getResult() == 1) {
                    // Walks the rows from the end so removing one does not skip the next. With a
                    // selection, any row whose uuid matches a selected tag is removed. With no
                    // selection (a single swipe delete), the whole labelUuids string is compared
                    // with the row uuid, so "u7" removes only the row whose uuid is u7.
                    if (tags != null && !tags.isEmpty()) {
                        for (int i = tags.size() - 1; i >= 0; i--) {
                            TopicTagsInfo lableInfo = tags.get(i);
                            if (!selectedTags.isEmpty()) {
                                for (int j = 0; j < selectedTags.size(); j++) {
                                    TopicTagsInfo info = selectedTags.get(j);
                                    if (TextUtils.equals(info.getUuid(), lableInfo.getUuid())) {
                                        tags.remove(lableInfo);
                                    }
                                }
                            } else {
                                if (TextUtils.equals(labelUuids, lableInfo.getUuid())) {
                                    tags.remove(lableInfo);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Shows the server message, refreshes the delete bar and sets the remaining
                    // rows as the activity result so the opening screen can update.
                    ToastUtils.showShort(activity, data.getMsg());
                    selectedTags.clear();
                    updateSelectAllButton();
                    updateDeleteButton();
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<TopicTagsInfo>) tags);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // In choice mode the screen closes itself once no rows are left; normal mode
                    // switches the edit button and the empty view instead.
                    if (choiceMode) {
                        if (tags.isEmpty()) {
                            getActivity().finish();
                        }
                    } else {
                        if (tags == null || tags.isEmpty()) {
                            editButton.setVisibility(View.GONE);
                            noTagView.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            noTagView.setVisibility(View.GONE);
                        }
                    }
                    //通知标签已变更
                    EventBus.getDefault().post(new TopicTagsChangedEvent(1));
                } else {
                    // On failure the rows are kept, and a toast appears only if the server sent a
                    // message.
                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                        ToastUtils.showShort(activity, data.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Only the confirm button starts the remote delete; cancel just closes the dialog.
     */
    private void showDeleteConfirm(final String labelUuids) {

        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("确认删除？");
        dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.topiclist_code_Delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTagsRemote(labelUuids);
                    }
                });

        dialog.show();
    }


    /**
     * On OK from either the tag editor or the batch-edit copy, starts a new fetch and sets an
     * activity result. The result is built right after loadTags is called, from the rows as they
     * stand at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_NEW_TAG || requestCode == REQUEST_CHOOSE_TAGS) {
                loadTags();
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("listLabelArray", (ArrayList<TopicTagsInfo>) tags);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity for the adapter, dialogs, toasts and navigation; it is set
        // before onCreateView, so initView can use it.
        activity = getActivity();
    }

    /**
     * Handles title-bar and delete-bar taps by view id.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight || v.getId() == R.id.tv_no_data_tip) {
            openNewTagPage((TopicTagsInfo) null);
        } else if (v.getId() == R.id.btnRight2) {
            // The edit button opens the batch-edit copy with the current rows.
            openTagPicker();
        } else if (v.getId() == R.id.btn_delete) {
            // Joins the selected uuids with commas and drops the trailing one, so "a,b," becomes
            // "a,b". Nothing happens when no tag is selected.
            if (selectedTags != null && !selectedTags.isEmpty()) {
                String labelUuids = "";
                for (int i = 0; i < selectedTags.size(); i++) {
                    TopicTagsInfo info = selectedTags.get(i);
                    labelUuids += info.getUuid() + ",";
                }
                showDeleteConfirm(TextUtils.isEmpty(labelUuids) ? labelUuids : labelUuids.substring(0, labelUuids.length() - 1));
            }
        } else if (v.getId() == R.id.btnLeft2) {
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads the arguments before initView because view setup depends on choiceMode, so the
     * fragment must be started with arguments. Choice mode shows the tags passed in without
     * fetching; normal mode fetches them from the server.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment", container);
        View view = inflater.inflate(R.layout.fragment_topic_tag_list, container, false);
        // ViewModel scoped to this fragment, shared by the fetch and delete calls.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        Bundle arguments = getArguments();
        choiceMode = arguments.getBoolean("choiceModel", false);
        fromSource = arguments.getInt("from", 0);
        group = arguments.getParcelable("groupInfo");
        initView(view);
        if (choiceMode) {
            List<TopicTagsInfo> choosedTags = arguments.getParcelableArrayList("listTopicTag");
            addChosenTags(choosedTags);
        } else {
            loadTagsOnStart();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment");
        return view;
    }

    /**
     * This and the lifecycle overrides below only wrap the super calls with performance-tracing
     * hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicTagListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicTagListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicTagListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicTagListFragment.class.getName(), "com.elnoren.mobile.group.ui.TopicTagsInfoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicTagListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
