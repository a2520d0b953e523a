/*
 * Shows a page-by-page list of PunchRecord entries for one date, department id and duty value
 * taken from the fragment arguments. onCreateView builds the views, registers observers on
 * DailyStatisticsViewModel and asks for page 1. Every request is signed and passed to
 * loadPunchDetails. Responses come back through dataObserver, which replaces or extends
 * punchRecords and then redraws the rows, the empty or error state and the footer. Scrolling to
 * the end fires loadMoreListener, which advances pageIndex and asks for the next page, so
 * pageIndex links each request to how its response is merged.
 */
package e.g.u.p2.z0.statistics;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.widget.ASErrorLayout;
import com.elnoren.mobile.wifi.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.google.common.collect.Lists;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.client.security.ResourceKeyUtils;
import app.client.base.ui.BaseFragment;
import app.main.base.log.Logger;
import app.client.main.util.CollectionUtils;
import app.client.main.wifi.util.BundleUtils;
import app.client.main.wifi.util.DateUtils;
import app.client.main.wifi.util.SignKeyProvider;
import app.client.main.wifi.event.ShowLoadingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 已签到
 */
@NBSInstrumented
public class DailyPunchRecordFragment extends BaseFragment {
    private static final String TAG = DailyPunchRecordFragment.class.getSimpleName();
    /**
     * Rows asked for per page. A response with exactly this many rows means another page may
     * exist. The literal pageSize=15 in the signed string in requestPage has to stay equal to it.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Used only to put off adapter refreshes until a layout pass ends; see notifyAdapter.
     */
    private static final Handler mainHandler = new Handler();
    private SwipeRecyclerView recyclerView;
    private PunchRecordAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    /**
     * The adapter shares this list, so it is only changed in place and never reassigned.
     */
    private final List<PunchRecord> punchRecords = Lists.newArrayList();
    /**
     * 1-based page number of the latest request. reload sets it to 1, and each load-more adds 1
     * before sending. dataObserver reads it to decide whether to clear the list first.
     */
    private int pageIndex;
    /**
     * Passed to showEmptyState, so an empty list after a failed load shows the error text instead
     * of the no-data text.
     */
    private boolean lastLoadSucceeded;
    private long dateTime;
    private int departmentId;
    private int duty;
    private ASErrorLayout errorLayout;
    private DailyStatisticsViewModel viewModel;
    private PunchLoadingView loadingView;
    /**
     * Set by the scroll listener. It is true only when scrolling has settled, and it starts false.
     */
    private boolean scrollIdle;

    private void refresh() {
        reloadFirstPage();
    }

