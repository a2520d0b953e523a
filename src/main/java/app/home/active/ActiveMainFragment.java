/*
 * Hosts a tabbed list screen. setupTabs builds one ActiveListFragment for each of five fixed
 * category ids, puts them in a ViewPager through TabPagerAdapter, and links a CommonNavigator
 * title strip to the pager. Tabs are built only when loadData runs, so pagerAdapter stays null
 * until then. The fragment registers itself as the refresh layout's refresh listener; when it fires,
 * the visible page is refreshed and given tabChangeListener. Lifecycle overrides wrap each super
 * call in tracing begin and end calls.
 */
package app.home.active;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.widget.MainChannelTitleView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.home.common.base.BaseChannelFragment;
import app.home.callback.BooleanCallback;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@NBSInstrumented
public class ActiveMainFragment extends BaseChannelFragment implements OnRefreshListener {
    public SmartRefreshLayout refreshLayout;
    public MagicIndicator indicator;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;

    public Activity activity;

    /**
     * Passes the list fragment's boolean result straight to refreshLayout.finishRefresh; it is attached to a
     * page only in refreshCurrentPage.
     */
    public BooleanCallback tabChangeListener = new BooleanCallback() {
        @Override
        public void onResult(boolean result) {
            refreshLayout.finishRefresh(result);
        }
    };

    public NBSTraceUnit _nbs_trace;

    /**
     * Reads its page count and titles from pagerAdapter, so the navigator can use it only after
     * setupTabs has assigned the adapter.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int i) {

            MainChannelTitleView titleView = new MainChannelTitleView(context);
            // Both the tag and the text come from the page title; a null title is shown as an
            // empty string.
            titleView.setTag(pagerAdapter.getPageTitle(i));
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            CharSequence tmp = pagerAdapter.getPageTitle(i);
            titleView.setTitle(tmp != null ? tmp.toString() : "");
            titleView.setTitleBackground(R.drawable.selector_main_pager_title_bg);
            // Tapping a title selects the matching page; the captured index i fixes each view to
            // its own tab.
            titleView.setOnClickListener(view -> {
                viewPager.setCurrentItem(i);
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The single-argument override returns null.
            return null;
        }
    };


    private void setupTabs() {
        List<MainActiveTab> tabs = new ArrayList<>();
        // Tab order sets page order; "-1" is the first tab's id, and the others use fixed numeric
        // category ids.
        tabs.add(new MainActiveTab("-1", "全部"));
        tabs.add(new MainActiveTab("100000013", "小组"));
        tabs.add(new MainActiveTab("100000034", "课程"));
        tabs.add(new MainActiveTab("100000022", "直播"));
        tabs.add(new MainActiveTab("100000035", "活动"));

        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < tabs.size(); i++) {
            fragments.add(ActiveListFragment.newInstance(tabs.get(i).getCataid()));
        }

        // Keeping as many offscreen pages as there are fragments means no page is torn down while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle. The
        // adapter must exist before the navigator below is attached, because navigatorAdapter
        // reads it.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabs);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(false);

        indicator.setNavigator(navigator);
        // Called only after the navigator is set on the indicator, and passed the pager.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    private void bindRefreshListener() {
        // Registers this fragment as the refresh listener, so onRefresh below calls
        // refreshCurrentPage.
        refreshLayout.setOnRefreshListener(this);
    }

    private void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.srf_main_active);
        // The three flags are set to false before any listener is bound.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        indicator = rootView.findViewById(R.id.indicator_main_active);
        viewPager = rootView.findViewById(R.id.vp_main_active);
    }

    public static ActiveMainFragment newInstance() {
        return new ActiveMainFragment();
    }

    @Override
    public void loadData() {
        setupTabs();
    }

    @Override
    public void refreshCurrentPage() {
        // Expects loadData to have built pagerAdapter. instantiateItem returns the attached instance for the
        // current index, so the live page is refreshed rather than a new one.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment instanceof ActiveListFragment) {
            ActiveListFragment mainActiveListFragment = (ActiveListFragment) fragment;
            // The listener is set before refresh, so a result from this refresh reaches
            // refreshLayout.
            mainActiveListFragment.setListener(tabChangeListener);
            mainActiveListFragment.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached when the fragment is attached to its host.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the measured span covers the
        // whole creation.
        NBSTraceEngine.startTracingInFragment(ActiveMainFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ActiveMainFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(ActiveMainFragment.class.getName()
                , "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment"
                , container);
        View rootView = inflater.inflate(R.layout.fragment_main_page_active, container, false);
        // initView must run before bindRefreshListener, because the latter uses the refreshLayout
        // that initView finds.
        initView(rootView);
        bindRefreshListener();
        NBSFragmentSession.fragmentOnCreateViewEnd(ActiveMainFragment.class.getName()
                , "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        refreshCurrentPage();
    }


    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<MainActiveTab> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<MainActiveTab> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // An index beyond the title list yields an empty title instead of an exception.
            if (titles != null && position < titles.size()) {
                return titles.get(position).getName();
            }
            return "";
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ActiveMainFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end calls surround super.onResume, as they do in onStart.
        NBSFragmentSession.fragmentSessionResumeBegin(ActiveMainFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ActiveMainFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ActiveMainFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ActiveMainFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageActiveFragment");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is recorded before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ActiveMainFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
