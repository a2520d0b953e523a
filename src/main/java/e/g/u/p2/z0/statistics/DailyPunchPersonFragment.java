/*
 * Shows a page-by-page list of ClockUser entries for one date, department id and duty value taken
 * from the fragment arguments. onCreateView builds the views, registers observers on
 * DailyStatisticsViewModel and asks for page 1. Each request is signed and passed to
 * loadUnpunchedList. Results come back through dataObserver, which replaces or extends clockUsers
 * and then redraws the rows, the empty state and the footer. Reaching the end of the list fires
 * loadMoreListener, which advances pageIndex and asks for the next page, so pageIndex is the state
 * that request and response handling share. Each successful response also updates total and posts
 * it on the EventBus.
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
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.attendance.statistics.DailyStatisticsViewModel;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.ClockUser;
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
import app.client.main.wifi.event.PunchTotalEvent;
import app.client.main.wifi.event.ShowLoadingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 未签到
 */
@NBSInstrumented
public class DailyPunchPersonFragment extends BaseFragment {
    private static final String TAG = DailyPunchPersonFragment.class.getSimpleName();
    /**
     * Rows asked for per page. A response with exactly this many rows means another page may
     * exist. The literal pageSize=15 inside the signed string in requestPage has to stay equal to
     * it.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Used only to put off adapter refreshes until a layout pass ends; see notifyAdapter.
     */
    private static final Handler mainHandler = new Handler();
    private SwipeRecyclerView recyclerView;
    private ClockUserAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    /**
     * The adapter holds this same list, so it is only changed in place with clear and addAll and
     * is never reassigned.
     */
    private final List<ClockUser> clockUsers = Lists.newArrayList();
    /**
     * Holds the total from the last successful response. It stays 0 until one arrives and is left
     * unchanged when a request fails.
     */
    private int total; // 总数
    /**
     * 1-based page number of the latest request. reload sets it to 1, and each load-more adds 1
     * before sending. dataObserver reads it to choose between replacing the list and appending to
     * it.
     */
    private int pageIndex;
    /**
     * Passed to showEmptyState, so an empty list after a failed request shows the error text
     * instead of the no-data text.
     */
    private boolean lastLoadSucceeded;
    private long dateTime;
    private int departmentId;
    private int duty;
    private ASErrorLayout errorLayout;
    private PunchLoadingView loadingView;
    private DailyStatisticsViewModel viewModel;
    /**
     * Set by the scroll listener. It is true once scrolling has settled and false while dragging
     * or flinging. It starts false before any scroll event.
     */
    private boolean scrollIdle;


    /**
     * Returns the total from the most recent successful response, or 0 if there has been none.
     */
    public int getTotal3() {
        return total;
    }

    private void refresh() {
        reloadFirstPage();
    }