    /**
     * Built fresh for every request. The date comes from the selected dateTime, while datetime
     * holds the clock time when the request is made. Integer.parseInt throws on a puid that is not
     * a decimal integer, and the exception goes up through requestPage.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(DateUtils.formatDate(dateTime));
        params.setDateTime(DateUtils.formatDateTime(System.currentTimeMillis()));
        params.setDeptId(DepartmentProvider.getDeptId());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params.setOrgId(departmentId);
        params.setDuty(duty);
        return params;
    }

    private void requestPage() {
        ASQueryParams queryParams = buildQueryParams();
        // signature over the sorted request parameters plus the sign key
        queryParams.setEnc(ResourceKeyUtils.encrypt("[cpage=" + pageIndex + "][date=" + queryParams.getDate() + "][datetime=" + queryParams.getDateTime()
                + "][deptId=" + queryParams.getDeptId() + "][duty=" + queryParams.getDuty() + "][orgId=" + queryParams.getOrgId()
                + "][pageSize=15][sign=officeApp][uid=" + queryParams.getUid() + "]" + SignKeyProvider.getSignKey()));
        // The signature must be set after every field, because the signed string reads the values
        // back from the params object.
        viewModel.loadPunchDetails(pageIndex, PAGE_SIZE, queryParams);
    }

    /**
     * Starts again from page 1 using the date and department already held.
     */
    private void reloadFirstPage() {
        pageIndex = 1;
        reload(dateTime, departmentId);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle turns the flag off.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checks the footer again on each scroll callback, so it appears once the rows run
                // past the screen.
                updateFooterState();
            }
        });
    }

    private void setupRecyclerView() {
        // The adapter works on punchRecords directly, so changes only show after notifyAdapter.
        adapter = new PunchRecordAdapter(punchRecords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // With auto load-more on, reaching the end of the list calls loadMoreListener. The footer
        // gets the same listener through onWaitToLoadMore.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs after every response. It clears the ViewModel's loading flag, which hides loadingView
     * through loadingObserver, then refreshes the rows and chooses the empty or error state from
     * the new item count. Exceptions are logged and swallowed.
     */
    private void updateView() {
        try {
            EventBus.getDefault().post(new ShowLoadingEvent(true));
            viewModel.setLoading(false);
            notifyAdapter();
            showEmptyState(adapter.getItemCount() <= 0, !lastLoadSucceeded);
            updateFooterState();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing while a page is loading. Otherwise the footer shows only when there are more
     * rows than the visible span. Example: with 15 rows and positions 0 to 7 visible, the span is
     * 7, and 14 > 7 shows the footer. With 5 rows at positions 0 to 4, 4 > 4 fails, so it hides.
     * An empty list gives -1 as the last visible position and hides it too.
     */
    private void updateFooterState() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisibleItemPosition - firstCompletelyVisibleItemPosition;
            if ((recyclerView.getAdapter().getItemCount() - 1 > visibleItemCount) && lastVisibleItemPosition != -1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Receives every punch-details response. A page-1 response empties punchRecords before
     * anything else, even on failure, so a failed first load shows an empty list with the error
     * state.
     */
    private final Observer<DailyDetailsResponse> dataObserver = new Observer<DailyDetailsResponse>() {
        @Override
        public void onChanged(@Nullable DailyDetailsResponse response) {
            if (pageIndex == 1) {
                punchRecords.clear();
            }
            if (response != null && response.isSuccess()) {
                List<PunchRecord> punchRecordList = response.getData().getPunchList();
                //校正footer
                if (CollectionUtils.isEmpty(punchRecordList) || punchRecordList.size() != PAGE_SIZE) {
                    // Reached for a null or empty list or any size other than 15. It tells the
                    // list and the footer that no more pages follow, so auto load-more stops.
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    // A full page of 15 rows reports that more may follow.
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }

                if (!CollectionUtils.isEmpty(punchRecordList)) {
                    punchRecords.addAll(punchRecordList);
                }

                // Unlike the failure branch, this is reached even when the page brought no rows,
                // so an empty result shows the no-data text.
                lastLoadSucceeded = true;
            } else {
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                lastLoadSucceeded = false;
            }
            // Runs on both success and failure, so the loading indicator always clears.
            updateView();
        }
    };

    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isLoading) {
            // A null value counts as not loading.
            loadingView.setLoadingVisibility(isLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Both observers use this fragment as lifecycle owner. They get updates only while it is at
     * least started and are removed when it is destroyed.
     */
    private void observeData() {
        viewModel.getPunchDetailsData().observe(this, dataObserver);
        viewModel.getLoadingData().observe(this, loadingObserver);
    }

    /**
     * RecyclerView throws IllegalStateException if it is notified during a layout computation. In
     * that case the refresh is posted to run afterwards.
     */
    private void notifyAdapter() {
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set when the fragment is built, so it exists before setupRecyclerView hands it out.
     * pageIndex goes up before the request, so the result is appended instead of replacing the
     * list.
     */
    private final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            pageIndex = pageIndex + 1;
            requestPage();
        }
    };
    private NBSTraceUnit _nsTraceUnit;

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    /**
     * Reads the date, department id and duty stored by newInstance. If there are no arguments, all
     * three stay 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyPunchRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (BundleUtils.isNotNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
        }
        NBSFragmentSession.fragmentOnCreateEnd(DailyPunchRecordFragment.class.getName());
    }

    /**
     * The order matters. initViews must create the ViewModel and views before the scroll listener
     * and observers use them, and the observers must be registered before refresh sends the first
     * request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment", container);
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);
        initViews(view);
        setupScrollListener();
        observeData();
        refresh();
        NBSFragmentSession.fragmentOnCreateViewEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment");
        return view;
    }

    /**
     * show chooses between the error layout and the list. isLoadError only selects the text, and
     * the image is the same in both cases.
     */
    public void showEmptyState(boolean show, boolean isLoadError) {
        if (show) {
            if (isLoadError) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setErrorText(R.string.wf_data_error).setVisibility(View.VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setErrorText(R.string.wf_no_data).setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static DailyPunchRecordFragment newInstance(long dateTime, int departmentId, int duty) {
        DailyPunchRecordFragment fragment = new DailyPunchRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("dateTime", dateTime);
        bundle.putInt("departmentId", departmentId);
        bundle.putInt("duty", duty);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        // The ViewModel is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = view.findViewById(R.id.dailyRecyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingView = view.findViewById(R.id.loadingView);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // The footer starts hidden until updateFooterState decides to show it.
        loadMoreFooter.hide();
        setupRecyclerView();
    }

    /**
     * 刷新数据。
     *
     * @param dateTime     timestamp
     * @param departmentId departmentId
     */
    public void reload(long dateTime, int departmentId) {
        // Switches date or department from outside while keeping the duty from the arguments. It
        // needs onCreateView to have run, because requestPage uses viewModel.
        pageIndex = 1;
        this.dateTime = dateTime;
        this.departmentId = departmentId;
        requestPage();
    }

    /**
     * These lifecycle overrides only wrap the super calls with NBSFragmentSession reporting.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DailyPunchRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DailyPunchRecordFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DailyPunchRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
