/*
 * Shows a list of Resource items for one catalogue id and opens an item when it is tapped. The
 * newInstance factory puts the id in the arguments, onCreate reads it back and gets the view
 * model, and onCreateView builds the list, footer and adapter before the listeners are attached.
 * Data is loaded only when lazyLoad or refresh calls observeActiveList. That method puts finished
 * results into the adapter, reports success or failure to the optional BooleanCallback and works
 * out again whether the footer should show. The footer check also runs on every scroll step, so
 * the footer appears only while the list is longer than the visible part.
 */
package app.home.active;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageActiveListViewModel;
import com.fanzhou.loader.Data1;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.error.ErrorMessages;
import app.common.util.ToastUtils;
import app.home.common.base.BaseChannelFragment;
import app.study.home.mainpage.adapter.ActiveListAdapter;
import app.home.callback.BooleanCallback;
import lib.mobile.app.opener.ResourceOpener;

import java.util.List;

/**
 * 活动列表fragment
 */
@NBSInstrumented
public class ActiveListFragment extends BaseChannelFragment implements SwipeRecyclerView.LoadMoreListener {
    /**
     * Bundle key used by both newInstance and onCreate, so the catalogue id survives when the
     * system recreates the fragment from its arguments.
     */
    private static final String KEY_CATAID = "cataid";
    /**
     * Stays null when the fragment has no arguments or no value under the key, and it is then
     * passed to the view model as null.
     */
    public String cataId;
    /**
     * Captured in onAttach and used as the context for the layout manager, adapter, resource
     * opener and toasts.
     */
    public Activity activity;
    public ProgressBar loadingBar;
    public HomePageSwipeRecyclerView activeList;

    public ActiveListAdapter adapter;

    public MainPageActiveListViewModel viewModel;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Set from outside through setListener and may stay null, so every use checks for null first.
     */
    public BooleanCallback listener;//刷新监听，判断刷新是否成功或失败

    public ResourceOpener resourceOpener;
    public NBSTraceUnit traceUnit;

    /**
     * Only onScrolled does any work: each scroll step changes the visible range, so footer
     * visibility has to be worked out again.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreFooter();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
    /**
     * A tap on a position for which adapter.getItem returns null is ignored instead of being
     * passed to the opener.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Resource item = adapter.getItem(position);
            if (item != null) {
                resourceOpener.open(activity, ActiveListFragment.this, item);
            }
        }
    };


    public static ActiveListFragment newInstance(String cataId){
        ActiveListFragment fragment = new ActiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATAID,cataId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        observeActiveList();
    }

    /**
     * Runs the same load path as lazyLoad; results come back through the observer, not as a return
     * value.
     */
    public void refresh() {
        observeActiveList();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ActiveListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(MainPageActiveListViewModel.class);
        resourceOpener = new ResourceOpener();
        if (getArguments() != null) {
            cataId = getArguments().getString(KEY_CATAID);
        }
        NBSFragmentSession.fragmentOnCreateEnd(ActiveListFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_active_list, container, false);
        // initView must run before setupListeners, because setupListeners uses activeList and
        // loadMoreFooter, which initView assigns.
        initView(view);
        setupListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view) {
        loadingBar = view.findViewById(R.id.pb_loading);
        activeList = view.findViewById(R.id.rv_active);
        layoutManager = new LinearLayoutManager(activity);
        activeList.setLayoutManager(layoutManager);
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        activeList.addFooterView(loadMoreFooter);
        activeList.setLoadMoreView(loadMoreFooter);
        activeList.setAutoLoadMore(true);
        // The footer starts hidden; updateLoadMoreFooter shows it only after content is known to
        // be longer than the screen.
        loadMoreFooter.hide();
        activeList.setOnItemClickListener(itemClickListener);
        // The adapter must exist before any scroll or click arrives, because the scroll and click
        // listeners both read it.
        adapter = new ActiveListAdapter(activity);
        activeList.setAdapter(adapter);
    }

    private void observeActiveList() {
        // Results that are still loading are skipped, so the progress bar stays up until a success
        // or an error arrives.
        viewModel.loadActiveList(cataId).observe(this, result -> {
            if(result.isLoading())
                return;

            hideLoading();
            if (result.isSuccess()) {
                Data1<List<Resource>> data = result.data;
                // Contents are replaced only when data is present and its result field equals 1;
                // otherwise the old items stay, but the list is still finished and the listener is
                // still told the load succeeded.
                if (data != null && data.getResult() == 1) {
                    adapter.setResources(data.getData());
                }
                activeList.loadMoreFinish(false,false);
                updateLoadMoreFooter();
                if(listener != null)
                    listener.onResult(true);
            } else if (result.isError()) {
                // On error, the footer is checked again, the listener receives false and a toast
                // shows the text ErrorMessages builds from the error.
                activeList.loadMoreError(0, null);
                updateLoadMoreFooter();
                if(listener != null)
                    listener.onResult(false);
                ToastUtils.show(activity, ErrorMessages.describe(result.error), true);
            }
        });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ActiveListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment");
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ActiveListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ActiveListFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveListFragment");
    }

    /**
     * Decides footer visibility from the adapter count and the range the layout manager reports as
     * visible; it returns early if called before initView has created the footer.
     */
    private void updateLoadMoreFooter() {
        if (loadMoreFooter == null) return;
        // With no items, nothing more can be loaded, so the footer is hidden without looking at
        // positions.
        if (adapter.getItemCount() == 0) {
            //没有可能再次加载更多
            loadMoreFooter.hide();
            return;
        }


        if (activeList.getAdapter() != null) {
            int lastItemPosition = activeList.getAdapter().getItemCount() - 1;
            int lastVisiablePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // 列表超出一屏时才显示底部
            boolean isListLongerThanScreen = lastItemPosition > (lastVisiablePosition - firstVisibleItemPosition) && lastVisiablePosition != RecyclerView.NO_POSITION;

            if (isListLongerThanScreen) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    private void setupListeners() {
        // This fragment is registered as the load-more listener on both the list and the footer,
        // so either one calls back into onLoadMore.
        activeList.setLoadMoreListener(this);
        activeList.addOnScrollListener(scrollListener);
        loadMoreFooter.setLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Replaces any earlier callback; later load results go only to the newest one.
     */
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }
}
