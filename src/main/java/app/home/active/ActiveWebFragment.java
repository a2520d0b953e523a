/*
 * Hosts a web page viewer as a child fragment inside a channel page, and creates it only when the
 * base class calls lazyLoad. lazyLoad builds the viewer parameters from a fixed address and puts
 * the child into this fragment's fl_container view. refreshCurrentPage later asks that same child
 * to reload. The other overrides only wrap lifecycle callbacks in tracing calls.
 */
package app.home.active;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.home.common.base.BaseChannelFragment;

/**
 * 活动web fragment
 */
@NBSInstrumented
public class ActiveWebFragment extends BaseChannelFragment {
    /**
     * The only page this fragment ever loads; no argument or state can change it.
     */
    public static final String ACTIVITY_URL = "https://activity.example/res/app/activity/index.html";

    /**
     * Null until lazyLoad runs; refreshCurrentPage checks for null and for isAdded, so it does
     * nothing before the child is attached.
     */
    public WebAppViewerFragment webFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Takes no arguments because the page address is a constant.
     */
    public static ActiveWebFragment newInstance() {
        return new ActiveWebFragment();
    }

    @Override
    public void lazyLoad() {
        // Each call builds a new viewer and replaces any earlier one in the container, so a second
        // lazyLoad starts the page again from the beginning.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ACTIVITY_URL);
        webViewerParams.setUseClientTool(0);
        webFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // commitAllowingStateLoss lets the replace go through even after the state has been saved;
        // the cost is that the change can be lost if the fragment is later restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void refreshCurrentPage() {
        if (webFragment != null && webFragment.isAdded()) {
            // Reloading is handed to the child viewer; this fragment keeps no page state of its
            // own.
            webFragment.refresh(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment", container);
        // The inflated layout must contain fl_container, because lazyLoad places the child there.
        View view = inflater.inflate(R.layout.fragment_main_page_active_web, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ActiveWebFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ActiveWebFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ActiveWebFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ActiveWebFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ActiveWebFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveWebFragment");
    }
}
