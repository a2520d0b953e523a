/*
 * Shows a bottom panel whose only action is a sort button that opens CommonRecordSortActivity from
 * the hosting activity. Each lifecycle override wraps the superclass call in NBS session calls
 * that name this class. Begin calls come before super and end calls come after it, so each
 * recorded span includes the framework's own work for that step.
 */
package app.client.mobile.study.record.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.client.base.ui.BaseFragment;

@NBSInstrumented
public class HomeBottomManageFragment extends BaseFragment {


    public NBSTraceUnit _nbs_trace;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The create-view span opens before inflation and closes just before the view is returned,
        // so it covers inflating the layout and wiring the button.
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment", container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_bottom_manage, null);
        // getActivity() is read when the button is clicked, not when the view is built, so the
        // sort screen starts from whatever activity hosts the fragment at that moment.
        view.findViewById(R.id.btn_sort).setOnClickListener(v -> CommonRecordSortActivity.start(getActivity()));
        NBSFragmentSession.fragmentOnCreateViewEnd(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only delegates to the superclass; the view holds no state that needs releasing.
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing must start before super.onCreate so that the create-end mark recorded afterwards
        // closes a span that is already open.
        NBSTraceEngine.startTracingInFragment(HomeBottomManageFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeBottomManageFragment.class.getName());
    }

    @Override
    public void onPause() {

        // The pause is reported to the session singleton before the superclass pauses, so it is
        // recorded while the fragment is still in its resumed state.
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeBottomManageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment");
    }

    @Override
    public void onStart() {
        // The start event passes this fragment to the session, and the matching end mark follows
        // super.onStart.
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeBottomManageFragment.class.getName(), "com.elnoren.mobile.study.record.ui.HomeBottomManageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The visibility change is forwarded before the superclass applies it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HomeBottomManageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
