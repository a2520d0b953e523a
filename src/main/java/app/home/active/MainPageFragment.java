/*
 * Shows a home screen of five channel pages in a ViewPager, with a tab indicator, a search header,
 * a write-note button and a back-to-top button. On view creation the fragment finds its views and
 * builds the pages. It then registers with EventBus, the page-change listener, the config and
 * account managers and the view model's ads LiveData, and finally requests the home config and ads
 * unless the user is a guest. Page selection and FlagHolder events update the per-page pageLoaded
 * and toTopStates arrays, which decide whether a page refreshes and which floating button shows.
 * The static configLoaded flag, cleared on logout, limits the config request to once per login.
 */
package app.home.active;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.study.home.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageViewModel;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import e.o.AppConfig;
import app.common.util.ActivityUtils;
import framework.app.AppContext;
import app.task.BackgroundTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import app.common.util.DisplayUtils;
import app.common.util.StringUtils;
import app.contacts.account.AccountCallback;
import app.account.callback.AccountCallbackAdapter;
import app.toolbar.ArgumentKeys;
import app.client.base.ui.BaseFragment;
import app.model.Reserved;
import app.home.common.base.BaseChannelFragment;
import app.core.mobile.home.page.config.MicroConfigListener;
import app.home.invite.FlagHolder;
import app.web.WebLauncher;
import app.core.mobile.note.NoteBookLoader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener itself so the write-note and to-top buttons share one handler that
 * branches on the view id.
 */
