/*
 * Shows the recent-records list for the home screen, backed by HomeRecordViewModel, where rows can
 * be opened, pinned or unpinned, deleted and dragged into a new order. onCreate gets the view
 * model; onCreateView builds the list, adapter, load-more footer and drag helper through initView;
 * onViewCreated subscribes to the records LiveData and then asks for a load. Pin and delete
 * actions pass through confirmation dialogs and view-model calls that return LiveData, which are
 * observed with this fragment as lifecycle owner. A successful delete reloads the whole list,
 * while a pin change updates the adapter in place.
 */
package app.client.mobile.study.record.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.viewmodel.HomeRecordViewModel;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.library.network.ApiResult;
import app.common.util.ToastUtils;
import app.client.base.ui.BaseFragment;

import java.util.List;

@NBSInstrumented
public class HomeRecentRecordFragment extends BaseFragment implements RecordListAdapter.SortListener {
    public NBSTraceUnit _nbs_trace;
    public SwipeRecyclerView recordList;
    public RecordListAdapter adapter;
    public HomeRecordViewModel viewModel;
    public LoadMoreFooter loadMoreFooter;
    public View progressView;
    public ItemTouchHelper itemTouchHelper;
    /**
     * CommonUtils.isFastClick drops quick repeat taps so one record is not opened twice. The click
     * position is used directly as the adapter index.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            ResourceLog record = adapter.getItem(position);
            viewModel.openRecord(getActivity(), record);
        }
    };
    /**
     * The position argument is the requested pin state, not a row index. A value of 1 pins
     * straight away, and any other value opens a confirmation that unpins with state 0.
     */
    public RecordListAdapter.ItemActionListener recordActionListener =
            new RecordListAdapter.ItemActionListener() {
                @Override
                public void onTopClick(ResourceLog record, int position) {
                    if (position == 1) {
                        performRecordAction(record, position);
                    } else {
                        showUnsignDialog(null, record);
                    }
                }

                @Override
                public void onDeleteClick(ResourceLog record) {
                    // A pinned record (top sign 1) is not cleared directly; the user is first
                    // offered an unpin. Only unpinned records reach the clear dialog.
                    if (record.getTopSign() == 1) {
                        showUnsignDialog(null, record);
                    } else {
                        showClearDialog(record);
                    }
                }
            };

    /**
     * The same footer is registered both as a footer row and as the load-more view, so the list
     * drives its loading state while it also counts as an extra adapter item.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recordList.addFooterView(loadMoreFooter);
        recordList.setLoadMoreView(loadMoreFooter);
        recordList.setAutoLoadMore(true);
    }

    private void observeRecords() {
        viewModel.getRecordsLiveData().observe(this, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // Every new list ends any pending load-more on both the list and the footer.
                // Footer visibility is then recomputed, and the data is replaced after that.
                recordList.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
                updateLoadMore();
                adapter.setData(resourceLogs);
            }
        });
    }

    // The footer is only shown when the list does not fit on one screen.
    private void updateLoadMore() {
        // Nothing changes while a load is running. For example, with first visible 0, last visible
        // 9 and 12 records, the visible span is 9 and 12 > 9, so the footer shows. A last-visible
        // value of -1 means no row is laid out, and the footer is hidden. The footer count is
        // subtracted because the adapter count includes footer rows.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recordList.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisibleItem - firstVisibleItem;
            int itemCount = recordList.getAdapter().getItemCount() -
                    recordList.getFooterCount();
            if (itemCount > visibleItemCount && lastVisibleItem != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Footers are added and the layout manager is set before the adapter is attached. The fragment
     * becomes the adapter's sort listener so that drag requests from rows reach itemTouchHelper,
     * which is attached here with a RecordTouchCallback built on the same adapter.
     */
    private void initView(View rootView) {
        recordList = rootView.findViewById(R.id.rv_list);
        recordList.setLayoutManager(new LinearLayoutManager(getContext()));
        recordList.setOnItemClickListener(itemClickListener);
        setupLoadMore();
        adapter = new RecordListAdapter(getContext());
        adapter.setItemActionListener(recordActionListener);
        adapter.setSortListener(this);
        recordList.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new RecordTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recordList);
        progressView = rootView.findViewById(R.id.pbWait);
    }

    /**
     * Set by onOrderChanged when the adapter reports a reorder; this class only ever sets it to
     * true.
     */
    public boolean orderChanged;

    @Override
    public void onOrderChanged() {
        orderChanged = true;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    public void observeLoadState() {
        // While the request is loading, the progress view is shown. On any non-loading result, the
        // progress view is hidden and the hosting activity is finished.
        viewModel.cancelTopRecords().observe(this, new Observer<ApiResult<Boolean>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Boolean> result) {
                if (result.isLoading()) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                    getActivity().finish();
                }
            }
        });

        viewModel.removeRecords().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HomeRecentRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives the fragment's view and is
        // shared by everything created after onCreate.
        viewModel = ViewModelProviders.of(this).get(HomeRecordViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(HomeRecentRecordFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment", container);
        View view = inflater.inflate(R.layout.fragment_home_recent_record, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The records observer is registered before the load is requested, so the result of this
        // load reaches the adapter.
        observeRecords();
        viewModel.loadRecords();
    }

    /**
     * The dialog cannot be dismissed without a button. Confirming deletes the record, and
     * cancelling only closes the dialog.
     */
    private void showClearDialog(final ResourceLog record) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getString(R.string.string_home_clear_record));
        dialog.setPositiveButton(getString(R.string.string_home_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeRecord(record);
            }
        });
        dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When a swipe-menu bridge is given, the menu is closed after either choice; the callers in
     * this class pass null.
     */
    private void showUnsignDialog(final SwipeMenuBridge bridge, final ResourceLog record) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getString(R.string.string_home_unsign_record));
        dialog.setPositiveButton(getString(R.string.string_home_unsign), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming always requests the unpinned state, 0.
                performRecordAction(record, 0);
                if (bridge != null) {
                    bridge.closeMenu();
                }

            }
        });
        dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bridge != null) {
                    bridge.closeMenu();
                }

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * position is the target pin state (1 pin, 0 unpin). Two requests are made. Only the
     * updateRecordPosition result changes the adapter: on TRUE it moves the record in or out of
     * the pinned group without a reload.
     */
    private void performRecordAction(final ResourceLog record, final int position) {

        viewModel.updateRecordPosition(record, position).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                // The reference comparison with Boolean.TRUE treats null as failure; autoboxed
                // true values are the cached TRUE instance.
                if (result == Boolean.TRUE) {
                    ToastUtils.showText(getContext(), "");

                    if (position == 0) {
                        adapter.unpinRecord(record);
                    } else if (position == 1) {
                        adapter.pinRecord(record);
                    }
                }
            }
        });

        viewModel.updateTopSign(record, position).observe(this, new Observer<ApiResult<String>>() {
            @Override
            public void onChanged(@Nullable ApiResult<String> stringApiResult) {

            }
        });
    }

    private void removeRecord(ResourceLog record) {
        // After a successful delete, the full list is reloaded instead of removing one row. The
        // fresh data then arrives through the records observer.
        viewModel.deleteRecord(record).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (result == Boolean.TRUE) {
                    viewModel.loadRecords();
                }
            }
        });
    }

    @Override
    public void startDrag(RecordListViewHolder viewHolder) {
        // Called from the adapter when a drag handle is pressed; it relies on itemTouchHelper
        // having been attached in initView.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onPause() {

        NBSFragmentSession.getInstance().fragmentSessionPause(HomeRecentRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeRecentRecordFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeRecentRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HomeRecentRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
