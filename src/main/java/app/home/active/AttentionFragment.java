/*
 * Shows the user's followed groups as tabs, with a NoteGroupFragment on each page, and a title row
 * that opens the class-group list. The view model owns the NoteGroup list, and the pager adapter
 * keeps the list that getNoteGroups returned when the view was built. Changes to that list show on
 * screen only after refreshTabs rebuilds the pager and the indicator. Updates come from lazyLoad's
 * two observers, from GroupChangedEvent on the event bus, and from the login and logout callbacks.
 * Pull-to-refresh and refreshCurrentPage reload only the page in view, and a to-top event scrolls
 * that same page.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageAttentionViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainChannelTitleView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.contacts.sync.GroupStore;
import app.contacts.sync.ui.PersonGroupActivity;
import app.core.framework.navigation.ActivityJumper;
import app.note.list.NoteGroupFragment;
import app.home.common.listener.refresh.ChannelRefreshListener;
import app.contacts.sync.event.GroupChangedEvent;
import app.home.common.base.BaseChannelFragment;
import app.contacts.account.AccountCallback;
import app.account.callback.AccountCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 关注FrgMent
 */
@NBSInstrumented
public class AttentionFragment extends BaseChannelFragment implements OnRefreshListener {
    /**
     * Captured in onAttach and used as the context for starting the class-group screen.
     */
    public Activity activity;
    public SmartRefreshLayout refreshLayout;
    public MagicIndicator indicator;
    public NoScrollViewPager viewPager;
    public TextView listTitle;

    public MainPageAttentionViewModel viewModel;
    public GroupPagerAdapter pagerAdapter;
    public CommonNavigatorAdapter indicatorAdapter;
    public NBSTraceUnit traceUnit;

    /**
     * On logout the group list is cleared where it is, and the tabs are rebuilt so the pager and
     * indicator empty together. On login, data is loaded again only if the base class reports the
     * fragment ready.
     */
    public AccountCallback groupChangeListener = new AccountCallbackAdapter() {
        @Override
        public void onLogout() {
            viewModel.getNoteGroups().clear();
            refreshTabs();
        }

        @Override
        public void onLogin() {
            if (isReady()) {
                lazyLoad();
            }
        }
    };

