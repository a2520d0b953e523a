/*
 * Lists the units that can receive records, taken from MicroUnitViewModel, and opens
 * RecordManagerActivity in add mode for the unit the user taps. onCreate builds the view model
 * before the views because the adapter is handed the view model's own list. refreshData then
 * refills that same list and tells the adapter to redraw. Each lifecycle step is also reported to
 * a performance-tracing agent.
 */
package com.elnoren.mobile.study.home.micro;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.micro.viewmodel.MicroUnitViewModel;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import core.common.library.activity.BaseActivity;
import app.core.mobile.study.home.invite.adapter.MicroUnitAdapter;

@NBSInstrumented
public class SelectMicroUnitActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public MicroUnitAdapter adapter;

    public MicroUnitViewModel viewModel;

    /**
     * Looks the tapped row up by position and ignores a null result (out of range) or the "000000"
     * unit. Otherwise it passes the unit's display name, its fid as text and its dwcode to
     * RecordManagerActivity.startWithTitle, which opens that screen in add mode.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            InviteCode unit = viewModel.getUnit(position);
            if (unit == null || "000000".equals(unit.getDwcode())) {
                return;
            }
            RecordManagerActivity.startWithTitle(
                    SelectMicroUnitActivity.this,
                    unit.getDisplayname(),
                    "" + unit.getFid(),
                    unit.getDwcode());
        }
    };

    /**
     * Only the left toolbar action is handled, and it behaves like the back key.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar tb, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }

        }
    };
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SelectMicroUnitActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_micro_select_unit);
        // Must come before initViews, which passes viewModel.getUnits() to the adapter.
        viewModel = ViewModelProviders.of(this).get(MicroUnitViewModel.class);
        initViews();
        initListener();
        //refreshData,获取单元数据
        refreshData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * loadUnits clears and refills the list the adapter already holds rather than replacing it, so
     * notifying the adapter is enough to show the new rows.
     */
    private void refreshData() {
        viewModel.loadUnits();
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择单位");

        recyclerView = findViewById(R.id.rv_select_unit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter shares this list reference; if the view model swapped in a new list object,
        // the adapter would keep showing the old rows.
        adapter = new MicroUnitAdapter(this, viewModel.getUnits());
        recyclerView.setAdapter(adapter);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(toolbarActionListener);
    }

    /**
     * Starts the screen with no extras; everything it shows comes from the view model.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectMicroUnitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle hook wraps its super call in the tracing agent's begin and end calls so
        // the agent can time the step.
        NBSAppInstrumentation.activityRestartBeginIns(SelectMicroUnitActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectMicroUnitActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectMicroUnitActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectMicroUnitActivity.class.getName());
        super.onStop();
    }
}
