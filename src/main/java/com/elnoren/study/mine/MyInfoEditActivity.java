/*
 * Screen that puts MyInfoEditFragment into the shared activity_fragment layout. Its lifecycle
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
import app.mine.info.MyInfoEditFragment;

@NBSInstrumented
public class MyInfoEditActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins ahead of super.onCreate, so layout inflation and the fragment transaction
        // are measured until activityCreateEndIns.
        NBSTraceEngine.startTracing(MyInfoEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        MyInfoEditFragment fragment = MyInfoEditFragment.newInstance();
        // Because replace runs on every onCreate, even one with a saved state, a fresh edit
        // fragment occupies the container after each recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.fanzhou.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only forwards to BaseActivity and adds no key handling of its own.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overridden with an empty body, so this screen applies no status bar colour here.
     */
    @Override
    public void setStatusBarColor() {
    }

    @Override
    public void onRestart() {
        // Begin and end markers bracket super.onRestart, so the measured span covers only the base
        // class work.
        NBSAppInstrumentation.activityRestartBeginIns(MyInfoEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyInfoEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the state monitor first, then lets the base class run, then records
        // the end marker.
        NBSApplicationStateMonitor.getInstance().activityStarted(MyInfoEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The monitor learns of the stop before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(MyInfoEditActivity.class.getName());
        super.onStop();
    }
}
