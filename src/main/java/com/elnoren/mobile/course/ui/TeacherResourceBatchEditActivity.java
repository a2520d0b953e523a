/*
 * Lets a teacher select, reorder, delete, move and share a course's resources in one batch screen.
 * onCreate reads the intent extras, builds the views, wires the listeners, asks the view model for
 * the first page and observes the list, and the observer appends each delivered page into
 * resources, which the adapter renders. Selection lives in selectedResources, which the adapter
 * queries through adapterListener; every selection change runs updateSelectAllButton, which also
 * refreshes the bottom buttons. Dragging swaps rows and reveals the confirm action, which saves
 * the current order and finishes. Deletes and moves drop the selected rows locally and set
 * modified, so leaving returns RESULT_OK.
 */
package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import core.common.library.activity.BaseActivity;
import base.app.core.permission.BroadcastPermission;
import app.core.library.network.ApiResult;
import app.verify.VerifyListener;
import app.client.main.util.CollectionUtils;
import app.share.ShareHelper;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class TeacherResourceBatchEditActivity extends BaseActivity {
    /**
     * Shared with the adapter, which gets this same instance in initViews, so in-place changes
     * plus a notify call are what refresh the screen; its order is also the order sent when
     * saving.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so it relies on Resource equality;
     * isAllSelected compares only its size with resources.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    private TextView moveView;
    private TextView transferView;
    private TextView deleteView;
    private String courseId;
    private String rootId;
    private View editContainer;
    private String unitId;
    private CToolbar toolbar;
    private String courseName;
    private String currentFolderName;
    private int isMirror;
    private String personId;
    private TeacherResourcesEditAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private TeacherResourcesViewModel viewModel;
    private LoadMoreFooter loadMoreFooter;
    /**
     * Set after a successful move or delete; onBackPressed uses it to choose between RESULT_OK and
     * a plain finish.
     */
    private boolean modified;
    /**
     * Request code for MoveCourseDataActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_MOVE_COURSE = 2;
    /**
     * Action the change receiver is registered for in initListener; onReceive compares against it
     * ignoring case.
     */
    public static final String RESOURCE_CHANGE_ACTION = "com.elnoren.teachercourse.resource.change";
    Observer<List<Resource>> resourcesObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> resources) {
            // The page number is read before appending: 1 means a fresh first page, so old rows
            // are cleared. For example, page 1 clears the list, adds 20 rows and, if more remain,
            // sets page 2, and the next delivery then appends.
            int nextPage = viewModel.getPage();
            if (nextPage == 1) {
                TeacherResourceBatchEditActivity.this.resources.clear();
            }
            TeacherResourceBatchEditActivity.this.resources.addAll(resources);
            adapter.notifyDataSetChanged();
            // Select-all state depends on list size, so it must be refreshed whenever rows arrive.
            updateSelectAllButton();
            //跟新滑动加载控件状态
            if (viewModel.hasMore()) {
                // The page advances only while hasMore is true; both load-more views get true as
                // their second argument here and false in the else branch.
                viewModel.setPage(nextPage + 1);
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);

            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }

        }
    };

    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder,
                         RecyclerView.ViewHolder targetHolder) {
            // Adapter positions are used directly as indices into resources; equal positions
            // return true without changing anything.
            int fromPosition = srcHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            if (fromPosition == targetPosition) {
                return true;
            }
            // Swapping the backing list and notifying the move keeps the data and the display in
            // the same order. The confirm action is then shown so the new order can be saved.
            Collections.swap(resources, fromPosition, targetPosition);
            adapter.notifyItemMoved(fromPosition, targetPosition);
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        }
    };
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Only flips the row's checkbox view; a row without cb_selector ignores the tap.
            CheckBox cb = view.findViewById(R.id.cb_selector);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Re-checks whether the load-more footer should show each time scrolling starts or
            // stops.
            updateLoadMoreState();
        }
    };

    /**
     * 设置是否更新加载更多或者切换到加载更多状态
     */
    private void updateLoadMoreState() {
        // Skipped while a load is running, so the footer is not hidden in the middle of loading.
        if (!loadMoreFooter.isLoading()) {
            //加载状态中，正在加载的时候不加载更多的数据
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();

            // Counts data rows only. The footer shows when the list holds more rows than are on
            // screen and the user has scrolled past the second row: 20 rows with positions 5 to 14
            // visible gives 19 > 9 and 14 > 1, so it shows; 8 rows all visible at 0 to 7 gives 7 >
            // 7, so it hides.
            int totalCount = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
            if (totalCount - 1 > lastVisiblePosition - firstVisiblePosition && lastVisiblePosition > 1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }


    /**
     * Registered on both the footer and the list view; each call asks for whatever page the view
     * model currently holds.
     */
    SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadResources();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Picks the action by view identity; updateBottomButtons disables these buttons with
            // setClickable(false) when nothing is selected.
            if (v == deleteView) {
                showDeleteDialog();
            } else if (v == moveView) {
                startMoveCourseActivity();
            } else if (v == transferView) {
                shareSelectedResources();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 分享选中的资源
     */
    private void shareSelectedResources() {
        // Does nothing on an empty selection. Each selected resource becomes an attachment tagged
        // with the current user's uid, and source type 9 is passed along unchanged.
        if (!selectedResources.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Resource resource : selectedResources) {
                attachments.add(ShareHelper.toAttachment(resource, AccountManager.getInstance().getUid()));
            }
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            ShareHelper.share(this, 0, sourceData, attachments);
        }

    }


    CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The right action saves the order of every loaded resource, not just the selected
            // ones. The second left action toggles select-all: when everything is selected it
            // clears the selection; otherwise it replaces it with all loaded rows, so pages not
            // yet loaded are never included.
            if (v == TeacherResourceBatchEditActivity.this.toolbar.getRightAction()) {//完成
                transferSelectedResources();
            } else if (v == TeacherResourceBatchEditActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == TeacherResourceBatchEditActivity.this.toolbar.getLeftAction2()) {
                if (isAllSelected()) {
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedResources.clear();
                    selectedResources.addAll(resources);
                    adapter.notifyDataSetChanged();
                }

                updateSelectAllButton();
            }
        }
    };

    private TeacherResourcesEditAdapter.OnResourceListener adapterListener = new TeacherResourcesEditAdapter.OnResourceListener() {
        @Override
        public boolean isSelected(Resource resource) {
            // The adapter calls this to draw each checkbox, so the rendered state always comes
            // from selectedResources.
            return selectedResources.contains(resource);
        }

        @Override
        public void onCheckedChanged(boolean isChecked, Resource resource) {
            if (isChecked) {
                // Each checkbox change updates the selection and then both the toolbar and the
                // bottom buttons.
                selectedResources.add(resource);
            } else {
                selectedResources.remove(resource);
            }
            updateSelectAllButton();
        }

        @Override
        public void onStartDrag(TeacherResourcesEditAdapter.ResourceViewHolder dragViewHolder) {
            // Passes the holder whose drag started on to the list view.
            recyclerView.startDrag(dragViewHolder);
        }
    };

    private BroadcastReceiver resourceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A blank action is ignored, which also keeps equalsIgnoreCase from being called on a
            // null action.
            if (StringUtils.isBlank(intent.getAction())) return;
            if (intent.getAction().equalsIgnoreCase(RESOURCE_CHANGE_ACTION)) {
                // The selected rows are removed from the list on screen and selectedResources
                // is cleared, as in the move-result handler.
                handleResourceChanged();
            }
        }
    };

    private void observeResources() {
        // Bound to this activity's lifecycle, so updates stop reaching the observer once it is
        // destroyed.
        viewModel.getResourceList().observe(this, resourcesObserver);
    }

    private void transferSelectedResources() {
        // Sends the data ids of all loaded resources in their current on-screen order, along with
        // unitId. The VerifyListener repeats the whole call when verification completes, and each
        // call adds a new observation.
        viewModel.saveResourceOrder(this, buildResourceDataIds(), unitId, new VerifyListener() {
            @Override
            public void onComplete() {
                transferSelectedResources();
            }
        }).observe(this, new Observer<ApiResult<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CourseBaseResponse> result) {
                // Loading states are ignored. A success with result code 1 finishes with
                // RESULT_OK, a success with any other code does nothing, and failures go to
                // handleError.
                if (result.isLoading()) {

                } else if (result.isSuccess()) {
                    if (result.data != null && result.data.getResult() == 1) {
                        finishWithResult();
                    }
                } else {
                    result.handleError();
                }
            }
        });
    }

    private void finishWithResult() {
        // The returned intent carries no extras; the caller only gets the OK code.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }


    private void handleResourceChanged() {
        // Both lists must be non-empty before anything is removed; the toolbar is refreshed either
        // way.
        if (!CollectionUtils.isEmpty(resources) && !CollectionUtils.isEmpty(selectedResources)) {
            modified = true;
            resources.removeAll(selectedResources);
            selectedResources.clear();
            adapter.notifyDataSetChanged();
        }
        updateSelectAllButton();
    }

    private void updateSelectAllButton() {
        // An empty list hides both select-all and confirm. Otherwise the select-all label switches
        // between "cancel select all" and "select all".
        if (CollectionUtils.isEmpty(resources)) {
            toolbar.getLeftAction2().setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else if (isAllSelected()) {
            toolbar.getLeftAction2().setText(getResources().getString(R.string.public_cancel_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction2().setText(getResources().getString(R.string.public_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        // Every select-all refresh also refreshes the bottom buttons, so callers of this method
        // need no separate call.
        updateBottomButtons();
    }

    private boolean isAllSelected() {
        // Compares sizes only; two empty lists give false.
        return !selectedResources.isEmpty() && !resources.isEmpty() &&
                selectedResources.size() == resources.size();
    }

    /**
     * Joins data ids with commas and no trailing comma, for example 11, 12 and 13 become
     * "11,12,13"; an empty list gives "".
     */
    private String buildResourceDataIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CollectionUtils.isEmpty(resources)) {
            for (int i = 0; i < resources.size(); i++) {
                if (i == resources.size() - 1) {
                    stringBuilder.append(resources.get(i).getDataId());
                } else {
                    stringBuilder.append(resources.get(i).getDataId());
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(getResources().getString(R.string.common_batch_edit));
        toolbar.getRightAction().setText(getResources().getString(R.string.bookCollections_OK));
        recyclerView = findViewById(R.id.listView);
        editContainer = findViewById(R.id.edit_container);
        deleteView = findViewById(R.id.tvDelete);
        moveView = findViewById(R.id.tvMove);
        transferView = findViewById(R.id.tvTransfer);
        // Must run after the list view is found, because initLoadMoreFooter works on recyclerView.
        initLoadMoreFooter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the activity's own resources list, so the mutations made elsewhere
        // in this class reach it directly.
        adapter = new TeacherResourcesEditAdapter(this, resources);
        adapter.setOnResourceListener(adapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        adapter.setEditMode(true);
        recyclerView.setAdapter(adapter);
    }


    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer is attached to the list view, set as its load-more view, and the same
        // listener is given to both. It stays hidden until updateLoadMoreState decides otherwise.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }


    private void updateBottomButtons() {
        // With no selection the bar gets a grey background, and all three buttons are disabled and
        // given grey icons.
        if (CollectionUtils.isEmpty(selectedResources)) {
            editContainer.setBackgroundColor(getResources().getColor(R.color.bg_color_f5f6f8));
            moveView.setClickable(false);
            deleteView.setClickable(false);
            transferView.setClickable(false);
            moveView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            moveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_move, 0, 0);
            deleteView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            deleteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_delete, 0, 0);
            transferView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
        } else {
            editContainer.setBackgroundColor(getResources().getColor(R.color.color_commen_move));

            // With a selection, move and delete are always enabled, while share stays disabled if
            // any selected resource has the category id checked by hasSpecialCataSelected.
            if (hasSpecialCataSelected()) {
                transferView.setClickable(false);
                transferView.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
                transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
            } else {
                transferView.setClickable(true);
                transferView.setTextColor(Color.WHITE);
                transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_transfer, 0, 0);
            }

            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            moveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_move, 0, 0);
            deleteView.setTextColor(Color.WHITE);
            deleteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_delete, 0, 0);
        }
    }

    /**
     * 判断选中的资源中是否有分类id为100000017的资源
     */
    private boolean hasSpecialCataSelected() {
        // Linear scan that stops at the first match; Objects.equals gives false for a null cataid
        // instead of throwing.
        boolean flag = false;
        Iterator<Resource> it = selectedResources.iterator();
        while (it.hasNext()) {
            Resource resource = it.next();
            if (Objects.equals(resource.getCataid(), "100000017")) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    private void startMoveCourseActivity() {
        Intent intent = new Intent(this, MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        // The cast works because selectedResources is always created as an ArrayList.
        intent.putParcelableArrayListExtra("selectResourceList", (ArrayList<? extends Parcelable>) selectedResources);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("rootId", rootId);
        // parentFolderId is -1 when rootId is empty; otherwise rootId is parsed as a long, and a
        // non-numeric rootId would throw NumberFormatException.
        if (StringUtils.isEmpty(rootId)) {
            intent.putExtra("parentFolderId", -1L);
        } else {
            intent.putExtra("parentFolderId", Long.parseLong(rootId));
        }
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, REQUEST_MOVE_COURSE);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing string extras come back null; isMirror defaults to -1 when absent.
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentFolderName = intent.getStringExtra("currentFolderName");
        rootId = intent.getStringExtra("rootId");
        personId = intent.getStringExtra("personId");
        unitId = intent.getStringExtra("unitId");
        isMirror = intent.getIntExtra("isMirror", -1);
    }

    private void loadResources() {
        // The page to load is held by the view model; the VerifyListener repeats the same request
        // once verification completes.
        viewModel.loadResources(this, courseId, rootId,
                personId, unitId, isMirror, new VerifyListener() {
                    @Override
                    public void onComplete() {
                        loadResources();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel, leaves the list and modified unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Set before the switch, so any OK result marks the screen as changed, even for a request
        // code no case handles.
        modified = true;
        switch (requestCode) {
            case REQUEST_MOVE_COURSE:
                // Moved rows leave this folder's list and the selection is cleared, so the bottom
                // buttons go back to disabled.
                if (!CollectionUtils.isEmpty(resources) && !CollectionUtils.isEmpty(selectedResources)) {
                    resources.removeAll(selectedResources);
                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                }
                updateSelectAllButton();
                break;
        }
    }

    private void showDeleteDialog() {
        // Deleting happens only through the positive button; the negative button just dismisses.
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.comment__delete_message);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedResources();
            }
        });
        dialog.show();
    }

    private void deleteSelectedResources() {
        // Sends the selected data ids joined by commas; the VerifyListener repeats the delete once
        // verification completes.
        viewModel.deleteResources(this, courseId, buildSelectedDataIds(), unitId,
                new VerifyListener() {
                    @Override
                    public void onComplete() {
                        deleteSelectedResources();
                    }
                }).observe(this, new Observer<ApiResult<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResult<CourseBaseResponse> result) {
                // Loading states are ignored. Only a success with result code 1 shows the toast
                // and updates the list; everything else, including a success with another code,
                // goes to handleError.
                if (result.isLoading()) {
                    return;
                } else if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                    if (result.data != null &&
                            result.data.getResult() == 1) {
                        ToastUtils.showText(TeacherResourceBatchEditActivity.this,
                                getString(R.string.resource_delete_success));
                        onDeleteSuccess();
                    }
                } else {
                    result.handleError();
                }
            }
        });
    }

    private void onDeleteSuccess() {
        // modified is set only when rows were actually removed, and the toolbar and bottom buttons
        // are refreshed afterwards.
        if (!CollectionUtils.isEmpty(resources) && !CollectionUtils.isEmpty(selectedResources)) {
            modified = true;
            resources.removeAll(selectedResources);
            adapter.notifyDataSetChanged();
            selectedResources.clear();
        }
        updateSelectAllButton();
    }

    /**
     * Same joining as buildResourceDataIds, but over the selection in the order items were
     * checked.
     */
    private String buildSelectedDataIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CollectionUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    stringBuilder.append(selectedResources.get(i).getDataId());
                } else {
                    stringBuilder.append(selectedResources.get(i).getDataId());
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    private void initListener() {
        toolbar.setOnActionClickListener(toolbarActionListener);
        deleteView.setOnClickListener(clickListener);
        moveView.setOnClickListener(clickListener);
        transferView.setOnClickListener(clickListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Delete and move start disabled; share stays clickable until the first
        // updateBottomButtons call, and its handler returns early on an empty selection.
        deleteView.setClickable(false);
        moveView.setClickable(false);
        // Registered with the permission from BroadcastPermission, so only broadcasters holding it
        // are delivered; onDestroy unregisters it.
        this.registerReceiver(resourceChangeReceiver, new IntentFilter(RESOURCE_CHANGE_ACTION),
                BroadcastPermission.get(this), null);
        recyclerView.setOnItemMoveListener(itemMoveListener);
    }

    @Override
    public void onBackPressed() {
        // A back press returns RESULT_OK only if a move or delete has succeeded.
        if (modified) {
            finishWithResult();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the view model must exist before loadResources, views before listeners,
        // and extras before the first load, which uses them.
        NBSTraceEngine.startTracing(TeacherResourceBatchEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_resource_batch_edit);
        viewModel = ViewModelProviders.of(this).get(TeacherResourcesViewModel.class);
        readIntentExtras();
        initViews();
        initListener();
        loadResources();
        observeResources();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initListener.
        this.unregisterReceiver(resourceChangeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private NBSTraceUnit traceUnit;

    @Override
    public void onRestart() {
        // The lifecycle overrides below only wrap the superclass calls in tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(TeacherResourceBatchEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TeacherResourceBatchEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TeacherResourceBatchEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TeacherResourceBatchEditActivity.class.getName());
        super.onStop();
    }
}
