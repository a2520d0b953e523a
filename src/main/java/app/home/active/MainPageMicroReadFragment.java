/*
 * Shows a row of channel titles over a paged set of channel content pages, building both from the
 * subscribed-channel list that MainPage2ViewModel publishes. onCreate gets the view model.
 * onCreateView then inflates the layout, wires the
 * pager, adapter and title navigator, starts observing channel responses and registers the
 * refresh, account, click, event-bus and app foreground/background listeners. Incoming channel lists pass through
 * normalizeChannels, then bindChannels or bindReusedChannels replace the adapter's pages and
 * return the pager to page 0. Most callbacks read the shared pager, adapter and refresh layout,
 * which exist only after onCreateView has run.
 */
package app.home.active;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPage2ViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.widget.MainChannelTitleView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.account.callback.AccountCallbackAdapter;
import framework.app.ActivityCallbacks;
import framework.app.AppContext;
import app.core.library.network.ApiResult;
import app.study.home.mainpage.adapter.ChannelPagerAdapter;
import app.home.channel.content.callback.ChannelRefreshListener;
import app.home.common.base.BaseChannelFragment;
import app.home.channel.page.ChannelContentFragment;
import app.home.channel.page.ChannelEditLauncher;
import app.note.list.NoteGroupFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageMicroReadFragment extends BaseChannelFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Title strip that follows the pager; pageListener forwards every scroll and selection event
     * to it so the highlighted title stays in step with the visible page.
     */
    public MagicIndicator indicator;
    public TextView channelListView;
    /**
     * Pager holding one ChannelContentFragment per channel; initView turns off its swiping, so
     * pages change only through title clicks or setCurrentItem calls in this class.
     */
    public NoScrollViewPager viewPager;
    public SmartRefreshLayout refreshLayout;

    /**
     * Obtained in onCreate and scoped to this fragment; it supplies the channel responses, channel
     * data and refresh results that the observers below consume.
     */
    public MainPage2ViewModel viewModel;
    /**
     * Created in initView with the child fragment manager, so it stays null until the view exists;
     * it owns both the page fragments and their ChannelItem list.
     */
    public ChannelPagerAdapter channelAdapter;
    public NBSTraceUnit traceUnit;

    /**
     * Builds the title views from the pager adapter, so the title count and text always come from
     * channelAdapter after each bind.
     */
    public CommonNavigatorAdapter titleAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Title count equals page count, keeping title index i paired with page i.
            return channelAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            MainChannelTitleView titleView = new MainChannelTitleView(context);
            // Tags the view with the page title; a missing title is kept as null here, while the
            // text shown falls back to an empty string below.
            titleView.setTag(channelAdapter.getPageTitle(index));
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            CharSequence title = channelAdapter.getPageTitle(index);
            titleView.setTitle(title != null ? title.toString() : "");
            titleView.setTitleBackground(R.drawable.selector_main_pager_title_bg);
            // A title click only moves the pager; the pager's change listener then updates the
            // indicator, so selection follows one path whether it starts here or in code.
            titleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Returning null means no separate indicator drawable is drawn; the title view's own
            // selected color and background mark the current channel.
            return null;
        }
    };

    /**
     * Passes the pager's scroll position, selection and scroll state to the indicator so its
     * animation tracks the pager.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The instrumentation enter and exit calls bracket the real work and must stay paired.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            indicator.onPageSelected(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * Handles the subscribed-channel response from the view model: a successful response with a
     * non-null subscribed list is bound while trying to keep the existing first page, and any
     * other outcome leaves current pages alone.
     */
    public Observer<ResponseData<ChannelData>> channelObserver = new Observer<ResponseData<ChannelData>>() {
        @Override
        public void onChanged(@Nullable ResponseData<ChannelData> response) {
            if (response != null) {
                if (response.isStatus()) {
                    ChannelData data = response.getData();
                    if (data != null && data.getSubscribed() != null) {
                        List<ChannelItem> channels = data.getSubscribed();
                        bindReusedChannels(channels);
                        return;
                    }
                }
            }
            // Fallback for a failed, empty or null response: only when no channels are bound yet,
            // a single channel with id 0 is created so the pager is never left blank; pages
            // already on screen are kept.
            if (channelAdapter.getChannels().isEmpty()) {
                ChannelItem item = new ChannelItem(0, "推荐");
                List<ChannelItem> channels = new ArrayList<>();
                channels.add(item);
                bindChannels(channels);
            }
        }
    };

    /**
     * Account changes: logout clears the pages, login reloads channels and refresh state; isAdded
     * guards against touching views after the fragment has been detached.
     */
    public AccountCallbackAdapter accountCallback = new AccountCallbackAdapter() {
        @Override
        public void onLogout() {
            if (isAdded()) {
                channelAdapter.clearData();
                titleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLogin() {
            if (isAdded()) {
                loadData();
            }
        }
    };

    /**
     * Given to every page fragment; when a page finishes loading, its noMore flag is passed to the
     * shared refresh layout, and the null check covers calls before the view exists.
     */
    public ChannelRefreshListener refreshListener = new ChannelRefreshListener() {
        @Override
        public void onLoadFinished(boolean noMore) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }

        @Override
        public void onLoadStarted() {
        }
    };

    /**
     * Registered in onCreateView, so it runs only while the view exists; each
     * ChannelContentFragment page is told about the change.
     */
    public ActivityCallbacks activityCallbacks = new ActivityCallbacks() {
        @Override
        public void onAppForeground(Activity activity) {
            for (int i = 0; i < channelAdapter.getCount(); i++) {
                Fragment fragment = channelAdapter.getItem(i);
                if (fragment instanceof ChannelContentFragment) {
                    ChannelContentFragment layoutFragment = (ChannelContentFragment) fragment;
                    layoutFragment.onAppForeground(activity);
                }
            }
            // Channels are requested again only if none have been loaded yet, so returning to the
            // foreground does not refetch a list that is already present.
            if (viewModel.getLoadedChannels() == null) {
                viewModel.loadChannels();
            }
            // Passing false means that if no update is found, the refresh layout is told the
            // refresh is done rather than the current page reloading.
            observeRefresh(false);
        }

        @Override
        public void onAppBackground(Activity activity) {
            super.onAppBackground(activity);
            for (int i = 0; i < channelAdapter.getCount(); i++) {
                Fragment fragment = channelAdapter.getItem(i);
                if (fragment instanceof ChannelContentFragment) {
                    ChannelContentFragment layoutFragment = (ChannelContentFragment) fragment;
                    layoutFragment.onAppBackground(activity);
                }
            }
        }
    };

    /**
     * Fragment 生命周期
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing calls wrap the lifecycle work; the view model must be created here because the
        // observers set up in onCreateView read it.
        NBSTraceEngine.startTracingInFragment(MainPageMicroReadFragment.class.getName());
        super.onCreate(savedInstanceState);
        initViewModel();
        NBSFragmentSession.fragmentOnCreateEnd(MainPageMicroReadFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment", container);
        // The order matters: initView creates the pager, adapter and refresh layout that the
        // observer and listener registration below dereference.
        View view = inflater.inflate(R.layout.fragment_main_page_micro_read, container, false);
        initView(view);
        observeSubscribedChannels();
        registerListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        return view;
    }


    @Override
    public void onDestroyView() {
        // Undoes the registrations from registerListeners; the event bus needs
        // unregistering because it holds this fragment as a subscriber.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().unregisterCallback(this);
        AppContext.getInstance().unregisterActivityCallbacks(activityCallbacks);
        super.onDestroyView();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MainPage2ViewModel.class);
    }

    private void observeSubscribedChannels() {
        // Observing with the fragment as lifecycle owner means updates are delivered only while
        // the fragment is at least started.
        viewModel.getChannelResponse().observe(this, channelObserver);
    }

    private void registerListeners() {
        refreshLayout.setOnRefreshListener(this);
        AccountManager.getInstance().registerCallback(this, accountCallback);
        // Registered once per view creation; the matching unregister is in onDestroyView.
        AppContext.getInstance().registerActivityCallbacks(activityCallbacks);
        channelListView.setOnClickListener(this);
        // Registers this fragment with the event bus so onReceiveToTopClickEvent can receive
        // MainToTopClickEvent posts.
        EventBus.getDefault().register(this);
    }

    private void initView(View view) {
        // The boolean switches called on the refresh layout below set its behaviour before any
        // listener is attached.
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srf_micro_read);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        indicator = view.findViewById(R.id.indicator_channel);
        channelListView = view.findViewById(R.id.tv_list);

        viewPager = view.findViewById(R.id.vp_main_micro_read);
        // Swiping between pages is turned off; pages change only through titles or code.
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(pageListener);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        channelAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(channelAdapter);
        viewPager.setCurrentItem(0);

        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(titleAdapter);
        // Adjust mode off means titles keep their own width and the strip can scroll, rather than
        // being stretched to fill the width.
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(false);
        indicator.setNavigator(navigator);
        indicator.onPageSelected(0);
    }

    public static MainPageMicroReadFragment newInstance() {
        return new MainPageMicroReadFragment();
    }

    @Override
    public void loadData() {
        // Starts observing channel data before asking for the load, so the result is caught once
        // it arrives; observeRefresh(false) then checks whether pages need refreshing.
        observeChannelData();
        viewModel.loadChannels();
        observeRefresh(false);
    }

    @Override
    public void refreshCurrent() {
        // Only a ChannelContentFragment page can be refreshed; for any other page type, or no
        // page, the refresh is finished at once.
        if (channelAdapter.getItem(viewPager.getCurrentItem()) instanceof ChannelContentFragment) {
            observeRefresh(true);
        } else if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    public void scrollToTop() {
        // Sends the scroll-to-top request only to the visible page, choosing the call by the
        // page's type; other page types ignore it.
        Fragment fragment = channelAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ChannelContentFragment) {
            ((ChannelContentFragment) fragment).scrollToTop(false);
        } else if (fragment instanceof NoteGroupFragment) {
            ((NoteGroupFragment) fragment).scrollToTop();
        }
    }


    /**
     * Unlike channelObserver, any non-null ChannelData rebuilds every page from scratch, with no
     * reuse of the first page.
     */
    private void observeChannelData() {
        viewModel.getChannelData().observe(this, new Observer<ChannelData>() {
            @Override
            public void onChanged(@Nullable ChannelData data) {
                if (data != null) {
                    List<ChannelItem> channels = data.getSubscribed();
                    bindChannels(channels);
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh goes through refreshCurrent, so it only reloads when the visible page is
        // a channel content page.
        refreshCurrent();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Taps that arrive too quickly after the previous one are dropped; the instrumentation
        // exit is still called on this early return so the enter/exit pair stays balanced.
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (view == channelListView) {
            ArrayList<ChannelItem> channels = new ArrayList<>();
            // The channel list is copied into a new ArrayList before it goes to the editor
            // launcher, so the adapter's list is not passed on directly.
            if (channelAdapter != null) {
                channels.addAll(channelAdapter.getChannels());
            }
            ChannelEditLauncher.launch(getActivity(), channels);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Events for other sources are ignored; only those marked MicroRead scroll this fragment's
        // current page.
        if (event.from == MainToTopClickEvent.From.MicroRead) {
            scrollToTop();
        }
    }

    /**
     * Observes the refresh result; current says whether the user asked for a refresh, which
     * decides what happens when the result shows no update.
     */
    public void observeRefresh(boolean current) {
        viewModel.getRefreshResult().observe(this, new Observer<ApiResult<ResponseData<RefreshData>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseData<RefreshData>> result) {
                // Loading states are skipped; only a final success or failure result is acted on.
                if (result.isLoading()) {
                    return;
                }
                boolean isUpdate = false;
                if (result.isSuccess()) {
                    ResponseData<RefreshData> response = result.data;
                    if (response != null && response.isStatus()) {
                        // The update flag comes from the view model's check of the returned
                        // refresh data; a failed call or a false status leaves it false.
                        isUpdate = viewModel.checkUpdate(response.getData());
                    }
                }
                // 更新版本
                if (isUpdate) {
                    // On an update, the visible page reloads at once while every other content
                    // page is marked invalid, so it can reload when later shown instead of all
                    // pages reloading together.
                    int currentIndex = viewPager.getCurrentItem();
                    for (int i = 0; i < channelAdapter.getCount(); i++) {
                        Fragment fragment = channelAdapter.getItem(i);
                        // 当前选中的需要更新数据
                        if (currentIndex == i) {
                            if (fragment instanceof ChannelContentFragment) {
                                ChannelContentFragment layoutFragment = (ChannelContentFragment) fragment;
                                layoutFragment.onRefresh();
                            }
                        } else if (fragment instanceof ChannelContentFragment) {
                            // 非当前栏目使之失效
                            ChannelContentFragment layoutFragment = (ChannelContentFragment) fragment;
                            layoutFragment.setContentValid(false);
                        }
                    }
                } else {
                    // 主动调用刷新
                    if (current) {
                        // No update but a user-requested refresh: only the visible content page
                        // reloads.
                        Fragment fragment = channelAdapter.getItem(viewPager.getCurrentItem());
                        if (fragment instanceof ChannelContentFragment) {
                            ChannelContentFragment layoutFragment = (ChannelContentFragment) fragment;
                            layoutFragment.onRefresh();
                        }
                    } else {
                        // No update and no user request: only the refresh layout is notified, with
                        // a null check because the view may be gone.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces every page with a new ChannelContentFragment, one per channel; null or empty input
     * leaves the current pages untouched.
     */
    private void bindChannels(List<ChannelItem> channels) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        // The off-screen limit is set to the channel count so all pages are kept alive rather than
        // destroyed when off screen.
        viewPager.setOffscreenPageLimit(channels.size());
        List<Fragment> fragments = new ArrayList<>();
        // Normalizing changes the caller's list in place, and that list is the one handed to the
        // adapter.
        normalizeChannels(channels);
        for (ChannelItem channel : channels) {
            ChannelContentFragment layoutFragment = ChannelContentFragment.newInstance(channel);
            layoutFragment.setRefreshListener(refreshListener);
            fragments.add(layoutFragment);
        }

        // View 绑定
        channelAdapter.setData(fragments, channels);
        // The title navigator is told to rebuild after the adapter data changes, so title count
        // and text match the new pages.
        titleAdapter.notifyDataSetChanged();
        // 设置位置
        viewPager.setCurrentItem(0);
    }

    /**
     * Same result as bindChannels, except that the first page fragment is kept when the new first
     * channel has the same id as the one already bound at position 0.
     */
    private void bindReusedChannels(List<ChannelItem> channels) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        viewPager.setOffscreenPageLimit(channels.size());
        List<Fragment> fragments = new ArrayList<>();
        normalizeChannels(channels);
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            // Only index 0 is checked for reuse; every later page is always a new fragment.
            // Example: bound ids [0, 5] and new ids [0, 7] keep the first fragment and create a
            // new one for 7.
            if (i == 0) {
                ChannelItem historyItem = channelAdapter.getChannel2(i);
                // A new first channel id or no bound channel at 0 means a new fragment; a match
                // that is not a ChannelContentFragment is replaced too, because every page must
                // take the refresh listener.
                if (historyItem != null && historyItem.getId() == channel.getId()) {
                    Fragment oldFragment = channelAdapter.getItem(i);
                    if (oldFragment instanceof ChannelContentFragment) {
                        ChannelContentFragment fragment = (ChannelContentFragment) oldFragment;
                        fragment.setRefreshListener(refreshListener);
                        fragments.add(fragment);
                    } else {
                        ChannelContentFragment layoutFragment = ChannelContentFragment.newInstance(channel);
                        layoutFragment.setRefreshListener(refreshListener);
                        fragments.add(layoutFragment);
                    }
                } else {
                    ChannelContentFragment layoutFragment = ChannelContentFragment.newInstance(channel);
                    layoutFragment.setRefreshListener(refreshListener);
                    fragments.add(layoutFragment);
                }
            } else {
                ChannelContentFragment layoutFragment = ChannelContentFragment.newInstance(channel);
                layoutFragment.setRefreshListener(refreshListener);
                fragments.add(layoutFragment);
            }
        }

        // View 绑定
        channelAdapter.setData(fragments, channels);
        titleAdapter.notifyDataSetChanged();
        // 设置位置
        viewPager.setCurrentItem(0);
    }

    /**
     * Removes channels with id -1 and sets the fixed title on the one with id 0, editing the list
     * through its iterator. Example: ids [-1, 0, 3] become [0, 3], with 0 renamed.
     */
    private void normalizeChannels(List<ChannelItem> channels) {
        ListIterator<ChannelItem> iterator = channels.listIterator();
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            // Removing through the iterator avoids a ConcurrentModificationException that calling
            // remove on the list during iteration would cause.
            if (item.getId() == -1) {
                iterator.remove();
            } else if (item.getId() == 0) {
                item.setChannel("推荐");
            }
        }
    }

    @Override
    public void onPause() {
        // The tracing session is paused before the superclass call, matching how the other
        // lifecycle overrides wrap the real work.
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageMicroReadFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageMicroReadFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are reported to tracing first, then passed on to the superclass
        // unchanged.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageMicroReadFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
