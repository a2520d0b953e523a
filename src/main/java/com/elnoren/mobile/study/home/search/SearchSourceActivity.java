/*
 * Search screen that starts with an optional search URL and hint, hosts one SearchSourceFragment
 * in R.id.container and sends searches to it. Typing runs an automatic search through
 * afterTextChanged, and choosing a keyword in the search panel runs a non-automatic one. Tapping a
 * tip in the fragment writes the tip into the edit box and the panel without firing the text
 * watcher. onCreate sets searchType, the keyboard flag and the extras before the base class's
 * onCreate runs. The tracing calls wrap the lifecycle methods.
 */
package com.elnoren.mobile.study.home.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.common.util.StringUtils;
import app.core.common.text.TextUtil;
import app.core.mobile.search.BaseSearchActivity;
import app.core.mobile.search.SearchPanel;
import app.core.mobile.study.home.search.OnSearchTipClickListener;
import app.core.mobile.study.home.search.SearchSourceFragment;
import e.g.r.k.KeyboardUtils;

@NBSInstrumented
public class SearchSourceActivity extends BaseSearchActivity {
    /**
     * Read from the "home_search_url" extra and passed to the fragment as its "search_url"
     * argument; null when the screen is opened with start.
     */
    public String searchUrl;
    public String searchHint;

    public SearchSourceFragment searchFragment;

    public NBSTraceUnit traceUnit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchSourceActivity.class));
    }

    /**
     * Both values travel as intent extras and are read back by readIntentExtras.
     */
    public static void startWithHints(Context context, String searchUrl, String searchHint) {
        Intent intent = new Intent(context, SearchSourceActivity.class);
        intent.putExtra("home_search_url", searchUrl);
        intent.putExtra("home_search_hint", searchHint);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void showSearchFragment(String text) {
        // The fragment is built lazily, so the first text change creates and adds it; the isAdded
        // check keeps it from being added twice.
        Fragment searchFragment = getResultFragment();
        if (searchFragment == null) {
            return;
        }
        if (!searchFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commit();
        }
        updateSearchText(text);
        // auto is true only for searches started by typing.
        performSearch(text, true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // While the base class holds a pending search, text changes are ignored entirely,
        // including the clear-button update.
        if (pendingSearch != null) return;
        String text = editable.toString();
        if (StringUtils.isEmpty(text)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        showSearchFragment(text);
    }

    public OnSearchTipClickListener searchListener = new OnSearchTipClickListener() {
        @Override
        public void onTipClick(String text) {
            KeyboardUtils.hideSoftInput(searchEditText);
            if (text == null) {
                text = "";
            }
            // The watcher is detached while the text is set, so inserting a tip does not run
            // afterTextChanged and start another search.
            searchEditText.removeTextChangedListener(SearchSourceActivity.this);
            searchEditText.setText(text);
            // Puts the cursor after the inserted tip.
            searchEditText.setSelection(text.length());
            searchEditText.addTextChangedListener(SearchSourceActivity.this);
            searchPanel.setKeyword(text);
        }
    };

    @Override
    public Fragment getResultFragment() {
        // Created once and reused afterwards; performSearch relies on the searchFragment field
        // that this sets.
        if (searchFragment == null) {
            searchFragment = new SearchSourceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("search_url", searchUrl);
            searchFragment.setArguments(bundle);
            searchFragment.setOnSearchTipClickListener(searchListener);
        }
        return searchFragment;
    }


    /**
     * 读取启动本Activity的Intent中的extras数据
     */
    private void readIntentExtras() {
        // These values are set before super.onCreate runs in onCreate.
        setAutoShowKeyboard(false);
        searchType = 42;
        searchUrl = getIntent().getStringExtra("home_search_url");
        searchHint = getIntent().getStringExtra("home_search_hint");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchSourceActivity.class.getName());
        readIntentExtras();
        super.onCreate(savedInstanceState);

        // The fallback hint is used when the extra is missing or empty.
        if (TextUtil.isEmpty(searchHint)) {
            searchEditText.setHint(getString(R.string.string_home_search_information));
        } else {
            searchEditText.setHint(searchHint);
        }
        searchEditText.setTextColor(Color.parseColor("#333333"));
        rightButton.setVisibility(View.GONE);
        searchPanel.setExpanded(true);
        setupPresenterCallback();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setupPresenterCallback() {
        // A keyword chosen in the panel goes through onSearch and performSearch as a non-automatic
        // search.
        searchPanel.setOnSearchListener(new SearchPanel.OnSearchListener() {
            @Override
            public void onKeywordSelected(String key) {
                onSearch(key);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSearch(String key) {
        performSearch(key, false);
    }

    @Override
    public void setSearchText(String text) {
        // Same watcher detach as in the tip listener, so setting the text programmatically does
        // not trigger a search.
        searchEditText.removeTextChangedListener(this);
        super.setSearchText(text);
        searchEditText.addTextChangedListener(this);
    }

    private void performSearch(String text, boolean auto) {
        // Empty or whitespace-only text is ignored.
        if (StringUtils.isBlank(text)) return;
        searchFragment.search(auto, text);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchSourceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchSourceActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchSourceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchSourceActivity.class.getName());
        super.onStop();
    }
}
