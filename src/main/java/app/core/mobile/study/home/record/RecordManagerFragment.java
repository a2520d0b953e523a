/*
 * Lists the shared records vertically and, depending on mode (default 2), lets the user remove an
 * entry from the common list, add one to it, or drag entries to reorder them. The
 * RecordManagerViewModel is scoped to the host activity, so its records and mode are shared with
 * RecordAddFragment. Every records emission closes load-more, recomputes footer visibility,
 * redraws the list and toggles the empty view, while scrolling drives the back-to-top button and
 * the footer. Adding a record posts a RecordChangeEvent for RecordAddFragment, a
 * RecordRefreshEvent triggers a reload, and in modes 2 and 3 the records also reload on every
 * resume.
 */
package app.core.mobile.study.home.record;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.client.base.ui.BaseFragment;
import app.core.base.common.ConfirmDialog;
import app.home.record.NoOpObserver;
import app.core.mobile.study.home.event.RecordRefreshEvent;
import app.core.mobile.study.home.micro.helper.MicroAppHelper;
import app.core.mobile.study.home.record.adapter.RecordItemTouchCallback;
import app.core.mobile.study.home.record.adapter.RecordManagerAdapter;
import app.core.mobile.study.home.record.event.RecordChangeEvent;
import app.client.mobile.study.record.ui.BaseRecordViewHolder;
import app.lib.util.ScreenUtils;
import app.swipe.listener.ItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class RecordManagerFragment extends BaseFragment implements View.OnClickListener {
    public RecordManagerViewModel viewModel;
    public FragmentActivity activity;
    public SwipeRecyclerView recyclerView;
    public RecordManagerAdapter adapter;
    public ItemTouchHelper dragHelper;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    public RelativeLayout emptyView;
    public HomePageFloatButton floatButton;

    /**
     * Set in onCreate; the back-to-top button appears once the estimated scroll offset reaches
     * this value.
     */
    public int scrollThreshold;
    /**
     * Modes 2 and 3 skip the divider header, pass 0 instead of 1 to the touch callback, and reload
     * on resume. Mode 2 alone asks for confirmation before removing a record.
     */
    public int mode = 2;
    public NBSTraceUnit traceUnit;

    public Observer<List<ResourceLog>> dataObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            // Any pending load-more is closed on both the list and the footer before the footer's
            // visibility is recomputed for the new item count.
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            updateLoadMoreState();
            adapter.notifyDataSetChanged();

            // A null list counts as empty, the same as an empty one.
            setEmptyVisible(resourceLogs == null || resourceLogs.isEmpty());
        }
    };

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Rapid repeat taps are dropped so that a resource is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }

            ResourceLog log = adapter.getItem(position);
            MicroAppHelper.getInstance(activity)
                    .openResource(activity, RecordManagerFragment.this, log.getResource());
        }
    };

    public RecordManagerAdapter.ItemActionListener itemActionListener = log -> {
        if (log == null) {
            return;
        }

        // Fixed apps, identified by cataid and key, ignore the action in every mode.
        if (MicroAppHelper.isFixedApp(log.getCataid(), log.getKey())) {
            return;
        }

        // Mode 2 shows a non-cancelable dialog, so only its two buttons close it, and the cancel
        // button does nothing. Any other mode adds the record straight away.
        if (mode == 2) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("将该应用从常用移除？");
            dialog.setPositiveButton("移除", (dialog1, which) -> removeFromCommon(log));
            dialog.setNegativeButton(getString(R.string.validate_listview_Cancel), (dialog1, which) -> {
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            addToCommon(log);
        }
    };

    public RecordManagerAdapter.DragListener dragListener = new RecordManagerAdapter.DragListener() {
        @Override
        public void onDragFinished() {
            // After a drop, the view model is flagged through setTopChanged(true) and shows its
            // loading state.
            viewModel.setTopChanged(true);
            viewModel.showLoading();
        }

        @Override
        public void onStartDrag(BaseRecordViewHolder viewHolder) {
            // dragHelper is created in initView, and the null check covers a drag request that
            // arrives before it exists.
            if (dragHelper != null) {
                dragHelper.startDrag(viewHolder);
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll rechecks both the back-to-top button and the footer visibility.
            checkFloatButton();
            updateLoadMoreState();
        }
    };

    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(activity);
        // The same footer is added as a footer view and also set as the load-more view, with auto
        // load-more switched on.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
    }

    private void addDivider() {
        // Modes 2 and 3 have no divider; in every other mode the divider is added as a header
        // above the records.
        if (mode == 2 || mode == 3) {
            return;
        }

        // Inflated without a parent, so its layout params are set by hand to full width and
        // wrapped height.
        View divider = LayoutInflater.from(activity).inflate(R.layout.item_record_manager_divider, null);
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(divider);
    }

    private void reloadData() {
        // Called from onResume, so in modes 2 and 3 the list reloads every time the fragment
        // returns to the foreground.
        if (mode == 2 || mode == 3) {
            viewModel.loadRecords();
        }
    }

    private void registerListeners() {
        EventBus.getDefault().register(this);
        floatButton.setOnClickListener(this);
        adapter.setItemActionListener(itemActionListener);
        adapter.setDragListener(dragListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void updateLoadMoreState() {
        // Skipped while a load is in progress. Example: with 20 records and positions 0 to 7
        // visible, 20 > 7 holds, so the footer shows. With 5 records and positions 0 to 5 visible,
        // 5 > 5 is false, so the footer hides.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int itemCount = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterCount();
            //最后一个加载更多的位置大于 可见的总个数，且最后一个不是-1,即不是0个，说明有内容。
            if (itemCount > lastVisibleItemPosition - firstVisibleItemPosition
                    && lastVisibleItemPosition != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    private void checkFloatButton() {
        // The offset is estimated from the first visible row's height, assuming every row has that
        // height. Example: position 10 with height 200 and top -50 gives 2000 + 50 = 2050 pixels.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleView != null) {
            int offset = firstVisibleItemPosition * firstVisibleView.getHeight() - firstVisibleView.getTop();
            // The button is shown past the threshold but hidden only when the offset is exactly 0,
            // so anywhere in between it keeps its current state.
            if (offset >= scrollThreshold) {
                floatButton.show();
            } else if (offset == 0) {
                floatButton.hide();
            }
        }
    }

    private void observeData() {
        viewModel.getLogsLiveData().observe(this, dataObserver);
    }

    private void initView(View rootView) {
        emptyView = rootView.findViewById(R.id.view_empty);
        floatButton = rootView.findViewById(R.id.iv_to_top);
        recyclerView = rootView.findViewById(R.id.rv_record);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        addDivider();
        initLoadMore();
        // The adapter is built on the view model's records. The touch callback receives 1 only
        // outside modes 2 and 3, and 0 otherwise.
        adapter = new RecordManagerAdapter(activity, viewModel.getRecords());
        recyclerView.setAdapter(adapter);
        dragHelper = new ItemTouchHelper(new RecordItemTouchCallback(adapter, mode != 2 && mode != 3 ? 1 : 0));
        dragHelper.attachToRecyclerView(recyclerView);
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onReceiveRecordChange(RecordRefreshEvent event) {
        // A null event, or one whose refresh flag is false, is ignored.
        if (event != null && event.refresh) {
            viewModel.loadRecords();
        }
    }

    public static RecordManagerFragment newInstance(int mode) {
        RecordManagerFragment fragment = new RecordManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void notifyAdapterChanged() {
        // The refresh is skipped while the fragment is not added to an activity.
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.iv_to_top) {
            recyclerView.smoothScrollToPosition(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecordManagerFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Uses the activity cached in onAttach. Activity scope shares this view model instance
        // with RecordAddFragment.
        viewModel = ViewModelProviders.of(activity).get(RecordManagerViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 2);
        }

        // Called even without arguments, so the view model then receives the default 2.
        viewModel.setMode(mode);

        // 三屏
        scrollThreshold = ScreenUtils.getScreenHeight(activity) * 3;
        NBSFragmentSession.fragmentOnCreateEnd(RecordManagerFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_record_manager, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Balances the register call in registerListeners, so a recreated view can register again
        // without EventBus rejecting a duplicate subscriber.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because it creates the list, adapter and float button that
        // registerListeners and the observer use.
        initView(view);
        registerListeners();
        observeData();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        super.onResume();
        reloadData();
        NBSFragmentSession.fragmentSessionResumeEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecordManagerFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecordManagerFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecordManagerFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void addToCommon(ResourceLog log) {
        // Asks the view model to unpin the record, redraws the whole list and shows loading. It
        // then posts a RecordChangeEvent so that RecordAddFragment clears that record's top sign
        // in its search results.
        viewModel.unpin(log);
        adapter.notifyDataSetChanged();
        viewModel.showLoading();
        EventBus.getDefault().post(new RecordChangeEvent(log));
    }

    private void removeFromCommon(ResourceLog log) {
        // Read before the delete is sent, so the check below uses the sign the record had when
        // removal was confirmed.
        int topSign = log.getTopSign();
        viewModel.deleteLog(log).observe(this, aBoolean -> {
            // Only a TRUE reply unpins the record and redraws the list; any other reply leaves the
            // list as it is.
            if (aBoolean == Boolean.TRUE) {
                viewModel.unpin(log);
                adapter.notifyDataSetChanged();
            }
        });

        // A record that had a positive top sign also has it reset to 0, and the result of that
        // update is discarded.
        if (topSign > 0) {
            viewModel.updateTopSign(log, 0).observe(this, new NoOpObserver<>());
        }
    }
}
