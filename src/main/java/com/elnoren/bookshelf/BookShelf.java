/*
 * Activity that hosts a BookShelfFragment in its content container and passes along an optional
 * title from the launching intent. The static launch methods put the "title" extra that onCreate
 * reads. onCreate forwards that title to the fragment as an argument only when it is non-empty.
 * The lifecycle overrides wrap the superclass calls in NBS tracing hooks, and finish swaps in a
 * custom exit animation.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.fanzhou.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import lib.core.base.ResourceUtils;
import lib.app.common.StringResources;
import app.common.util.StringUtils;

@NBSInstrumented
public class BookShelf extends BaseActivity {
	public NBSTraceUnit _nbs_trace;

	/**
	 * Uses the localized download string as the title, so the fragment gets that label by default.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, BookShelf.class);
		intent.putExtra("title", StringResources.getString(R.string.download));
		context.startActivity(intent);
	}

	/**
	 * The title is passed on as given; a null or empty title leaves the fragment with no
	 * arguments.
	 */
	public static void launch(Context context, String title) {
		Intent intent = new Intent(context, BookShelf.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();

		// overridePendingTransition is called right after finish() so that it replaces the default
		// exit transition. The animations are looked up by name at run time.
		overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "scale_in_left"),
				ResourceUtils.getIdentifier(this, "anim", "slide_out_right"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so the whole creation is measured, and
		// activityCreateEndIns closes it after the fragment commit.
		NBSTraceEngine.startTracing(BookShelf.class.getName());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookshelf_activity);

		final String title = getIntent().getStringExtra("title");

		FragmentManager fm = getSupportFragmentManager();
		Fragment bookShelf = new BookShelfFragment();
		if (StringUtils.isNotEmpty(title)) {
			Bundle args = new Bundle();
			args.putString("title", title);
			bookShelf.setArguments(args);
		}
		// replace removes any fragment already in the container before adding this one under the
		// tag "BookShelf".
		fm.beginTransaction().replace(R.id.content, bookShelf, "BookShelf").commit();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(BookShelf.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(BookShelf.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		// The state monitor is told about the start before the superclass runs; onStop likewise
		// notifies it before super.onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted(BookShelf.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(BookShelf.class.getName());
		super.onStop();
	}

}
