/*
 * Shows the channel types as a three-column grid and opens a filter screen for the tapped channel.
 * observeChannels asks the view model for a LiveData of ApiResult. It then switches between the
 * loading view, the grid and the reload view as the result moves through loading, success or
 * failure. On a success with a true status, the data goes into the view model and the adapter,
 * built on the view model's channel list, is refreshed. The reload view calls observeChannels
 * again, and the toolbar's right action, labelled with the history string, hands off to
 * ChannelEditLauncher.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.ChannelsViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import app.core.library.network.ApiResult;
import core.common.mobile.study.home.mainpage.adapter.ChannelAdapter;
import app.home.channel.page.ChannelEditLauncher;

import java.util.ArrayList;

@NBSInstrumented
public class MainpageChannelsActivity extends BaseActivity {

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public ChannelAdapter adapter;
    public ChannelsViewModel viewModel;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MainpageChannelsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainpage_channels);
        // Created before initViews because the adapter is built on viewModel.getChannelList().
        viewModel = ViewModelProviders.of(this).get(ChannelsViewModel.class);
        initViews();
        // There is no separate load call: observeChannels both starts the request and observes its
        // result.
        observeChannels();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.tb_top);
        toolbar.setTitle(R.string.string_home_channel_list);
        // The right action is shown as blue text at size 15 rather than as an icon.
        toolbar.getRightAction().setActionText(R.string.string_home_history_label);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    finish();
                } else if (v == toolbar.getRightAction()) {
                    ChannelEditLauncher.launch(MainpageChannelsActivity.this, new ArrayList<>(viewModel.getChannelList()));
                }
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        // Three channels per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ChannelAdapter(this, viewModel.getChannelList());
        adapter.setOnChannelClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        loadingView = findViewById(R.id.v_loading);
        reloadView = findViewById(R.id.v_reload);
        // The reload view is wired here but stays hidden until a load fails.
        reloadView.setOnClickListener(new ReloadClickListener());
    }

    @NBSInstrumented
    public class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Each retry calls loadChannels again and adds a new observer for that result.
            observeChannels();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void observeChannels() {
        // Hidden first, so a retry starts from the loading state rather than the error state.
        reloadView.setVisibility(View.GONE);
        viewModel.loadChannels().observe(this, new Observer<ApiResult<ResponseData<ChannelTypes>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseData<ChannelTypes>> apiResult) {
                // Loading only shows the spinner; the grid is left as it is.
                if (apiResult.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResult.isSuccess()) {
                    ResponseData<ChannelTypes> response = apiResult.data;
                    // A success whose status is false leaves the channel data unchanged but still
                    // clears the spinner.
                    if (response != null && response.isStatus()) {
                        // The data is stored in the view model first; notifyDataSetChanged then
                        // redraws the adapter from the list it was given.
                        viewModel.setChannelTypes(response.getData());
                        adapter.notifyDataSetChanged();
                    }
                    loadingView.setVisibility(View.GONE);
                } else {
                    // Any other state counts as failure: the spinner goes away and the reload view
                    // offers a retry.
                    reloadView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openRecommendFilter(ChannelItem item, int position) {
        Intent intent = new Intent(this, RecommendFilterActivity.class);
        Bundle bundle = new Bundle();
        // These keys are the contract with RecommendFilterActivity; the whole set of channel types
        // travels together with the tapped item and its grid position.
        bundle.putParcelable("channelTypes", viewModel.getChannelTypes());
        bundle.putInt("selectedPosition", position);
        bundle.putParcelable("selectedChannel", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public ChannelAdapter.OnChannelClickListener itemClickListener = new ChannelAdapter.OnChannelClickListener() {
        @Override
        public void onChannelClick(ChannelItem item, int position) {
            openRecommendFilter(item, position);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MainpageChannelsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MainpageChannelsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // These lifecycle hooks only report to the monitoring agent around the super calls, keyed
        // by class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(MainpageChannelsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MainpageChannelsActivity.class.getName());
        super.onStop();
    }
}
