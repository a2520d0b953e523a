/*
 * Shows the record search results in a four-column grid where the user toggles a record's top
 * sign, and category entries span a full row. The RecordManagerViewModel is scoped to the host
 * activity, so its records and search results are shared with RecordManagerFragment. The fragment
 * reads fid, dwcode and mode from its arguments and hands mode to the view model. In onViewCreated
 * it builds the view, registers for events, attaches observers and requests records; the first
 * records emission starts a search, and later emissions only resync top signs. Toggles go to the
 * view model and an optional RecordChangeListener, and a RecordChangeEvent on the EventBus clears
 * a matching result's top sign.
 */
package app.core.mobile.study.home.record;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.widget.RvHeaderView;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.util.StringUtils;
import app.client.base.ui.BaseFragment;
import app.core.mobile.study.home.micro.helper.MicroAppHelper;
import app.core.mobile.study.home.record.adapter.RecordSelectAdapter;
import app.core.mobile.study.home.record.event.RecordChangeEvent;
import app.common.util.DisplayUtils;
import app.swipe.listener.ItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class RecordAddFragment extends BaseFragment {
    /**
     * Cataid value that marks a category entry; spanSizeLookup gives such entries all four grid
     * columns.
     */
    public static final String CLASSIFY_CATA_ID = "ID_MICRO_RECORD_CLASSIFY";

    public RecordManagerViewModel viewModel;
    public FragmentActivity activity;
    public SwipeRecyclerView recyclerView;
    public RecordSelectAdapter adapter;
    public ProgressBar progressBar;

    /**
     * Defaults to 1 and is replaced in onCreate by the "mode" argument before being handed to the
     * shared view model.
     */
    public int mode = 1;
    public String fid;
    public String dwcode;

    /**
     * Becomes true once the first search is requested; nothing in this class sets it back to
     * false.
     */
    public boolean loading;
    public RecordChangeListener listener;
    public NBSTraceUnit traceUnit;

    public Observer<List<ResourceLog>> dataObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> logs) {
            // Only the first emission starts a search with fid and dwcode. Every later emission,
            // for example one that follows a pin or unpin, keeps the current results and only
            // resyncs their top signs before redrawing the grid.
            if (!loading) {
                viewModel.search(fid, dwcode);
                loading = true;
            } else {
                viewModel.syncTopSigns();
                adapter.notifyDataSetChanged();
            }
        }
    };

    public Observer<Result<List<ResourceLog>>> resultObserver = new Observer<Result<List<ResourceLog>>>() {
        @Override
        public void onChanged(@Nullable Result<List<ResourceLog>> resourceLogs) {
            // Progress is hidden for every outcome, including a null result, but the grid is
            // redrawn only when the result code is 1.
            hideProgress();
            if (resourceLogs != null && resourceLogs.getResult() == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Example: with 4 columns, a category entry returns 4 and fills a whole row, while
            // ordinary entries return 1 so four of them sit side by side. A null lookup also falls
            // back to 1.
            ResourceLog resourceLog = viewModel.getSearchResult(position);
            if (resourceLog != null && CLASSIFY_CATA_ID.equals(resourceLog.getCataid())) {
                return 4;
            }
            return 1;
        }
    };

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // A position with no search result is ignored; otherwise the record's resource is
            // opened through MicroAppHelper, with this fragment as the caller.
            ResourceLog log = viewModel.getSearchResult(position);
            if (log != null) {
                MicroAppHelper.getInstance(activity)
                        .openResource(getActivity(), RecordAddFragment.this, log.getResource());
            }
        }
    };

    /**
     * Dispatches on the current top sign: 0 goes to untopRecord, any positive value goes to
     * topRecord, and a negative value does nothing.
     */
    public RecordSelectAdapter.TopActionListener itemActionListener = (log, position) -> {
        if (log.getTopSign() == 0) {
            untopRecord(log, position);
        } else if (log.getTopSign() > 0) {
            topRecord(log, position);
        }
    };

    private void addHeader() {
        RvHeaderView headerView = new RvHeaderView(activity);
        // 12dp is converted to this device's pixels and used as both the top and bottom padding.
        int padding = DisplayUtils.dpToPx(activity, 12F);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setTitle("可将本页面应用添加至首页常用");
        recyclerView.addHeaderView(headerView);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void loadData() {
        // With an empty fid nothing is requested and the progress bar never shows, so the
        // observers receive nothing from this call and the grid stays empty.
        if (StringUtils.isEmpty(fid)) {
            return;
        }
        showProgress();
        viewModel.loadRecords();
    }

    private void registerEvents() {
        // onDestroyView unregisters, which keeps registration balanced when the view is recreated,
        // since EventBus rejects a subscriber that is already registered.
        EventBus.getDefault().register(this);
        adapter.setActionListener(itemActionListener);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void observeData() {
        // Attached before loadData runs, so dataObserver sees the records emission that loadData
        // triggers; that observer then starts the search whose outcome reaches resultObserver.
        viewModel.getLogsLiveData().observe(this, dataObserver);
        viewModel.getSearchResultLiveData().observe(this, resultObserver);
    }

    private void initView(View rootView) {
        progressBar = rootView.findViewById(R.id.pb_loading);
        recyclerView = rootView.findViewById(R.id.rv_record_add);
        addHeader();
        recyclerView.setOnItemClickListener(itemClickListener);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        // All animation durations are zeroed and change animations are turned off, so
        // notifyItemChanged after a toggle redraws the cell in place without a crossfade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
        // Created only after onCreate has obtained the view model, because the adapter takes the
        // view model's search results.
        adapter = new RecordSelectAdapter(activity, viewModel.getSearchResults());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs when the tapped record's top sign is 0. It asks the view model to pin the record,
     * redraws that single cell, shows the view model's loading state, and then reports the record
     * to the listener as added.
     */
    private void untopRecord(ResourceLog log, int position) {
        viewModel.pin(log);
        adapter.notifyItemChanged(position);
        viewModel.showLoading();
        if (listener != null) {
            listener.onRecordAdded(log);
        }
    }

    /**
     * Runs for a positive top sign and mirrors untopRecord. It unpins through the view model,
     * redraws the cell, shows loading, and reports the record as removed.
     */
    private void topRecord(ResourceLog log, int position) {
        viewModel.unpin(log);
        adapter.notifyItemChanged(position);
        viewModel.showLoading();
        if (listener != null) {
            listener.onRecordRemoved(log);
        }
    }

    @Subscribe
    public void onReceiveRecordDelete(RecordChangeEvent event) {
        // Only a record present in the current search results is touched: its top sign is set to 0
        // and just its cell is redrawn. A null log or an index of -1 is ignored.
        if (event.log != null) {
            int index = viewModel.indexOfSearchResult(event.log);
            if (index != -1) {
                viewModel.getSearchResult(index).setTopSign(0);
                adapter.notifyItemChanged(index);
            }
        }
    }

    public static RecordAddFragment newInstance(String fid, String dwcode, int mode) {
        RecordAddFragment fragment = new RecordAddFragment();
        Bundle args = new Bundle();
        // Values are stored under the keys that onCreate reads back; if the mode key is missing,
        // onCreate falls back to 1.
        args.putString("fid", fid);
        args.putString("dwcode", dwcode);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(RecordChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because onCreate uses it to scope the view model, and onAttach always runs
        // before onCreate.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecordAddFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Activity scope gives every fragment of the same activity one RecordManagerViewModel
        // instance, which is how this fragment and RecordManagerFragment share records and search
        // results.
        viewModel = ViewModelProviders.of(activity).get(RecordManagerViewModel.class);
        if (getArguments() != null) {
            fid = getArguments().getString("fid");
            dwcode = getArguments().getString("dwcode");
            mode = getArguments().getInt("mode", 1);
        }
        // Called even when there are no arguments, so in that case the view model receives the
        // default 1.
        viewModel.setMode(mode);
        NBSFragmentSession.fragmentOnCreateEnd(RecordAddFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_record_add, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initView creates the adapter that registerEvents and the observers rely
        // on, and loadData comes last so that the observers are already attached when records
        // arrive.
        initView(view);
        registerEvents();
        observeData();
        loadData();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecordAddFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecordAddFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
