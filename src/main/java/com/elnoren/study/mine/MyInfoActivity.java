/*
 * Screen that puts MyInfoFragment into the shared activity_fragment layout. Its lifecycle
 * callbacks wrap the base class calls in NBS tracing and state-monitor calls.
 */
package com.elnoren.study.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import app.mine.info.MyInfoFragment;

@NBSInstrumented
public class MyInfoActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation, including the fragment
        // transaction, falls inside the trace that activityCreateEndIns closes.
        NBSTraceEngine.startTracing(MyInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        MyInfoFragment fragment = MyInfoFragment.newInstance();
        // replace runs on every onCreate, including after recreation, so a new fragment instance
        // takes over the container each time.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.fanzhou.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain delegation, so key handling is whatever BaseActivity does.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty override, so this screen sets no status bar colour through this hook.
     */
    @Override
    public void setStatusBarColor() {
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super.onStart, and the start-end marker comes after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(MyInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before the base class stops.
        NBSApplicationStateMonitor.getInstance().activityStopped(MyInfoActivity.class.getName());
        super.onStop();
    }
}
