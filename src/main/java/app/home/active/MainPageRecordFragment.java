/*
 * Shows the signed-in user's resource records in a swipeable list and lets the user open, pin,
 * unpin, sort and delete them. A view model holds the list: its two LiveData streams feed the
 * adapter, and each action (load, pin, delete, clear) goes through a view model call whose result
 * usually ends in refreshRecords. Loads are triggered by loadData, onResume, login, EventBus
 * refresh events and load-more; all of them are skipped for guest accounts. A scroll listener
 * keeps the load-more footer in step with the list and posts FlagHolder events that show or hide a
 * back-to-top button. Listeners registered in onCreateView are removed in onDestroyView.
 */
package app.home.active;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.android.common.utils.CommonUtils;

import app.contacts.account.AccountCallback;
import app.account.callback.AccountCallbackAdapter;
import framework.app.AppContext;
import app.core.base.common.ConfirmDialog;
import app.common.util.DisplayUtils;
import app.lib.util.ScreenUtils;
import app.common.util.ToastUtils;
import app.core.mobile.study.home.event.RecordRefreshEvent;
import app.home.common.base.BaseChannelFragment;
import app.core.mobile.study.home.micro.helper.MicroAppHelper;
import app.home.record.NoOpObserver;
import app.home.record.RecordCompat;
import app.home.record.RecordLogs;
import app.study.home.mainpage.adapter.RecordAdapter;
import app.home.invite.FlagHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageRecordFragment extends BaseChannelFragment implements SwipeRecyclerView.LoadMoreListener {

    /**
     * Set in onAttach and used as the Context for the layout manager, adapter, pixel sizes,
     * dialogs and the edit screen, so it is available before any view is built.
     */
    public Activity activity;
    public MainPageRecordViewModel viewModel;

    public MainSwipeRecyclerView recyclerView;
    public RecordAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Bound to the main looper, so the delayed swipe-menu actions posted here run on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True after the last record load succeeded and false after it failed; onRefreshVisible
     * retries only while this is false.
     */
    public boolean loaded;
    public int scrollTopState;// 是否显示回到顶部按钮。 0 未显示，1 已显示。
    public int loadThreshold;// 显示回到顶部按钮的滑动阀值

    public NBSTraceUnit traceUnit;

    public MainPageRecordFragment() {
        // Required empty public constructor
    }

    public static MainPageRecordFragment newInstance() {
        MainPageRecordFragment fragment = new MainPageRecordFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MainPageRecordViewModel.class);
        // Twice the screen height in pixels; on a 1920 px tall screen the back-to-top button
        // appears once the estimated scroll distance reaches 3840 px.
        loadThreshold = ScreenUtils.getScreenHeight(AppContext.getInstance().getContext()) * 2;
        NBSFragmentSession.fragmentOnCreateEnd(MainPageRecordFragment.class.getName());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment",container);
        // initView must run before observeLiveData and registerListeners, because both use the
        // recycler view, footer and adapter it creates.
        View view = inflater.inflate(R.layout.fragment_main_page_record, container, false);
        initView(view);
        observeLiveData();
        registerListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        return view;
    }

    private void observeLiveData() {
        // The full record list replaces the adapter contents directly, while the display list also
        // scrolls to its last record in mode 0 (see recordsScrollObserver).
        viewModel.getLogs().observe(this, recordsObserver);
        viewModel.getDisplayLogs().observe(this, recordsScrollObserver);
    }

    /**
     * Called only from the positive button of the clear-records dialog: subscribing to clearLogs
     * starts the clear, and a true result reloads the list.
     */
    private void observeRefreshSignal() {
        viewModel.clearLogs().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == Boolean.TRUE) {
                    refreshRecords();
                }
            }
        });
    }

    /**
     * Signed-in users only: if the invite code manager has data, its list is uploaded through
     * RecordCompat, and a true result reloads the records so the uploaded entries appear.
     */
    private void loadInviteCode() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getInviteCodeData(activity);
        if (inviteCodeData != null) {
            RecordCompat.uploadCompatRecords(inviteCodeData.getList()).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean aBoolean) {
                    if (aBoolean == Boolean.TRUE) {
                        refreshRecords();
                    }
                }
            });
        }
    }

    /**
     * The common reload path after any change; guests are skipped, and the view model pushes the
     * new list through the observed LiveData rather than returning it.
     */
    private void refreshRecords() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadLogs();
    }

    /**
     * Each call is undone in onDestroyView, so registration must stay in a path that runs once per
     * view creation. The recycler view and the footer both report load-more to onLoadMore.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        loadMoreFooter.setLoadMoreListener(this);
        AccountManager.getInstance().addAccountCallback(this, loginListener);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_main_record);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Item animations are turned off, so a whole-list replacement from setRecords does not
        // animate.
        recyclerView.disableItemAnimations();

        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));

        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // The footer starts hidden; updateLoadMoreState shows it later only when the list is
        // longer than one screen.
        loadMoreFooter.hideLoading();

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        adapter = new RecordAdapter(activity);
        adapter.setListener(itemActionListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches one page of recommended records. With loadMore false the page replaces the
     * recommended part, with true it is appended. The callback sets loaded and the footer state,
     * so success and failure each leave the list in a state that can load again.
     */
    private void loadRecords(final boolean loadMore) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadRecommendLogs(loadMore).observe(this, new Observer<Result<List<ResourceLog>>>() {
            @Override
            public void onChanged(@Nullable Result<List<ResourceLog>> result) {
                // A null result or any code other than 1 counts as failure.
                if (result != null && result.getResult() == 1) {
                    loaded = true;
                    adapter.setMoreRecords(result.getData(), loadMore);
                    // Ends the current load-more cycle without marking the list empty. More pages
                    // stay enabled until the view model reports the last page.
                    recyclerView.finishLoadMore(false, !viewModel.isLastPage());
                    recyclerView.stopScroll();
                } else {
                    loaded = false;
                    // On failure the load-more state is reset so scrolling can trigger a retry,
                    // and the footer is updated for the current list length.
                    recyclerView.resetLoadMore();
                    updateLoadMoreState();
                }
            }
        });
    }

    /**
     * Shows the loading footer only when the list does not fit on screen. For example, with 21
     * adapter items the count is 20; if items 0 to 9 are visible, the visible span is 9, and 20 >
     * 9 shows the footer. With 6 items and items 0 to 5 visible, 5 > 5 is false, so it is hidden.
     */
    private void updateLoadMoreState() {
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideLoading();
            return;
        }

        if (recyclerView.getAdapter() == null) {
            return;
        }

        int itemCount = recyclerView.getAdapter().getItemCount() - 1;
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int visibleCount = lastVisiblePosition - layoutManager.findFirstVisibleItemPosition();
        // findLastVisibleItemPosition returns -1 when nothing is laid out yet; that case keeps the
        // footer hidden.
        if (itemCount > visibleCount && lastVisiblePosition != -1) {
            loadMoreFooter.showLoading();
        } else {
            loadMoreFooter.hideLoading();
        }
    }

    /**
     * Estimates how far the list has scrolled and posts a FlagHolder event only when the button
     * state changes, so repeated scroll callbacks do not repost the same flag.
     */
    private void checkScrollToTop() {
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisiblePos);
        if (view != null) {
            // Assumes every row is as tall as the first visible one. For example, first position
            // 30, height 150 and top -50 gives 4500 + 50 = 4550 px.
            int scrollDistance = firstVisiblePos * view.getHeight() - view.getTop();
            if (scrollDistance >= loadThreshold) {
                if (scrollTopState == 0) {
                    scrollTopState = 1;
                    EventBus.getDefault().post(new FlagHolder(true));
                }
            } else if (scrollDistance == 0) {
                if (scrollTopState == 1) {
                    scrollTopState = 0;
                    EventBus.getDefault().post(new FlagHolder(false));
                }
            }
        } else {
            // view 没有显示，不显示 回到顶部按钮
            if (scrollTopState == 1) {
                // With no first visible view there is no distance to measure, so a shown button is
                // hidden.
                scrollTopState = 0;
                EventBus.getDefault().post(new FlagHolder(false));
            }
        }
    }

    /**
     * The positive button only subscribes to the clear signal; the negative button does nothing,
     * and the dialog closes without changes.
     */
    private void showClearRecordsDialog() {
        String title = "是否清空记录";
        showConfirmDialog(title, getString(R.string.string_home_clear), getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeRefreshSignal();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Builds the right-hand swipe menu for each record row and leaves other rows without one. The
     * shared Paint is only used to measure label widths.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu left, SwipeMenu right, int position) {
            if (adapter.isRecordItem(position)) {
                ResourceLog resourceLog = adapter.getItem(position);
                // For top sign 1 or 2 the menu order is pin toggle at index 0, sort at index 1,
                // then delete if added. menuClickListener depends on this order.
                if (resourceLog.getTopSign() == 1 || resourceLog.getTopSign() == 2) {
                    right.addMenuItem(buildTopItem(resourceLog.getTopSign()));
                    right.addMenuItem(buildSortItem());
                }
                // Fixed apps and rows counted as expanded by RecordLogs get no delete item.
                if (!MicroAppHelper.isFixedApp(resourceLog.getCataid(), resourceLog.getKey())
                        && !RecordLogs.isExpanded(resourceLog)) {
                    right.addMenuItem(buildDeleteItem());
                }
            }
        }

        // Width is the measured label at 16 sp plus 20 dp of padding. For example, a 64 px label
        // with 60 px of padding gives a 124 px button.
        public SwipeMenuItem buildDeleteItem() {
            String title = getString(R.string.public_delete_record);
            paint.setTextSize(DisplayUtils.toPx(activity, 16.0F));
            int padding = DisplayUtils.dpToPx(activity, 20.0F);
            int w = (int) paint.measureText(title) + padding;
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF4D4F"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(w)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public SwipeMenuItem buildTopItem(int topSign) {
            // Sign 1 gets the pin label and any other sign gets the unpin label; only 1 and 2
            // reach here.
            String title = topSign == 1 ? getString(R.string.common_stick) : getString(R.string.common_cancel_stick);
            paint.setTextSize(DisplayUtils.toPx(activity, 16.0F));
            int padding = DisplayUtils.dpToPx(activity, 20.0F);
            int w = (int) paint.measureText(title) + padding;
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FAAD14"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(w)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }


        public SwipeMenuItem buildSortItem() {
            String title = getString(com.fanzhou.R.string.sort);
            paint.setTextSize(DisplayUtils.toPx(activity, 16.0F));
            int padding = DisplayUtils.dpToPx(activity, 20.0F);
            int w = (int) paint.measureText(title) + padding;
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#8C8C8C"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(w)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    /**
     * Called by the base channel fragment to start loading: it uploads invite-code records, then
     * loads the first page.
     */
    @Override
    public void loadData() {
        loadInviteCode();
        loadRecords(false);
    }

    /**
     * Retries the first page only when the previous load failed and the adapter reports no extra
     * records, so a visible tab with data does not reload.
     */
    @Override
    public void onRefreshVisible() {
        if (!loaded) {
            if (adapter.isMoreEmpty()) {
                loadRecords(false);
            }
        }
    }

    public RecordAdapter.RecordListener itemActionListener = new RecordAdapter.RecordListener() {
        @Override
        public void onClearClick() {
            showClearRecordsDialog();
        }

        @Override
        public void onItemToggle(ResourceLog resource) {
            // Sign 0 pins the record, a positive sign opens its resource, and a negative sign does
            // nothing.
            if (resource.getTopSign() == 0) {
                setTopItem(resource);
            } else if (resource.getTopSign() > 0) {
                MicroAppHelper.getInstance(getContext())
                        .openResource(getActivity(), MainPageRecordFragment.this, resource.getResource());
            }
        }

        @Override
        public void onItemExpand(ResourceLog resource) {
            // The edit button opens the record manager, and the expansion button switches the view
            // model's display mode, which then reaches recordsScrollObserver.
            if (RecordLogs.isEditButton(resource.getCataid())) {
                RecordManagerActivity.startEdit(activity);
            } else if (RecordLogs.isExpansionButton(resource.getCataid())) {
                viewModel.toggleMode();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps within 200 ms of the previous one are dropped. Divider and button rows open
            // nothing; every other row opens its resource.
            if (CommonUtils.isFastClick(200L)) {
                return;
            }
            ResourceLog log = adapter.getItem(position);
            // 以下几类记录点击时不打开
            if (RecordLogs.isRecentDivider(log.getCataid())) {
            } else if (RecordLogs.isRecommendDivider(log.getCataid())) {
            } else if (RecordLogs.isEditButton(log.getCataid())) {
            } else if (RecordLogs.isExpansionButton(log.getCataid())) {
            } else {
                MicroAppHelper.getInstance(getContext())
                        .openResource(getActivity(), MainPageRecordFragment.this, log.getResource());
            }
        }
    };

    /**
     * Maps menu indices to actions using the order built in swipeMenuCreator. For a record with a
     * positive top sign, index 0 toggles pinning, 1 opens sorting and anything else asks to
     * delete. Unpinned records only have a delete item, so any click asks to delete.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            ResourceLog resourceLog = adapter.getItem(adapterPosition);
            if (resourceLog.getTopSign() > 0) {
                if (menuBridge.getPosition() == 0) {
                    menuBridge.closeMenu();
                    // The pin toggle runs 200 ms after closeMenu is requested, on the main thread.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateTopSign(resourceLog);
                        }
                    }, 200);
                } else if (menuBridge.getPosition() == 1) {
                    menuBridge.closeMenu();
                    RecordManagerActivity.startEdit(activity);
                } else {
                    showClearConfirm(menuBridge, resourceLog);
                }
            } else {
                showClearConfirm(menuBridge, resourceLog);
            }
        }
    };

    /**
     * Swaps sign 1 and 2 (1 gives 2, 2 gives 1). Any other sign maps to 0, and nothing is sent.
     */
    private void updateTopSign(ResourceLog resourceLog) {
        int topSign = resourceLog.getTopSign() == 1 ? 2
                : resourceLog.getTopSign() == 2 ? 1 : 0;
        if (topSign > 0) {
            viewModel.setLogTop(resourceLog, topSign).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean aBoolean) {
                    if (aBoolean == Boolean.TRUE) {
                        refreshRecords();
                    }
                }
            });
            // The saved state is observed with a no-op observer, so its result never changes the
            // list; only setLogTop triggers the reload.
            viewModel.saveLogState(resourceLog, topSign).observe(this, new NoOpObserver<>());
        }
    }

    /**
     * 消息置顶
     */
    private void setTopItem(final ResourceLog resourceLog) {
        MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home_top");
        // A positive count means the pin succeeded. The row is removed from the adapter at once,
        // then the list is reloaded.
        viewModel.pinLog(resourceLog).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                if (result != null && result > 0) {
                    ToastUtils.show(activity, "");
                    adapter.removeRecord(resourceLog);
                    refreshRecords();
                }
            }
        });
        // Sent together with pinLog, not after it, so the state update does not wait for the pin
        // result.
        viewModel.updateLogState(resourceLog, 1).observe(this, new NoOpObserver<>());
    }

    /**
     * 删除记录
     */
    private void cancelTopItem(final ResourceLog resourceLog) {
        // Read before deleteRecord starts, so the pinned check below uses the sign the record had
        // when deletion began.
        int topSign = resourceLog.getTopSign();
        viewModel.deleteRecord(resourceLog).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (result == Boolean.TRUE) {
                    refreshRecords();
                }
            }
        });
        // Only pinned records also have their state reset to 0.
        if (topSign > 0) {
            viewModel.updateLogState(resourceLog, 0).observe(this, new NoOpObserver<>());
        }
    }

    @Subscribe
    public void onReceiveRecordRefresh(RecordRefreshEvent event) {
        // Other screens post this event to reload the list; a null event or a false flag is
        // ignored.
        if (event != null && event.refresh) {
            refreshRecords();
        }
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only clicks marked as coming from the record tab scroll this list to its top.
        if (event.from == MainToTopClickEvent.From.Record) {
            recyclerView.scrollToPosition(0);
        }
    }

    public AccountCallback loginListener = new AccountCallbackAdapter() {
        @Override
        public void onLogout() {
            // Account changes can arrive after the fragment is detached; isAdded guards adapter
            // and view access. Logout empties the list and hides the footer.
            if (isAdded()) {
                adapter.clearRecords();
                updateLoadMoreState();
            }
        }

        @Override
        public void onLogin() {
            if (isAdded()) {
                loadInviteCode();
                loadRecords(false);
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll step, so the footer and back-to-top state always match the
            // current position.
            updateLoadMoreState();
            checkScrollToTop();
        }
    };

    public Observer<List<ResourceLog>> recordsObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> logs) {
            adapter.setRecords(logs);
        }
    };

    public Observer<List<ResourceLog>> recordsScrollObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> logs) {
            adapter.setRecords(logs);
            // Only in mode 0 with at least one record does it jump to the last record's position
            // after the headers; for example, with 2 headers and 10 records, position 11.
            if (viewModel.getMode() == 0 && logs != null && logs.size() > 0) {
                recyclerView.scrollToPosition(recyclerView.getHeaderCount() + logs.size() - 1);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Matches registerListeners: the bus and account callback are released with the view, so
        // events and logins never reach a dead view.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        super.onResume();
        // Reloads on every resume, so changes made elsewhere, such as in the record manager, show
        // up when returning.
        refreshRecords();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Shared by the recycler view's auto load-more and the footer, and always appends the next
        // page.
        loadRecords(true);
    }

    /**
     * Both buttons close the swipe menu. Deletion runs 200 ms later on the main thread, through
     * cancelTopItem.
     */
    private void showClearConfirm(final SwipeMenuBridge bridge, final ResourceLog resourceLog) {
        String content = getString(R.string.string_home_clear_record);
        String positive = getString(R.string.string_home_clear);
        String negative = getString(R.string.validate_listview_Cancel);
        showConfirmDialog(content, positive, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bridge.closeMenu();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelTopItem(resourceLog);
                    }
                }, 200);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bridge.closeMenu();
            }
        });
    }

    private void showConfirmDialog(String content,
                                   String positive,
                                   String negative,
                                   DialogInterface.OnClickListener super_,
                                   DialogInterface.OnClickListener sub_) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setMessage(content);
        confirmDialog.setPositiveButton(positive, super_);
        confirmDialog.setNegativeButton(negative, sub_);
        // Not cancelable, so it closes only through one of its buttons and the matching listener
        // always runs.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageRecordFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