@NBSInstrumented
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Captured in onAttach and used later by openCreateNote, both to load the notebook and to
     * check, after the background task ends, that the activity is still alive.
     */
    public Activity activity;
    public MainPageViewModel mainViewModel;

    public AppBarLayout appBarLayout;
    public ImageView writeNoteButton;
    public HomePageFloatButton toTopButton;
    public HomePageHeader headerView;
    public NoScrollViewPager viewPager;
    public MagicIndicator pageIndicator;
    public MainPagerAdapter pagerAdapter;

    public List<BaseChannelFragment> pageFragments;
    /**
     * Static, so it outlives this fragment instance: a recreated fragment does not request the
     * config again until onLogout sets it back to false.
     */
    public static boolean configLoaded;
    /**
     * One flag per page, indexed in the same order as pageFragments; a page is only asked to
     * refresh when it is selected again after its flag is already true.
     */
    public boolean[] pageLoaded;
    /**
     * Per-page flag taken from FlagHolder events; true shows the to-top button and hides the
     * write-note button while that page is current.
     */
    public boolean[] toTopStates;

    public NBSTraceUnit traceUnit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the ads data held by the view model survives configuration
        // changes and is shared with the search click handler.
        mainViewModel = ViewModelProviders.of(this).get(MainPageViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made from onViewCreated, so a recreated view can register
        // again; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().unregister(this);
        HomePageConfigManager.getInstance().removeListener(this);
        AccountManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because the later steps use viewPager, headerView and the
        // buttons it assigns; loading the config comes last because it resets the header and
        // starts callbacks that touch these views.
        initView(view);
        registerObservers();
        bindListeners();
        loadConfigIfNeeded();
    }

    private void initView(View view) {
        appBarLayout = view.findViewById(R.id.ab_layout_main_page);
        writeNoteButton = view.findViewById(R.id.iv_write_note);
        toTopButton = view.findViewById(R.id.iv_to_top);
        headerView = view.findViewById(R.id.search_main_page);
        headerView.setTitle("指针搜索");
        pageIndicator = view.findViewById(R.id.indicator_main_page);
        viewPager = view.findViewById(R.id.vp_main_page);
        viewPager.setNoScroll(true);
        // With five pages, a limit of 5 keeps every page alive, so switching tabs never destroys a
        // page and pageLoaded stays meaningful.
        viewPager.setOffscreenPageLimit(5);

        setupPages();

    }

    /**
     * 创建子页面
     */
    private void setupPages() {
        // The order of this list fixes each page's index, which getPageTitle and the instanceof
        // checks in postToTopEvent and updateWriteNoteButton rely on.
        pageFragments = new ArrayList<>();
        pageFragments.add(MainPageRecordFragment.newInstance());
        pageFragments.add(AttentionFragment.newInstance());
        pageFragments.add(ActiveWebFragment.newInstance());
        pageFragments.add(MainPageMicroReadFragment.newInstance());
        pageFragments.add(MainPageVideoFragment.newInstance());
        // Both arrays take their size from the list, so a page added above gets its own slots; its
        // title in getPageTitle must be added by hand.
        pageLoaded = new boolean[pageFragments.size()];
        toTopStates = new boolean[pageFragments.size()];
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        CommonNavigator navigator = new CommonNavigator(getContext());
        // navigatorAdapter is a field initializer, so it already exists here; its getCount reads
        // pagerAdapter, which was assigned a few lines earlier.
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        pageIndicator.setNavigator(navigator);
        // Binds the indicator to the pager so that it follows page scrolls and selections.
        ViewPagerHelper.bind(pageIndicator, viewPager);
        // The page-change listener is only added later in registerObservers, so loadCurrentPage
        // never runs for the first page; marking it loaded here lets a later return to it trigger
        // a refresh check.
        pageLoaded[0] = true;
    }

    private void bindListeners() {
        writeNoteButton.setOnClickListener(this);
        toTopButton.setOnClickListener(this);
        headerView.setOnHomeHeaderClickListener(searchClickListener);
        HomePageConfigManager.getInstance().addListener(this, configListener);
        AccountManager.getInstance().addListener(this, accountListener);
    }

    private void registerObservers() {
        EventBus.getDefault().register(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        HomePageConfigManager.getInstance().addListener(this, configListener);
        mainViewModel.getAdsLiveData().observe(this, recommendAdsObserver);
    }

    private void loadConfigIfNeeded() {
        // Guests get no config, no ads and no header reset; onLogin calls this method again after
        // a login.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        headerView.reset();
        // 只请求一次配置
        if (!configLoaded && AppConfig.homeConfigMode != 0) {
            // 获取首页配置
            HomePageConfigManager.getInstance().requestConfig();
            configLoaded = true;
        }
        // 获取广告
        refreshViewModel();
    }

    private void refreshViewModel() {
        // The ads are only loaded when the config mode is non-zero, which matches the gate on the
        // config request.
        if (AppConfig.homeConfigMode == 0) {
            return;
        }
        mainViewModel.loadAds();
    }

    /**
     * 加载当前页数据
     */
    private void loadCurrentPage() {
        int index = viewPager.getCurrentItem();
        if (index < 0 || index >= pageFragments.size()) {
            return;
        }

        BaseChannelFragment pageFragment = pageFragments.get(index);
        // Example: the first time index 2 is selected, pageLoaded[2] is false, so no refresh
        // happens and the flag is set; on the next selection onRefreshVisible runs only if
        // needsRefresh returns true.
        if (pageLoaded[index] && pageFragment.needsRefresh()) {
            pageFragment.onRefreshVisible();
        }
        pageLoaded[index] = true;
    }

    private void postToTopEvent() {
        int index = viewPager.getCurrentItem();
        if (index < 0 || index >= pageFragments.size()) {
            return;
        }

        Fragment fragment = pageFragments.get(index);
        // ActiveWebFragment and MainPageVideoFragment have no branch, so on those pages the to-top
        // tap only expands the app bar.
        if (fragment instanceof AttentionFragment) {
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Attention));
        } else if (fragment instanceof MainPageMicroReadFragment) {
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.MicroRead));
        } else if (fragment instanceof MainPageRecordFragment) {
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
        }
    }

    private void resetAppBarOffset() {
        // The cast requires appBarLayout to sit directly inside a CoordinatorLayout; setting the
        // behavior's offset to 0 shows the app bar fully expanded again.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    private void updateToTopButton() {
        int current = viewPager.getCurrentItem();
        // Reads the current page's flag, so each page keeps its own button state across tab
        // switches.
        toTopButton.setVisibility(toTopStates[current] ? View.VISIBLE : View.GONE);
    }

    private void updateWriteNoteButton() {
        int index = viewPager.getCurrentItem();
        if (index < 0 || index >= pageFragments.size()) {
            return;
        }

        // The write-note button appears only on the Attention page and only while that page's
        // to-top button is hidden, so the two buttons are never shown together there.
        boolean show = !toTopStates[index] && pageFragments.get(index) instanceof AttentionFragment;
        writeNoteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void openCreateNote() {
        // 在后台线程获取笔记本，然后传递给创建笔记页面
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        return new NoteBookLoader(activity).load();
                    }
                })
                .observe(new TaskCallback<NoteBook>() {
                    @Override
                    public void onComplete(NoteBook noteBook) {
                        // The load may end after the user has left the screen, so no activity is
                        // started for a finishing activity.
                        if (ActivityUtils.isFinishing(activity)) {
                            return;
                        }
                        Intent intent = new Intent(activity, CreateNoteActivity.class);
                        intent.putExtra("noteBook", noteBook);
                        intent.putExtra("useNewEditor", true);  // 使用新编辑器
                        intent.putExtra("isSaveDraft", true);
                        // Marks the main page as the source, so the editor can tell where it was
                        // opened from.
                        intent.putExtra(ArgumentKeys.EXTRA_FROM, ArgumentKeys.FROM_MAIN_PAGE);
                        MainPageFragment.this.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // 不做处理
                    }
                });
    }

    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // The tab count follows the pager adapter, so tabs and pages always match in number.
            return pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ScalePagerTitleView titleView = new ScalePagerTitleView(context);
            titleView.setText(pagerAdapter.getPageTitle(index));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#333333"));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Passing false jumps to the page without a smooth scroll; onPageSelected
                    // still fires and updates loading and the buttons.
                    viewPager.setCurrentItem(index, false);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            // Sizes are given in dp and turned into pixels for the current screen density, giving
            // a short, rounded line of fixed width under the selected tab.
            indicator.setRoundRadius(DisplayUtils.dp2px(context, 2.0F));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 3.0F));
            indicator.setLineWidth(DisplayUtils.dp2px(context, 16.0F));
            return indicator;
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // Refresh handling runs first, then both floating buttons are updated from the newly
            // current page's toTopStates entry.
            loadCurrentPage();
            updateToTopButton();
            updateWriteNoteButton();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public AccountCallback accountListener = new AccountCallbackAdapter() {
        @Override
        public void onLogout() {
            // Clearing the static flag lets the next login request the config again; the pager
            // also goes back to the first tab.
            configLoaded = false;
            viewPager.setCurrentItem(0);
        }

        @Override
        public void onLogin() {
            // isAdded guards against a login callback that arrives while the fragment is detached,
            // because loadConfigIfNeeded uses the header view.
            if (isAdded()) {
                loadConfigIfNeeded();
            }
        }
    };

    public MicroConfigListener configListener = new MicroConfigListener() {

        @Override
        public void onConfigUpdated(MicroConfig config) {
            // Returns early if the header has not been bound yet or no config was delivered.
            if (headerView == null || config == null) {
                return;
            }

            headerView.setWeiServer(config.getWeiSever());
        }
    };

    public Observer<RecommendAdsData> recommendAdsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData data) {
            if (data != null) {
                // Only the value 1 shows the search box; any other value hides it, and null data
                // leaves it unchanged.
                headerView.setSearchVisible(data.isSearch == 1);
            }
        }
    };

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // A repeated tap within the fast-click window is dropped; the instrumentation exit call
        // comes before the early return so each enter call still has its exit.
        if (StringUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_write_note) {
            openCreateNote();
        } else if (id == R.id.iv_to_top) {
            // The app bar is expanded first, then the event asks the current page to scroll its
            // own content back to the top.
            resetAppBarOffset();
            postToTopEvent();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Subscribe
    public void onReceiveToTopStateEvent(FlagHolder event) {
        // The flag is stored for whichever page is current when the event arrives, not for the
        // page that sent it.
        int index = viewPager.getCurrentItem();
        toTopStates[index] = event.value;
        updateToTopButton();
        updateWriteNoteButton();
    }

    @Subscribe
    public void onUpdateConfig(Reserved reverseNums) {
        if (AppConfig.homeConfigMode != 0) {
            // 只请求一次配置
            if (!AccountManager.getInstance().isGuest() && !configLoaded) {
                // 获取首页配置
                HomePageConfigManager.getInstance().requestConfig();
                configLoaded = true;
            }
        } else {
            headerView.reset();
        }
    }

    public HomePageHeader.OnSearchClickListener searchClickListener = new HomePageHeader.OnSearchClickListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home-search");
            // Uses the ads the view model last loaded; when there are none, or their searchUrl is
            // empty, the search opens a fixed default page instead.
            RecommendAdsData recommendAdsData = mainViewModel.getAds();
            if (recommendAdsData != null && !StringUtils.isEmpty(recommendAdsData.searchUrl)) {
                WebLauncher.open(getContext(), getString(R.string.string_home_search_information)
                        , recommendAdsData.searchUrl);
            } else {
                WebLauncher.open(getContext(), getString(R.string.string_home_search_information)
                        , "https://m.portal.example/mobile/searchbox");
            }
        }
    };

    @Override
    public void onPause() {
        // Tracing hooks wrap each lifecycle call so that the fragment's session timing is recorded
        // around the framework's own work.
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Serves the pre-built fragments instead of creating them, so getItem returns the same
     * instances that pageFragments holds and the main fragment can call them directly.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {

        public List<BaseChannelFragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<BaseChannelFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are fixed by position to match the order in setupPages; any position past 4
            // gets an empty title.
            if (position == 0) {
                return "常用";
            } else if (position == 1) {
                return "关注";
            } else if (position == 2) {
                return "活动";
            } else if (position == 3) {
                return "微读书";
            } else if (position == 4) {
                return "知视频";
            }
            return "";
        }
    }
}
