/*
 * Shows the user's history as a paged list backed by MainPageHistoryViewModel. The adapter is
 * built on the list from the view model, so a load only requests data and then calls
 * notifyDataSetChanged once the observed response arrives. The first page shows a full-screen
 * loading view. Later pages come from SwipeRecyclerView's automatic load-more, which calls
 * onLoadMore. After every successful response and on every scroll, the footer is shown or hidden
 * depending on whether the list overflows the screen. Tapping an entry hands its resource to the
 * shared MicroAppHelper, which onDestroy releases.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPageHistoryViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import core.common.library.activity.BaseActivity;
import core.common.mobile.study.home.mainpage.adapter.HistoryAdapter;
import app.core.mobile.study.home.micro.helper.MicroAppHelper;

@NBSInstrumented
public class MainPageHistoryActivity extends BaseActivity implements SwipeRecyclerView.LoadMoreListener {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public HistoryAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public View loadingView;

    public MainPageHistoryViewModel viewModel;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MainPageHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainpage_history);
        // The view model must exist before initViews, since the adapter is created on its history
        // list.
        viewModel = ViewModelProviders.of(this).get(MainPageHistoryViewModel.class);
        initViews();
        observeHistory();
        // The first request comes after initViews and observeHistory, because onChanged touches
        // loadingView, adapter and the footer.
        loadHistory(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MicroAppHelper is obtained per application rather than per screen; it is released here,
        // after super.onDestroy, when this screen goes away.
        MicroAppHelper.getInstance(getApplication()).release();
    }

    private void initViews() {
        toolbar = findViewById(R.id.cb_top);
        toolbar.setTitle(R.string.string_home_history_label);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == toolbar.getLeftAction()) finish();
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        loadMoreFooter = new LoadMoreFooter(this);
        // The same footer serves both as a list footer and as the load-more view, so
        // SwipeRecyclerView drives it while pages load.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // Reaching the end triggers onLoadMore automatically; the footer starts hidden until
        // refreshLoadMoreState decides it should show.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hide();

        // The adapter is given the list returned by getHistoryList; the observer never passes new
        // data in and only calls notifyDataSetChanged.
        adapter = new HistoryAdapter(this, viewModel.getHistoryList());
        adapter.setOnRecommendClickListener(new HistoryAdapter.OnRecommendClickListener() {
            @Override
            public void onRecommendClick(RecommendData data) {
                openRecommendResource(data);
            }
        });
        recyclerView.setAdapter(adapter);

        loadingView = findViewById(R.id.v_loading);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Footer visibility is recomputed on every scroll step because the visible range
            // changes.
            refreshLoadMoreState();
        }
    };

    // Shows the footer only when the list holds more items than are visible at once.
    private void refreshLoadMoreState() {
        if (loadMoreFooter == null) return;
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hide();
        } else if (adapter != null) {
            int adapterCount = adapter.getItemCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Worked case: 20 items with positions 3 to 9 visible gives visibleItems 6; 20 > 6, so
            // the footer shows.
            int visibleItems = lastItem - firstItem;
            // findLastVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) before anything is
            // laid out, so the footer stays hidden then.
            if (adapterCount > visibleItems && lastItem != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    private void observeHistory() {
        viewModel.getHistoryResponse().observe(this, new Observer<RecommendResponse>() {
            @Override
            public void onChanged(@Nullable RecommendResponse response) {
                // The loading view is hidden on every response, failed ones included.
                loadingView.setVisibility(View.GONE);
                if (response != null && response.isStatus()) {
                    adapter.notifyDataSetChanged();
                    refreshLoadMoreState();
                }
                // Runs even when the response is null or failed, so the footer and recycler leave
                // their loading state. Has-more is the inverse of isLastPage, so a last page stops
                // further automatic loads.
                loadMoreFooter.onLoadFinish(false, !viewModel.isLastPage());
                recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadHistory(true);
    }

    public void loadHistory(boolean more) {
        if (!more) {
            // Only the first load covers the screen; paged loads show progress in the footer.
            loadingView.setVisibility(View.VISIBLE);
        }
        // Both cases call requestHistory the same way; no page number is passed from here.
        viewModel.requestHistory();
    }

    private void openRecommendResource(RecommendData data) {
        Resource resource = data.getResource();
        // Entries without a resource are ignored.
        if (resource == null) return;
        MicroAppHelper.getInstance(getApplication()).openResource(this, this, resource);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MainPageHistoryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MainPageHistoryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // These lifecycle hooks only report to the monitoring agent around the super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(MainPageHistoryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MainPageHistoryActivity.class.getName());
        super.onStop();
    }
}
