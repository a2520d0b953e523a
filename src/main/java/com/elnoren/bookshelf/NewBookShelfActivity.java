/*
 * Activity that hosts a shelf fragment built by FragmentFactory from the launching intent's
 * extras. launch puts the classify name into those extras. onCreate passes the whole extras bundle
 * to the factory and adds the result to the content container, looking up the layout and view ids
 * by name. The lifecycle overrides wrap the superclass calls in NBS tracing hooks, and finish
 * applies the custom exit animation.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import lib.core.base.ResourceUtils;
import lib.core.shelf.FragmentFactory;

@NBSInstrumented
public class NewBookShelfActivity extends BaseActivity {
    public NBSTraceUnit nbsTraceUnit;

    /**
     * The classify name goes in under the key "classify", which is the only extra set here.
     */
    public static void launch(Context context, String classifyName) {
        final Bundle args1 = new Bundle();
        args1.putString("classify", classifyName);
        Intent intent = new Intent(context, NewBookShelfActivity.class);
        intent.putExtras(args1);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "scale_in_left"),
                ResourceUtils.getIdentifier(this, "anim", "slide_out_right"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends after the fragment transaction is
        // committed.
        NBSTraceEngine.startTracing(NewBookShelfActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "bookshelf_activity"));

        // The extras are passed to the factory unchanged; getExtras returns null if the intent
        // carries no extras.
        final Bundle extras = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            Fragment bookShelf = FragmentFactory.create(extras);
            // The fragment is added under the tag "BookShelf", the same tag that BookShelf uses.
            fm.beginTransaction().add(ResourceUtils.getViewId(this, "content"), bookShelf, "BookShelf").commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart and resume are each bracketed by begin and end hooks around the superclass call.
        NBSAppInstrumentation.activityRestartBeginIns(NewBookShelfActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewBookShelfActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NewBookShelfActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stop notifies the state monitor before the superclass runs and has no end hook.
        NBSApplicationStateMonitor.getInstance().activityStopped(NewBookShelfActivity.class.getName());
        super.onStop();
    }

}
