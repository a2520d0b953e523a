/*
 * The recent-records screen that the home tab opens: hosts the recent-records list and the bottom
 * bar under it. Leaving it after the list was reordered saves the order first.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.client.mobile.study.record.ui.HomeBottomManageFragment;
import app.client.mobile.study.record.ui.HomeRecentRecordFragment;
import core.common.library.activity.BaseActivity;

/**
 * The screen's single record-list fragment, kept so that onBackPressed can ask it about the order;
 * it is set in onCreate and is not null after that.
 */
public class RecentRecordActivity extends BaseActivity {
    public static final String EXTRA_MODE = "mode";

    public HomeRecentRecordFragment recordFragment;

    /**
     * The mode goes into the Intent as the int extra EXTRA_MODE, so code that reads it must use
     * that key.
     */
    public static void start(Context context, int mode) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_record);
        // After a re-creation the fragment manager has already restored both fragments, so they
        // are looked up first; adding them again here would stack a second copy of each in its
        // container.
        recordFragment = (HomeRecentRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fl_records);
        if (recordFragment == null) {
            recordFragment = new HomeRecentRecordFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_records, recordFragment)
                    .add(R.id.fl_bottom, new HomeBottomManageFragment())
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // When the order changed, the back press is consumed here and the activity does not finish
        // in this method; whatever follows is up to observeLoadState.
        if (recordFragment.isOrderChanged()) {
            recordFragment.observeLoadState();
        } else {
            super.onBackPressed();
        }
    }
}
