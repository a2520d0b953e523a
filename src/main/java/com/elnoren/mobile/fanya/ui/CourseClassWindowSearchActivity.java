/*
 * Search screen over class entries passed in by the caller. onCreate sets the search type and
 * turns off history before the base setup runs. createFragment builds one ClassSearchFragment from
 * the "classInfos" intent extra. onSearch forwards each keyword to that fragment, but only once it
 * is attached.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import shared.app.mobile.search.SearchBaseActivity;
import shared.app.mobile.teaching.ui.ClassSearchFragment;
import app.common.util.ActivityUtils;

import java.util.ArrayList;

@NBSInstrumented
public class CourseClassWindowSearchActivity extends SearchBaseActivity {

    public ClassSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseClassWindowSearchActivity.class.getName());
        // Both settings are made before super.onCreate, so they are already in place during the
        // base class's setup.
        searchType = 31;
        setShowHistory(false);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSearch(String keyword) {
        // A keyword that arrives before the fragment is created or attached is dropped.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.search(keyword);
        }
    }

    @Override
    public Fragment createFragment() {
        ArrayList<Parcelable> classInfos = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("classInfos", classInfos);
        // Later calls return the first fragment; the bundle built on those calls goes unused.
        if (searchFragment == null) {
            searchFragment = ClassSearchFragment.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for the search field before leaving the screen.
        ActivityUtils.hideSoftInput(this, searchEditText);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseClassWindowSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseClassWindowSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseClassWindowSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseClassWindowSearchActivity.class.getName());
        super.onStop();
    }
}
