/*
 * Shows one or two tabs of record fragments, one for adding records and one for editing the user's
 * common list, chosen by the mode in the launching intent. initData reads the extras and builds
 * the tab titles. initViews then builds the toolbar and a pager whose fragments are created under
 * the same mode checks, so titles and fragments line up by index. The add fragment reports added
 * or removed records through resourceListener, which refreshes the edit fragment. Saving goes
 * through the view model, and the screen closes only once the save LiveData emits.
 */
package com.elnoren.mobile.study.home.record;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.mobile.study.home.micro.SelectMicroUnitActivity;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import app.common.util.DisplayUtils;
import app.common.util.StringUtils;
import app.core.mobile.study.home.record.RecordAddFragment;
import app.core.mobile.study.home.record.RecordChangeListener;
import app.core.mobile.study.home.record.RecordManagerFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

@NBSInstrumented
public class RecordManagerActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    /**
     * DEFAULT shows both tabs, ADD only the add tab, and EDIT and MANAGE only the edit tab. EDIT
     * also saves on back and uses the right toolbar action to pick a unit.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ADD = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_MANAGE = 3;

    public CToolbar toolbar;
    public ViewPager viewPager;
    public MagicIndicator indicator;
    public RecordPagerAdapter pagerAdapter;

    public RecordManagerViewModel viewModel;

    /**
     * Set only in modes that show the edit tab and null otherwise, which the listener below
     * checks.
     */
    public RecordManagerFragment editFragment;

    public String title;
    public String fid;
    public String dwcode;

    public int mode;
    public List<String> tabTitles = new ArrayList<>();

    /**
     * Lets the add tab refresh the edit tab's list. The isAdded check skips the call when the edit
     * fragment is absent or not attached to the activity.
     */
    public RecordChangeListener resourceListener = new RecordChangeListener() {
        @Override
        public void onRecordAdded(ResourceLog info) {
            if (editFragment != null && editFragment.isAdded()) {
                editFragment.notifyAdapterChanged();
            }
        }

        @Override
        public void onRecordRemoved(ResourceLog info) {
            if (editFragment != null && editFragment.isAdded()) {
                editFragment.notifyAdapterChanged();
            }
        }
    };

    /**
     * Attached to the view model's loading LiveData. Each emission reveals the right toolbar
     * action, which setupToolbar hides at first in DEFAULT, ADD and MANAGE modes.
     */
    public Observer<Boolean> visibilityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean visible) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);

        }
    };

    /**
     * Builds the tab strip from the pager adapter, so the tab count and titles always match the
     * pager pages.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Titles use 17 dp text, gray when idle and dark when selected; tapping one moves the
            // pager to that index.
            ScalePagerTitleView titleView = new ScalePagerTitleView(context);
            titleView.setText(pagerAdapter.getPageTitle(index));
            titleView.setTextSize(1, 17);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#333333"));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Draws a rounded blue line, 32 dp wide and 3 dp high, to mark the selected tab.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(2);
            indicator.setRoundRadius(DisplayUtils.dpToPx(context, 2.0f));
            indicator.setLineHeight(DisplayUtils.dpToPx(context, 3));
            indicator.setLineWidth(DisplayUtils.dpToPx(context, 32));
            return indicator;
        }
    };
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RecordManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        // initData must run first: setupToolbar reads tabTitles.get(0) and mode, and setupPager
        // builds its pages from them.
        setContentView(R.layout.activity_main_recorder_manager);
        initData();
        initViews();
        initListener();
        observeData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restored pager fragments attach here before setupPager, so they are wired up too.
        if (fragment instanceof RecordAddFragment) {
            ((RecordAddFragment) fragment).setListener(resourceListener);
        } else if (fragment instanceof RecordManagerFragment) {
            editFragment = (RecordManagerFragment) fragment;
        }
    }

    private void initData() {
        viewModel = ViewModelProviders.of(this).get(RecordManagerViewModel.class);

        title = getIntent().getStringExtra("title");
        fid = getIntent().getStringExtra("fid");
        dwcode = getIntent().getStringExtra("dwcode");
        // Absent extras leave title, fid and dwcode null and mode DEFAULT.
        mode = getIntent().getIntExtra("mode", MODE_DEFAULT);

        tabTitles.clear();
        tabTitles = new ArrayList<>();
        // DEFAULT gets both titles, add first; every defined mode gets at least one, and EDIT, for
        // example, gets only the edit title.
        if (mode == MODE_DEFAULT || mode == MODE_ADD) {
            tabTitles.add("加入常用");
        }

        if (mode == MODE_DEFAULT || mode == MODE_EDIT || mode == MODE_MANAGE) {
            tabTitles.add("编辑常用");

        }

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        viewPager = findViewById(R.id.vp_record_manager);
        indicator = findViewById(R.id.indicator_record_manager);

        setupToolbar();
        setupPager();
    }

    private void setupPager() {
        // The tab strip shows only when there are two titles, which happens only in DEFAULT mode.
        indicator.setVisibility(tabTitles.size() == 2 ? View.VISIBLE : View.GONE);
        List<Fragment> fragments = new ArrayList<>();
        if (mode == MODE_DEFAULT || mode == MODE_ADD) {
            // The add fragment is built with the unit's fid and dwcode and the mode from the
            // intent.
            RecordAddFragment addFragment = RecordAddFragment.newInstance(fid, dwcode, mode);
            addFragment.setListener(resourceListener);
            fragments.add(addFragment);
        }
        if (mode == MODE_DEFAULT || mode == MODE_EDIT || mode == MODE_MANAGE) {
            if (editFragment == null) {
                editFragment = RecordManagerFragment.newInstance(mode);
            }
            fragments.add(editFragment);
        }
        // Both lists are built under the same mode checks, so the title at each index names the
        // fragment at that index.
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        CommonNavigator navigator = new CommonNavigator(this);

        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        indicator.setNavigator(navigator);
        // Binds the indicator to the pager so that swiping moves the selected tab.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    private void setupToolbar() {
        // Starts with the first tab title, which the intent title replaces when one is given.
        toolbar.setTitle(tabTitles.get(0));
        if (StringUtils.isNotEmpty(title)) {
            toolbar.setTitle(title);
        }
        // In DEFAULT, ADD and MANAGE the right action is a confirm button that stays hidden until
        // the loading observer shows it; in EDIT it is an add icon.
        if (mode == MODE_DEFAULT || mode == MODE_ADD || mode == MODE_MANAGE) {
            toolbar.getRightAction().setActionText("确认");
            toolbar.getRightAction().setVisibility(View.GONE);
        } else if (mode == MODE_EDIT) {

            toolbar.getRightAction().setActionIcon(R.drawable.toolbar_add);

        }
    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
    }

    private void observeData() {
        viewModel.getLoadingLiveData().observe(this, visibilityObserver);
    }

    @Override
    public void onBackPressed() {
        // In EDIT mode back saves first and closes only after the save emits.
        if (mode == MODE_EDIT) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithResult() {
        // Calls the superclass back handler directly so that the overridden onBackPressed, which
        // in EDIT mode would start another save, is not re-entered.
        viewModel.saveChanges().observe(this, aBoolean -> RecordManagerActivity.super.onBackPressed());
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // The left action acts like back. The right action saves and closes in DEFAULT, ADD and
        // MANAGE, and opens unit selection in EDIT.
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            if (mode == MODE_DEFAULT || mode == MODE_ADD || mode == MODE_MANAGE) {
                //保存
                finishWithResult();
            } else if (mode == MODE_EDIT) {
                //加号
                SelectMicroUnitActivity.start(this);
            }
        }
    }

    /**
     * Opens both tabs for the given unit without a title.
     */
    public static void startByFid(Context context, String fid, String dwcode) {
        Intent intent = new Intent(context, RecordManagerActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("dwcode", dwcode);
        intent.putExtra("mode", MODE_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * Opens only the add tab for the given unit, with its name as the toolbar title.
     */
    public static void startWithTitle(Context context, String title, String fid, String dwcode) {
        Intent intent = new Intent(context, RecordManagerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fid", fid);
        intent.putExtra("dwcode", dwcode);
        intent.putExtra("mode", MODE_ADD);
        context.startActivity(intent);
    }

    /**
     * Opens only the edit tab with no unit extras; back then saves before closing.
     */
    public static void startEdit(Context context) {
        Intent intent = new Intent(context, RecordManagerActivity.class);
        intent.putExtra("mode", MODE_EDIT);
        context.startActivity(intent);
    }

    public static void startManage(Context context) {
        Intent intent = new Intent(context, RecordManagerActivity.class);
        intent.putExtra("mode", MODE_MANAGE);
        context.startActivity(intent);
    }

    /**
     * The page count follows titles, so titles and fragments must be the same size, because
     * getItem indexes fragments directly.
     */
    public static class RecordPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;
        public List<String> titles;

        public RecordPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Wraps the super call in the tracing agent's begin and end calls, as the other lifecycle
        // hooks below do.
        NBSAppInstrumentation.activityRestartBeginIns(RecordManagerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecordManagerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RecordManagerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecordManagerActivity.class.getName());
        super.onStop();
    }
}
