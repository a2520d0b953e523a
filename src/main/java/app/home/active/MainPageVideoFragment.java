/*
 * Channel tab that shows a fixed web page inside a child web viewer fragment. The web viewer is
 * created and attached only when the base channel fragment calls loadData. onRefreshVisible then
 * reloads that page if the child is still attached. The lifecycle overrides only add tracing hooks
 * around the superclass calls.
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

@NBSInstrumented
public class MainPageVideoFragment extends BaseChannelFragment{

    /**
     * Fixed page shown in the child web viewer; loadData passes it unchanged.
     */
    public static final String VIDEO_URL = "https://media.example/res/know/app/video/index.html";

    /**
     * Null until loadData runs; each loadData call builds a new instance that replaces the
     * previous one in the container.
     */
    public WebAppViewerFragment videoFragment;

    public NBSTraceUnit traceUnit;

    public MainPageVideoFragment() {
    }

    public static MainPageVideoFragment newInstance() {
        MainPageVideoFragment fragment = new MainPageVideoFragment();
        return fragment;
    }

    @Override
    public void loadData() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(VIDEO_URL);
        params.setUseClientTool(0);
        videoFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, videoFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRefreshVisible() {
        // Does nothing before loadData or while the child is detached, so a refresh never reaches
        // a web view that is not attached.
        if(videoFragment != null && videoFragment.isAdded()) {
            videoFragment.refresh(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment",container);
        // Only the container layout is inflated here; the web content arrives when loadData adds
        // the child fragment into fl_container.
        View view = inflater.inflate(R.layout.fragment_main_page_video, container, false);

        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageVideoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageVideoFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageVideoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageVideoFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageVideoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