    /**
     * 班级列表跳转
     */
    public View.OnClickListener personGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The screen title is taken from a string resource and passed under the key "title".
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.pcenter_message_my_Persongroup));
            ActivityJumper.start(activity, PersonGroupActivity.class, bundle);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public static AttentionFragment newInstance() {
        return new AttentionFragment();
    }

    /**
     * Does nothing while the user is logged out, so no observers are attached then; the login
     * callback calls this method again later.
     */
    @Override
    public void lazyLoad() {
        if (AccountManager.getInstance().isLoggedOut())
            return;
        observeNoteGroups();
        observeGroupList();
    }

    /**
     * 观察关注中的群组列表展示标题
     */
    private void observeGroupList() {
        // A null list is ignored; a fetched one is saved for the group screen. Tabs are rebuilt
        // only when updateNoteGroups returns true, so the current tab is not reset when nothing
        // changed.
        viewModel.loadPersonGroups().observe(this, new Observer<List<PersonGroup>>() {
            @Override
            public void onChanged(@Nullable List<PersonGroup> personGroups) {
                if (personGroups == null)
                    return;
                GroupStore.saveGroups(personGroups);
                if (viewModel.updateNoteGroups(personGroups)) {
                    refreshTabs();
                }
            }
        });
    }

    /**
     * 观察关注集合
     */
    private void observeNoteGroups() {
        // Every value emitted here rebuilds the tabs, even an unchanged one, and each rebuild
        // moves the selection back to the first tab.
        viewModel.loadNoteGroups().observe(this, new Observer<List<NoteGroup>>() {
            @Override
            public void onChanged(@Nullable List<NoteGroup> noteGroups) {
                refreshTabs();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_main_page_attention, container, false);
        // initView must run before bindEvents, because bindEvents uses refreshLayout and
        // listTitle.
        initView(view);
        bindEvents();
        NBSFragmentSession.fragmentOnCreateViewEnd(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AttentionFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, because initView reads
        // viewModel.getNoteGroups().
        viewModel = ViewModelProviders.of(this).get(MainPageAttentionViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(AttentionFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in bindEvents; both follow the view's lifecycle, so each
        // new view registers once and unregisters once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(com.elnoren.mobile.R.id.srf_main_attention);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        indicator = view.findViewById(com.elnoren.mobile.R.id.indicator_main_attention);
        viewPager = view.findViewById(com.elnoren.mobile.R.id.vp_main_attention);
        viewPager.setNoScroll(true);
        listTitle = view.findViewById(com.elnoren.mobile.R.id.tv_list);

        // The adapter stores the list it is given without copying it. The logout callback and
        // refreshTabs depend on that list being the one the view model changes.
        pagerAdapter = new GroupPagerAdapter(getChildFragmentManager(), viewModel.getNoteGroups());
        // Keeps up to four pages on each side of the current one alive, so pageRecords usually
        // holds fragments for nearby tabs as well.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Takes its count and titles from pagerAdapter, so the indicator matches the pager only
        // when both are refreshed together, as refreshTabs does.
        indicatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                MainChannelTitleView titleView = new MainChannelTitleView(context);
                // The tag holds the same title text that is shown.
                titleView.setTag(pagerAdapter.getPageTitle(position));
                titleView.setNormalColor(Color.parseColor("#999999"));
                titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                CharSequence title = pagerAdapter.getPageTitle(position);
                // A null title is shown as an empty string.
                titleView.setTitle(title != null ? title.toString() : "");
                titleView.setTitleBackground(com.elnoren.mobile.R.drawable.selector_main_pager_title_bg);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each title view keeps its own final position, so a tap jumps straight to
                        // that page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator object is supplied; only the title views show the current
                // selection.
                return null;
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(indicatorAdapter);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(false);
        indicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that page changes reach the titles.
        ViewPagerHelper.bind(indicator, viewPager);
    }


    /**
     * 绑定事件
     */
    private void bindEvents() {
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        listTitle.setOnClickListener(personGroupClickListener);
        AccountManager.getInstance().registerCallback(this, groupChangeListener);
    }

    @Override
    public void refreshCurrentPage() {
        if (pagerAdapter != null) {
            // getFragment returns null for a page outside the recorded range; instanceof is false
            // for null, so in that case the refresh is finished at once.
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof NoteGroupFragment) {
                NoteGroupFragment noteFrag = (NoteGroupFragment) fragment;
                noteFrag.refresh();
                // The boolean callback calls back into refreshLayout whenever it is non-null; the
                // success flag itself is not read.
                noteFrag.setRefreshListener(new ChannelRefreshListener() {
                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onRefresh(boolean success) {
                        if (refreshLayout != null)
                            refreshLayout.finishRefresh();
                    }

                });
            } else if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
    }

    /**
     * 接收到回到顶部事件
     */
    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only events marked as coming from the Attention channel are handled; all others are
        // ignored.
        if (event.from == MainToTopClickEvent.From.Attention) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof NoteGroupFragment) {
                ((NoteGroupFragment) fragment).scrollToTop();
            }
        }
    }


    /**
     * 重新加载标签
     */
    private void refreshTabs() {
        // Because getItemPosition always returns POSITION_NONE, this rebuilds every page instead
        // of reusing old ones, and the selection then goes back to the first tab.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        indicatorAdapter.notifyDataSetChanged();
        indicator.onPageSelected(0); // 刷新
    }

    @Subscribe
    public void refreshGroupTab(GroupChangedEvent event) {
        // Ignored until the base class reports ready. Groups are read directly from GroupStore,
        // with the same rule as observeGroupList: rebuild only when updateNoteGroups reports a
        // change.
        if (isReady()) {
            List<PersonGroup> pgList = GroupStore.getPersonGroups();
            if (viewModel.updateNoteGroups(pgList)) {
                refreshTabs();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads only the page in view, through refreshCurrentPage.
        refreshCurrentPage();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AttentionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AttentionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    /**
     * Viewpager适配器
     */
    public static class GroupPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The list the fragment's view model provided; getCount treats null as zero pages.
         */
        public List<NoteGroup> groups;
        /**
         * Indexed by page position. A slot stays null for a page that was never created or has
         * been destroyed, so the list can be longer than the number of live pages.
         */
        public List<PageRecord> pageRecords = new ArrayList<>();

        public static class PageRecord {
            public Fragment fragment;
            public int index;

            public PageRecord(Fragment fragment, int index) {
                this.fragment = fragment;
                this.index = index;
            }
        }

        public GroupPagerAdapter(FragmentManager manager, List<NoteGroup> groups) {
            super(manager);
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on every call; the state adapter calls this only when it has
            // no saved fragment for the position.
            return NoteGroupFragment.newInstance(groups.get(position), false);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // Negative or out-of-range positions and a null list give an empty title instead of
            // throwing.
            if (position >= 0 && groups != null && groups.size() > position) {
                title = groups.get(position).getName();
            }
            return title;
        }

        public Fragment getFragment(int index) {
            // An index outside the recorded range gives null.
            if (index >= 0 && index < pageRecords.size() && pageRecords.get(index) != null) {
                return pageRecords.get(index).fragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pads the list with nulls so that set works for any position. Example: with size 1
            // and position 3, three nulls are added to reach size 4, and then index 3 is filled.
            while (pageRecords.size() <= position) {
                pageRecords.add(null);
            }
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            PageRecord pageRecord = new PageRecord(fragment, position);
            pageRecords.set(position, pageRecord);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is set to null instead of removed, so the indices of all other pages stay
            // the same.
            pageRecords.set(position, null);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as gone on notifyDataSetChanged, so all pages are rebuilt from the
            // current groups; this is needed because the group list is changed where it is.
            return POSITION_NONE;
        }
    }
}