    /**
     * Built fresh for every request. The date field comes from the selected dateTime, while the
     * datetime field holds the clock time at the moment of the request. Integer.parseInt throws if
     * the account's puid is not a decimal integer, and the exception goes up through requestPage.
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
        // The signature has to be set after every field, because the signed string reads the
        // values back from the params object.
        viewModel.loadUnpunchedList(pageIndex, PAGE_SIZE, queryParams);
    }

    /**
     * Starts again from page 1 with the date and department the fragment already holds.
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
                // Any state other than idle, such as dragging or settling, turns the flag off.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checks the footer again on every scroll callback, so it appears once the rows
                // run past the screen.
                updateFooterState();
            }
        });
    }

    private void setupRecyclerView() {
        // The adapter is bound to clockUsers itself, so later changes to that list only show after
        // notifyAdapter.
        adapter = new ClockUserAdapter(clockUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // With auto load-more on, reaching the end of the list calls loadMoreListener. The same
        // listener is also given to the footer through onWaitToLoadMore.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs after every response, whether it succeeded or failed. It clears the ViewModel's loading
     * flag, which hides loadingView through loadingObserver, then refreshes the rows and picks the
     * empty or error state from the new item count. Any exception is logged and swallowed, so a UI
     * failure here does not escape the observer.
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
     * Leaves the footer alone while a page is loading. Otherwise it shows the footer only when the
     * list has more rows than the visible span. Example: with 15 rows and positions 0 to 7
     * visible, the span is 7, and 14 > 7 shows the footer. With 5 rows all visible (0 to 4), the
     * span is 4, and 4 > 4 fails, so the footer hides. An empty list reports -1 as the last
     * visible position and also hides it.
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
     * Receives every response for this list. A page-1 response empties clockUsers first, even when
     * it failed, so a failed first load leaves an empty list with the error state showing.
     */
    private final Observer<DailyUnPunchedResponse> dataObserver = new Observer<DailyUnPunchedResponse>() {
        @Override
        public void onChanged(@Nullable DailyUnPunchedResponse response) {
            if (pageIndex == 1) {
                clockUsers.clear();
            }
            if (response != null && response.isSuccess()) {
                List<ClockUser> clockUserList = response.getData().getUnpunchList();
                // The total is posted on the EventBus along with a flag that is true only when
                // duty is 1.
                total = response.getData().getTotal();
                //发送结果
                EventBus.getDefault().post(new PunchTotalEvent(total, duty == 1));
                //校正footer
                if (CollectionUtils.isEmpty(clockUserList) || clockUserList.size() != PAGE_SIZE) {
                    // Reached for a null or empty list or any size other than 15. It tells both
                    // the list and the footer that no more pages follow, so auto load-more stops.
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    // A full page of 15 rows reports that more may follow, which keeps auto
                    // load-more active.
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }


                if (!CollectionUtils.isEmpty(clockUserList)) {
                    clockUsers.addAll(clockUserList);
                }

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
     * Both observers use this fragment as lifecycle owner. They only get updates while it is at
     * least started and are removed when it is destroyed.
     */
    private void observeData() {
        viewModel.getUnpunchedData().observe(this, dataObserver);
        viewModel.getLoadingData().observe(this, loadingObserver);
    }

    /**
     * RecyclerView throws IllegalStateException if it is notified while computing a layout. In
     * that case the refresh is posted to run after the current pass.
     */
    private void notifyAdapter() {
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(() -> adapter.notifyDataSetChanged());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This field is set when the fragment is built, so it already exists when setupRecyclerView
     * hands it out. pageIndex goes up before the request, so dataObserver appends the result
     * instead of treating it as page 1.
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

    /**
     * Reads the date, department id and duty stored by newInstance. Without arguments all three
     * stay 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyPunchPersonFragment.class.getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (BundleUtils.isNotNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
        }
        NBSFragmentSession.fragmentOnCreateEnd(DailyPunchPersonFragment.class.getName());
    }

    /**
     * The order matters. initViews creates the ViewModel and views that the scroll listener and
     * observers use, and the observers are registered before refresh sends the first request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment", container);
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);
        initViews(view);
        setupScrollListener();
        observeData();
        refresh();
        NBSFragmentSession.fragmentOnCreateViewEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment");
        return view;
    }

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    /**
     * show chooses between the error layout and the list. isLoadError only picks the text, and
     * both cases use the same image.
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

    private void initViews(View view) {
        // The ViewModel is scoped to this fragment through ViewModelProviders.of(this).
        viewModel = ViewModelProviders.of(this).get(DailyStatisticsViewModel.class);
        recyclerView = view.findViewById(R.id.dailyRecyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // The footer starts hidden, and updateFooterState decides when it appears.
        loadMoreFooter.hide();
        setupRecyclerView();
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static DailyPunchPersonFragment newInstance(long dateTime, int departmentId, int duty) {
        DailyPunchPersonFragment fragment = new DailyPunchPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("dateTime", dateTime);
        bundle.putInt("departmentId", departmentId);
        bundle.putInt("duty", duty);
        fragment.setArguments(bundle);
        return fragment;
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
        NBSFragmentSession.getInstance().fragmentSessionPause(DailyPunchPersonFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DailyPunchPersonFragment.class.getName(), "com.elnoren.mobile.wifi.attendance.statistics.DailyPunchPersonFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DailyPunchPersonFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
