/*
 * Builds the home tab. A toolbar with an invite-code title and menu sits above a ViewFlipper that
 * shows one of six child pages. An invite code is chosen from the cache, the helper or a login
 * change, and setupHomepage turns it into a page URL. loadHomepage reads that URL's config to pick
 * the page and the toolbar colour, and setupHomepage then styles the toolbar from that colour.
 * Account, invite-code, education and EventBus callbacks all lead back to setupHomepage. A
 * HomepagePoller is resumed or paused as the popup opens and closes and as the fragment resumes
 * and pauses.
 */
package com.elnoren.mobile.resource.home;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.ToolbarBackground;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.viewmodel.EducationManager;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.MsAccount;
import com.fanzhou.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import e.o.AppConfig;
import lib.base.stat.track.StatisticsHelper;
import lib.base.util.HttpHeaderFetcher;
import app.core.base.security.Md5Utils;
import app.core.common.text.TextUtil;
import e.g.f0.a.AccountAction;
import app.contacts.account.AccountCallback;
import app.account.callback.AccountCallbackAdapter;
import lib.study.account.callback.AccountMutator;
import framework.app.AppContext;
import app.main.base.log.Logger;
import lib.study.common.popup.PopupSelector;
import app.mobile.core.util.DensityUtils;
import app.common.util.StringUtils;
import lib.study.common.util.TaskRunner;
import lib.study.common.util.ThrowingRunnable;
import lib.study.mobile.ApiUrls;
import lib.study.mobile.course.CourseListFragment;
import lib.study.mobile.course.poll.HomepagePoller;
import lib.study.mobile.fragment.BaseLazyFragment;
import com.campus.mobile.settings.ConfigCache;
import lib.study.mobile.group.market.GroupMarketFragment;
import app.model.Reserved;
import app.api.InviteCodeHelper;
import app.api.InviteCodeListener;
import lib.study.mobile.homepage.main.recommend.list.HomepageListFragment;
import app.home.active.MainPageFragment;
import lib.study.mobile.state.pending.PendingStateHelper;
import lib.study.mobile.vr.VrFragment;
import lib.study.mobile.web.view.listener.WebViewScrollListener;
import lib.study.mobile.webview.HomeWebViewManager;
import lib.study.mobile.webview.event.BackTopEvent;
import lib.study.mobile.webview.event.HomepageRefreshEvent;
import lib.study.scan.ScanLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Every page decision sets toolbarColor, which many later steps compare with R.color.home_toolbar
 * to choose black or white text and icons. Hosting in HomeActivity also changes the left action,
 * the swipe-back wrapper and the invite action.
 */
@NBSInstrumented
public class HomeFragment extends BaseLazyFragment {
    /**
     * The current web page child. loadHomepage replaces it each time a web page is chosen, and it
     * is null until then.
     */
    public WebAppViewerFragment webAppFragment;
    /**
     * Kept across page reloads so the course list is not re-created while it is still attached. It
     * is removed on logout.
     */
    public CourseListFragment courseFragment;
    public MainPageFragment widgetFragment;
    public CToolbar toolbar;
    public ViewFlipper viewFlipper;
    public MainTabTitle mainTabTitle;
    /**
     * Stays white until loadHomepage first sets it, so any styling done before then uses white.
     */
    public int toolbarColor = Color.WHITE;
    public NBSTraceUnit traceUnit;

    /**
     * Created in onActivityCreated. Methods that run from a posted or delayed task null-check it,
     * but setToolbarExpanded and restoreInviteCode do not.
     */
    public InviteCodeHelper inviteCodeHelper;
    /**
     * Receives events from the invite-code popup that inviteCodeHelper shows.
     */
    public InviteCodeHelper.InviteCodeCallback inviteCodeCallback = new InviteCodeHelper.InviteCodeCallback() {
        @Override
        public void onInviteCodeSelected(InviteCode inviteCode) {
            // The pending dwcode is cleared once the user picks a code. refreshInviteState reads
            // it to decide whether to keep the current code.
            InviteCodeHelper.setPendingDwcode(null);
            // Codes other than "000000" open HomeMicroAppActivity, and only while the fragment is
            // still attached, so a pick that arrives after detach does nothing.
            if (!"000000".equals(inviteCode.getDwcode()) && HomeFragment.this.isAdded()) {
                // 单位邀请码
                HomeMicroAppActivity.start(getActivity());
            }
        }

        @Override
        public void onPopupDismiss() {
            // Closing the popup collapses the title, which flips the arrow, shows the right action
            // again and restores the invite action text.
            HomeFragment.this.setToolbarExpanded(false);
        }

        @Override
        public void onRecordClick() {
            // 学习
            RecentRecordActivity.start(HomeFragment.this.getContext(), 1);
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public WebAppViewerFragment getCurrentWebAppFragment() {
        return webAppFragment;
    }

    /**
     * Returns true only when all three hold: the fragment after the last '#' has a "config" entry,
     * its JSON "model" is "teacher", and its "enc" equals the lower-cased MD5 of a fixed prefix
     * plus everything before that '#'. For example, for "u#config={...}", the hash covers prefix +
     * "u". A URL with no '#' returns false. Bad JSON or a missing config value throws, the
     * exception is caught, and the result is false.
     */
    private boolean hasTeacherConfig(String url) {
        try {
            Map<String, String> urlParams = parseUrlParams(url);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (TextUtil.isEqual(entry.getKey(), "config")) {
                    String configVaule = entry.getValue();
                    JSONObject jsonObject = new JSONObject(configVaule);
                    String modelVaule = jsonObject.optString("model");
                    String encValue = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        // Only the part before the last '#' is hashed, so the config itself is not
                        // part of the signed text.
                        String enc = Md5Utils.md5("gy?}1biq" + url.substring(0, index));
                        // encValue is lower-cased before comparing, so an upper-case hex hash in
                        // the config still matches.
                        if (TextUtil.isEqual(enc, encValue.toLowerCase()) &&
                                TextUtil.isEqual(modelVaule, "teacher")) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same signed check as hasTeacherConfig, but it requires the model "group". loadHomepage uses
     * it to choose the group market page.
     */
    private boolean hasGroupConfig(String url) {
        try {
            Map<String, String> urlParams = parseUrlParams(url);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (TextUtil.isEqual(entry.getKey(), "config")) {
                    String configVaule = entry.getValue();
                    JSONObject jsonObject = new JSONObject(configVaule);
                    String modelVaule = jsonObject.optString("model");
                    String encValue = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String enc = Md5Utils.md5("gy?}1biq" + url.substring(0, index));
                        if (TextUtil.isEqual(enc, encValue.toLowerCase()) &&
                                TextUtil.isEqual(modelVaule, "group")) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same signed check as hasTeacherConfig, but it requires the model "cx_recommend".
     * loadHomepage tests it after the RN check, so a URL matching both shows the widget page.
     */
    private boolean hasRecommendConfig(String url) {
        try {
            Map<String, String> urlParams = parseUrlParams(url);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (TextUtil.isEqual(entry.getKey(), "config")) {
                    String configVaule = entry.getValue();
                    JSONObject jsonObject = new JSONObject(configVaule);
                    String modelVaule = jsonObject.optString("model");
                    String encValue = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String enc = Md5Utils.md5("gy?}1biq" + url.substring(0, index));
                        if (TextUtil.isEqual(enc, encValue.toLowerCase()) &&
                                TextUtil.isEqual(modelVaule, "cx_recommend")) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * RN
     */
    private boolean hasRnConfig(String url) {
        try {
            Map<String, String> urlParams = parseUrlParams(url);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (TextUtil.isEqual(entry.getKey(), "config")) {
                    String configValue = entry.getValue();
                    JSONObject jsonObject = new JSONObject(configValue);
                    String modelVaule = jsonObject.optString("model");
                    String encValue = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String enc = Md5Utils.md5("gy?}1biq" + url.substring(0, index));
                        if (TextUtil.isEqual(enc, encValue.toLowerCase()) &&
                                TextUtil.isEqual(modelVaule, "cx_rn")) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * VR
     */
    private boolean isVrApp(String url) {
        // Unlike the other config checks, this one does not compare "enc": any config whose model
        // is "vr" matches. Because loadHomepage tests it first, it wins over every other page
        // type.
        try {
            Map<String, String> urlParams = parseUrlParamsAlt(url);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (TextUtil.isEqual(entry.getKey(), "config")) {
                    String configValue = entry.getValue();
                    JSONObject jsonObject = new JSONObject(configValue);
                    String modelVaule = jsonObject.optString("model");
                    if (TextUtil.isEqual(modelVaule, "vr")) {
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits the text after the first '#' on '&' and URL-decodes each key and value as UTF-8. Keys
     * keep their order in the LinkedHashMap, and a repeated key keeps its last value. For example,
     * "#a=1&b&c=" gives a="1", b=null and c=null. An item starting with '=' such as "=x" becomes
     * the undecoded key "=x" with value null. If the URL has no '#', indexOf gives -1, so the
     * whole URL is parsed.
     */
    private Map<String, String> parseUrlParams(String url) throws UnsupportedEncodingException {
        // indexOf finds the first '#', while the has*Config methods hash up to the last '#'. The
        // two match only when the URL has a single '#'.
        String configurationStr = url.substring(url.indexOf("#") + 1);//获取#后的数据
        String[] items = configurationStr.split("&");
        Map<String, String> results = new LinkedHashMap<>();
        if (items != null) {
            for (String item : items) {
                int index = item.indexOf("=");
                String key = index > 0 ? URLDecoder.decode(item.substring(0, index), "UTF-8") : item;
                String value = (index > 0 && item.length() > index + 1) ? URLDecoder.decode(item.substring(index + 1), "UTF-8") : null;
                results.put(key, value);
            }
        }
        return results;
    }

    /**
     * Same parsing as parseUrlParams. It is used only by isVrApp.
     */
    private Map<String, String> parseUrlParamsAlt(String url) throws UnsupportedEncodingException {
        String configurationStr = url.substring(url.indexOf("#") + 1);//获取#后的数据
        String[] items = configurationStr.split("&");
        Map<String, String> results = new LinkedHashMap<>();
        if (items != null) {
            for (String item : items) {
                int index = item.indexOf("=");
                String key = index > 0 ? URLDecoder.decode(item.substring(0, index), "UTF-8") : item;
                String value = (index > 0 && item.length() > index + 1) ? URLDecoder.decode(item.substring(index + 1), "UTF-8") : null;
                results.put(key, value);
            }
        }
        return results;
    }

    /**
     * Rebuilds the page from the helper's saved home invite code. It records that code's dwcode as
     * pending, copies the display name from the current code when there is one, and looks up the
     * toolbar background by the current code's dwcode.
     */
    private void restoreInviteCode() {
        InviteCode inviteCode = inviteCodeHelper.getHomeInviteCode();
        if (inviteCode != null) {
            InviteCodeHelper.setPendingDwcode(inviteCode.getDwcode());
            InviteCode activeCode = inviteCodeHelper.getCurrentInviteCode();
            if (activeCode != null) {
                inviteCode.setDisplayname(activeCode.getDisplayname());
            }
            ToolbarBackground toolbarBackground = inviteCodeHelper.getToolbarBackground(activeCode.getDwcode());
            setupHomepage(inviteCode, toolbarBackground);
        }
    }

    /**
     * The current code is kept only when its dwcode is "000000" or the pending dwcode is "000000".
     * For example, current "123" with pending "000000" is kept, while current "123" with no
     * pending code falls to the default. A kept code shows the saved home code under its display
     * name, or the default invite if none is saved. In either case, the kept dwcode is then saved.
     */
    private void refreshInviteState() {
        InviteCode activeInviteCode = inviteCodeHelper.getCurrentInviteCode();
        if (activeInviteCode == null || !Objects.equals(activeInviteCode.getDwcode(), "000000")) {
            if (!Objects.equals(InviteCodeHelper.getPendingDwcode(), "000000")) {
                activeInviteCode = null;
            }
        }
        if (activeInviteCode != null) {
            InviteCode inviteCode = inviteCodeHelper.getHomeInviteCode();
            if (inviteCode != null) {
                inviteCode.setDisplayname(activeInviteCode.getDisplayname());
                ToolbarBackground toolbarBackground = inviteCodeHelper.getToolbarBackground(activeInviteCode.getDwcode());
                setupHomepage(inviteCode, toolbarBackground);
            } else {
                showDefaultInvite();
            }
            inviteCodeHelper.saveDwcode(activeInviteCode.getDwcode());
        } else {
            showDefaultInvite();
        }
    }

    /**
     * Opens group creation only after AccountManager confirms a login, with the folder extra set
     * to "0".
     */
    public void showCreateGroup() {
        AccountManager.getInstance().runWithLogin(this, new AccountAction() {
            @Override
            public void onAuthorized() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Fires once. On the first ON_RESUME of the lifecycle it observes, it removes itself and
     * refreshes the invite state. It also removes itself on ON_DESTROY, so it is never left
     * registered. onLogin attaches it to the poller's lifecycle.
     */
    public GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                source.getLifecycle().removeObserver(this);
                refreshInviteState();
            } else if (event == Lifecycle.Event.ON_DESTROY){
                source.getLifecycle().removeObserver(this);
            }
        }
    };

    /**
     * Pushes toolbarColor to the host's status bar, but only when the host is MainTabActivity.
     */
    public void selectHomeTab() {
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).updateStatusBarColor(toolbarColor);
        }
    }

    public void openScanner() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        // Scan results come back under request code 991, delivered to whatever handles results for
        // that activity.
        ScanLauncher.startScan(getActivity(), 991, new ScanOptions.Builder().setSingleScan(true).build());
    }

    /**
     * Picks the first cached code with isActive == 1, or null when none is active, and builds the
     * page without a toolbar background. With null, setupHomepage uses no custom URL.
     */
    public void showDefaultInvite() {
        InviteCode defaultInviteCode = null;
        List<InviteCode> inviteCodes = InviteCodeManager.getInstance().getCache(getContext()).getList();
        for (InviteCode inviteCode : inviteCodes) {
            if (inviteCode.getIsActive() == 1) {
                defaultInviteCode = inviteCode;
                break;
            }
        }
        setupHomepage(defaultInviteCode, (ToolbarBackground) null);
    }

    /**
     * Resumed while the popup is expanded and paused otherwise. Its lifecycle also drives the
     * deferred refresh after login.
     */
    public HomepagePoller homepagePoller = new HomepagePoller();

    /**
     * Undoes onActivityCreated's registrations before super: it clears education state, releases
     * the poller, unregisters from EventBus and the account callbacks, and blanks the statistics
     * user info.
     */
    @Override
    public void onDestroyView() {
        EducationManager.getInstance().clear();
        homepagePoller.release();
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeCallback(this);
        StatisticsHelper.setUserInfo(getActivity(), "", "");
        super.onDestroyView();
    }

    /**
     * Calls to NBSFragmentSession and NBSTraceEngine only bracket lifecycle methods for tracing,
     * here and elsewhere.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
        super.onResume();
        // A task left pending in the poller counts as expanded, so the poller restarts after a
        // return even if the popup flag was false.
        if (toolbarExpanded || homepagePoller.hasPendingTask()) {
            toolbarExpanded = true;
            homepagePoller.resume();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeFragment.class.getName(), this);
        super.onPause();
        // The poller is paused on every pause and resumed in onResume only under the condition
        // above.
        homepagePoller.pause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
    }

    /**
     * Set from onVisibleChanged and forced to true in onResume when the poller has pending work.
     */
    public boolean toolbarExpanded;

    /**
     * When the popup expands, the web page is first checked for a needed reload, then the poller
     * follows the new state.
     */
    @Override
    public void onVisibleChanged(boolean expanded) {
        toolbarExpanded = expanded;
        if (expanded) {
            resetWebAppScroll();
        }
        if (toolbarExpanded) {
            homepagePoller.resume();
        } else {
            homepagePoller.pause();
        }
    }

    /**
     * Listeners are registered before loadEducation, so an early education result can reach
     * updateEducationTitle. EventBus registration is posted to the main handler and then run
     * through TaskRunner. refreshInviteState runs only after that registration attempt. The arrow
     * state is refreshed 400 ms later through the weak handler.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().addCallback(this, accountCallback);
        inviteCodeHelper = new InviteCodeHelper(this);
        InviteCodeManager.getInstance().register(this, inviteCodeListener);
        inviteCodeHelper.setCallback(inviteCodeCallback);
        loadEducation();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TaskRunner.execute(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        registerEventBus();
                    }
                });
            }
        });
        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateArrowState();
            }
        }, 400);
    }

    /**
     * The isRegistered guard keeps a second call from registering twice. Even if registering
     * throws, the invite state is still refreshed, so the first page gets built either way.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        refreshInviteState();
    }

    private boolean isInHomeActivity() {
        return getActivity() instanceof HomeActivity;
    }

    /**
     * Skipped while logged out. onLogin calls it again after a login.
     */
    private void loadEducation() {
        if (AccountManager.getInstance().isNotLoggedIn()) return;
        EducationManager.getInstance().observe(this, educationListener);
        EducationManager.getInstance().load();
    }

    /**
     * Every education update goes to the title.
     */
    public EducationManager.EducationCallback educationListener = () -> updateEducationTitle();

    public InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onCustomUrl(String customUrl) {
            return false;
        }

        @Override
        public void onInviteCodeChanged() {
            // Any invite-code change reloads the manager's data for this fragment. onCustomUrl
            // above returns false for every URL.
            InviteCodeManager.getInstance().refresh(HomeFragment.this);
        }
    };

    /**
     * Before inviteCodeHelper exists, the invite action is drawn as if the popup were closed.
     */
    private void updateArrowState() {
        boolean pop = false;
        if (inviteCodeHelper != null) {
            pop = inviteCodeHelper.isPopupShowing();
        }
        updateInviteAction(pop);
    }

    /**
     * Reacts to account changes so the page follows the logged-in user.
     */
    public AccountCallback accountCallback = new AccountCallbackAdapter() {
        @Override
        public void onLogout() {
            EducationManager.getInstance().clear();
            // The course list is removed with commitAllowingStateLoss, and any error is swallowed,
            // so logout still goes on to show the default invite.
            if (courseFragment != null && courseFragment.isAdded()) {
                try {
                    getChildFragmentManager().beginTransaction().remove(courseFragment).commitAllowingStateLoss();
                } catch (Throwable ignore) {
                }
            }
            showDefaultInvite();
        }

        @Override
        public void onLogin() {
            // If the poller is active, the refresh runs now. Otherwise it is deferred to the
            // poller's next resume through the one-shot lifecycleObserver.
            if (homepagePoller.isActive()) {
                refreshInviteState();
            } else {
                homepagePoller.getLifecycle().addObserver(lifecycleObserver);
            }
            // Registers the invite listener again after login, alongside the registration made in
            // onActivityCreated.
            InviteCodeManager.getInstance().register(HomeFragment.this, inviteCodeListener);
            loadEducation();
        }

        @Override
        public void onAccountUpdated() {
            InviteCodeManager.getInstance().refresh(HomeFragment.this);
        }
    };

    /**
     * The left action goes back inside HomeActivity and opens recent records elsewhere. The second
     * right action opens the invite menu. Both checks run on every click, but a view matches at
     * most one.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == HomeFragment.this.toolbar.getLeftAction()) {
                if (isInHomeActivity()) {
                    getActivity().onBackPressed();
                } else {
                    // 学习
                    RecentRecordActivity.start(HomeFragment.this.getContext(), 1);
                }
            }
            if (v == HomeFragment.this.toolbar.getRightAction2()) {
                showInviteMenu();
            }
        }
    };

    /**
     * Menu items come from R.array.home_popupwindow_unit, and each chosen text is matched against
     * the scan and invite-code strings. An item matching neither does nothing. A logged-out user
     * is sent to login instead of the invite screen.
     */
    private void showInviteMenu() {
        List<String> items = new ArrayList<>();
        String[] popupWindowMenu = getResources().getStringArray(R.array.home_popupwindow_unit);
        items.addAll(Arrays.asList(popupWindowMenu));
        toolbar.showPopupMenu(toolbar.getRightAction2(), items, new PopupSelector.OnPopupItemSelected() {
            @Override
            public void onItemSelected(String item) {
                if (Objects.equals(item, getString(R.string.to_scan))) {
                    openScanner();
                } else if (TextUtil.isEqual(item, getString(R.string.inviteCode_title))) {
                    if (AccountManager.getInstance().isNotLoggedIn()) {
                        AccountManager.getInstance().toLogin();
                    } else {
                        Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                        intent.putExtra("fromWhere", "home_update");
                        intent.putExtra("mustBindHome", 0);
                        // Started from the activity with request code 889, so the result goes to
                        // the activity, not to this fragment.
                        getActivity().startActivityForResult(intent, 889);
                    }
                }
            }
        });
    }

    /**
     * Handles only clicks on mainTabTitle. A fast repeat click is dropped, and login is required
     * before the popup opens. The enter and exit instrumentation calls are paired on every path.
     */
    public View.OnClickListener homeIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (v == mainTabTitle) {
                AccountManager.getInstance().runWithLogin(HomeFragment.this, new AccountAction() {
                    @Override
                    public void onAuthorized() {
                        setToolbarExpanded(true);
                        MobclickAgent.onEvent(AppContext.getInstance().getContext(), "home_iclist");
                    }
                });
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Refreshes ConfigCache when its cached text is not empty. It then styles the right actions:
     * black on the home_toolbar colour and white on any custom colour. With the popup open, the
     * second right action shows the hide text at 15dp, in 0xFF0099FF or white, with no icon. With
     * it closed, it is reset in HomeActivity; elsewhere it shows the invite-code text at 8dp with
     * a scan icon above it.
     */
    private void updateInviteAction(boolean pop) {
        if (StringUtils.isNotEmpty(ConfigCache.read(getContext()).toString())) {
            ConfigCache.update(getContext());
        }
        TextView action = toolbar.getRightAction();
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            action.setTextColor(Color.BLACK);
        } else {
            action.setTextColor(Color.WHITE);
        }

        ActionView action2 = toolbar.getRightAction2();
        if (pop) {
            action2.setActionText(getString(R.string.string_home_toolbar_hide));
            action2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                action2.setTextColor(0xFF0099FF);
            } else {
                action2.setTextColor(Color.WHITE);
            }
            action2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            action2.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 0));
        } else {
            if (isInHomeActivity()) {
                action2.reset();
            } else {
                String text =  getString(R.string.inviteCode_title);
                Logger.log("in :" + text);
                action2.setActionText(text);
                action2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                    action2.setTextColor(Color.BLACK);
                    action2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
                } else {
                    action2.setTextColor(Color.WHITE);
                    action2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
                }
                action2.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 2));
            }
        }
    }

    /**
     * Expanding opens the popup, points the arrow up and hides the right action. Collapsing does
     * not close the popup itself, because it is the helper's dismiss callback that calls it with
     * false.
     */
    private void setToolbarExpanded(boolean expanded) {
        if (expanded) {
            inviteCodeHelper.showPopup(toolbar);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                mainTabTitle.setArrow(R.drawable.blue_ic_up);
            } else {
                mainTabTitle.setArrow(R.drawable.white_ic_up);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            updateInviteAction(true);
        } else {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                mainTabTitle.setArrow(R.drawable.blue_ic_down);
            } else {
                mainTabTitle.setArrow(R.drawable.white_ic_down);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            updateInviteAction(false);
        }
    }

    /**
     * Type 1 turns the right action into "new course". Any other value clears its text and
     * listener.
     */
    public void showNewCourseAction(int type) {
        if (type == 1) {
            toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
            toolbar.getRightAction().setOnClickListener(createCourseClickListener);
        } else {
            toolbar.getRightAction().reset();
            toolbar.getRightAction().setOnClickListener(null);
        }
    }

    /**
     * Same fast-click guard as the title listener, then opens course creation.
     */
    public View.OnClickListener createCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            openCreateCourse();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Same fast-click guard, then group creation, which requires login.
     */
    public View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            showCreateGroup();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Opens course creation with fixed extras: folderId -1 and mode 30721.
     */
    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 30721);
        startActivity(intent);
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it stores the invite code's fid on the
     * account, chooses the page URL, and loads the page, which sets toolbarColor. Only after that
     * does it style the toolbar, title and arrow from toolbarColor, so the styling always uses the
     * newly chosen colour.
     */
    public void setupHomepage(InviteCode inviteCode, ToolbarBackground toolbarBackground) {
        if (!isAdded()) {
            return;
        }
        Logger.log("setupHomepage");
        String customUrl;
        if (inviteCode != null) {
            try {
                final long fid = inviteCode.getFid();
                // Writes the invite's fid into the account as wfwfid before the page loads.
                AccountManager.getInstance().updateAccount(new AccountMutator() {
                    @Override
                    public boolean update(MsAccount account) {
                        account.setWfwfid(fid);
                        return true;
                    }
                });
                if (toolbarBackground == null) {
                    InviteCode activeCode = null;
                    for (InviteCode code : InviteCodeManager.getInstance().getCache(getContext()).getList()) {
                        if (code.getIsActive() == 1) {
                            activeCode = code;
                            break;
                        }
                    }
                    if (activeCode != null && Objects.equals(activeCode.getDwcode(), "000000")) {
                        inviteCodeHelper.getToolbarBackground(activeCode.getDwcode());
                    }
                }
                // When AppConfig.customUrl is set and enabled, only dwcode "000000" gets that URL,
                // and every other code gets none. Otherwise the invite's own weburl is used,
                // falling back to a non-blank AppConfig.customUrl. Any exception while choosing
                // leaves the URL null.
                if (!StringUtils.isEmpty(AppConfig.customUrl) && AppConfig.customUrlEnabled) {
                    if (!TextUtil.isBlank(AppConfig.customUrl) && Objects.equals("000000", inviteCode.getDwcode())) {
                        customUrl = AppConfig.customUrl;
                    } else {
                        customUrl = null;
                    }
                } else {
                    customUrl = inviteCode.getWeburl();
                    if (StringUtils.isEmpty(customUrl)) {
                        if (!TextUtil.isBlank(AppConfig.customUrl)) {
                            customUrl = AppConfig.customUrl;
                        } else {
                            customUrl = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                customUrl = null;
            }
        } else {
            customUrl = null;
        }
        String displayName = inviteCode != null ? inviteCode.getDisplayname() : null;
        if (displayName == null) {
            displayName = getResources().getString(R.string.tab_home);
        }
        mainTabTitle.setTitle(displayName);
        updateEducationTitle();
        // loadHomepage may still replace customUrl with AppConfig.customUrl when customUrlEnabled
        // is set.
        loadHomepage(inviteCode, customUrl);
        // Posted so the status bar is updated after this pass, using the colour loadHomepage just
        // set.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                selectHomeTab();
            }
        });
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            mainTabTitle.setTitleColor(Color.BLACK);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            mainTabTitle.setTitleColor(Color.WHITE);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }
        updateArrowState();
        if (!isInHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        // The arrow is hidden when a custom URL is enabled or the user is logged out. Otherwise it
        // points up or down to match whether the popup is showing, in blue or white by toolbar
        // colour.
        if (AppConfig.customUrlEnabled) {
            mainTabTitle.getArrow().setVisibility(View.GONE);
        } else if (!AccountManager.getInstance().isNotLoggedIn()) {
            mainTabTitle.getArrow().setVisibility(View.VISIBLE);
            boolean pop = false;
            if (inviteCodeHelper != null) {
                pop = inviteCodeHelper.isPopupShowing();
            }
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                if (pop) {
                    mainTabTitle.setArrow(R.drawable.blue_ic_up);
                } else {
                    mainTabTitle.setArrow(R.drawable.blue_ic_down);
                }
            } else if (pop) {
                mainTabTitle.setArrow(R.drawable.white_ic_up);
            } else {
                mainTabTitle.setArrow(R.drawable.white_ic_down);
            }
        } else {
            mainTabTitle.getArrow().setVisibility(View.GONE);
        }
        // Outside HomeActivity, dwcode "000000" shows the second right action. Every path in this
        // block leaves the left action hidden.
        if (!isInHomeActivity()) {
            if (inviteCode != null) {
                if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                    toolbar.getLeftAction().setVisibility(View.GONE);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                } else if (isInHomeActivity()) {
                    if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                    } else {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                    }
                } else {
                    if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_24dp);
                    } else {
                        toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_white_24dp);
                    }
                    toolbar.getLeftAction().setVisibility(View.GONE);
                }
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }

    public HomepageListFragment homepageListFragment;
    /**
     * Chooses one child page and the toolbar colour from the URL. Branches are tried in this
     * order: VR, signed teacher, signed group, signed RN or empty URL, signed recommend, then a
     * plain web page. Each flipper child index matches its container: 0 web, 1 VR, 2 course, 3
     * group, 4 widget, 5 list. Any error is caught and printed, which can leave the previous page
     * shown.
     */
    private void loadHomepage(InviteCode inviteCode, String customUrl) {
        try {
            // AppConfig.customUrl, when enabled and not blank, overrides whatever URL the caller
            // chose.
            if (AppConfig.customUrlEnabled) {
                if (!TextUtil.isBlank(AppConfig.customUrl)) {
                    customUrl = AppConfig.customUrl;
                }
            }
            String customizeColor = null;
            if (StringUtils.isNotEmpty(customUrl)) {
                URL url = new URL(customUrl);
                // Looks for a "customizecolor" entry in the map HttpHeaderFetcher.getParams
                // returns for the URL. If the key appears, the first value is used.
                Set<Map.Entry<String, List<String>>> entrys = HttpHeaderFetcher.getParams(url).entrySet();
                for (Map.Entry<String, List<String>> entry : entrys) {
                    if (TextUtil.isEqual(entry.getKey(), "customizecolor")) {
                        List<String> values = entry.getValue();
                        if (values != null && !values.isEmpty()) {
                            customizeColor = values.get(0);
                        }
                    }
                }
            }
            // Resets to the default colour on every load, so a colour from an earlier page does
            // not carry over.
            toolbarColor = getResources().getColor(R.color.home_toolbar);
            if (StringUtils.isNotEmpty(customizeColor)) {
                try {
                    String coloStr = customizeColor.replace("0x", "").trim().toUpperCase();
                    // Parses the colour as hex and forces full opacity. For example, "0x1A2B3C"
                    // becomes "1A2B3C", which gives 0x1A2B3C, then 0xFF1A2B3C. If parsing fails,
                    // the default colour stays.
                    toolbarColor = Integer.parseInt(coloStr, 16);
                    toolbarColor |= 0xff000000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no colour given, the default colour's low 24 bits are appended so the page
                // can match the toolbar. For example, 0xFFF5F5F5 becomes "0xF5F5F5", added with
                // '&' or '?' depending on whether the URL already has a query. A URL that already
                // contains "customizecolor" is left as is.
                if (StringUtils.isNotEmpty(customUrl) && !customUrl.contains("customizecolor")) {
                    String str = String.format("0x%06X", (0xFFFFFF & toolbarColor));
                    if (customUrl.contains("?")) {
                        customUrl += "&customizecolor=" + str;
                    } else {
                        customUrl += "?customizecolor=" + str;
                    }
                }

            }
            // Clears any earlier "new course" or "new group" action before the chosen branch sets
            // its own.
            toolbar.getRightAction().reset();
            toolbar.getRightAction().setOnClickListener(null);

            WebViewerParams params = null;
            if (isVrApp(customUrl)) {
                // VR界面
                VrFragment vrFragment = new VrFragment();
                Bundle bundle = new Bundle();
                bundle.putString("vrUrl", customUrl);
                vrFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container1, vrFragment)
                        .commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(1);
            } else if (hasTeacherConfig(customUrl)) {
                // 班级模式(教师端)
                if (AccountManager.getInstance().isWebCourseEnabled()) {
                    params = new WebViewerParams();
                    params.setUrl(ApiUrls.getCourseUrl());
                    params.setTitle("课程");
                    params.setUseClientTool(0);
                    params.setCanPull(true);
                } else {
                    toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
                    toolbar.getRightAction().setOnClickListener(createCourseClickListener);
                    // Reuses the course list while it is still attached and only adds it when it
                    // is not. Its search bar takes the toolbar colour.
                    if (courseFragment == null || (!courseFragment.isAdded())) {
                        courseFragment = new CourseListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("toolBar", 2);
                        bundle.putInt("searchBarBackgroundColor", toolbarColor);
                        courseFragment.attachHost(this);
                        courseFragment.setArguments(bundle);
                    }
                    if (!courseFragment.isAdded()) {
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, courseFragment).commitAllowingStateLoss();
                    }
                    viewFlipper.setDisplayedChild(2);
                }
            } else if (hasGroupConfig(customUrl)) {
                // 群组
                toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_group));
                toolbar.getRightAction().setOnClickListener(createGroupClickListener);
                // A new group market fragment replaces the old one on every load. Its own toolbar
                // and search bar are turned off, and the market is turned on.
                GroupMarketFragment marketFragment = new GroupMarketFragment();
                Bundle marketBundle = new Bundle();
                marketBundle.putBoolean("toolbarEnable", false);
                marketBundle.putBoolean("searchbarEnable", false);
                marketBundle.putBoolean("groupMarketEnable", true);
                marketFragment.setArguments(marketBundle);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container3, marketFragment).commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(3);
            } else if (hasRnConfig(customUrl)||StringUtils.isEmpty(customUrl)) {
                //小部件
                if (widgetFragment == null || (!widgetFragment.isAdded())) {
                    widgetFragment = new MainPageFragment();
                }
                if (!widgetFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container4, widgetFragment).commitAllowingStateLoss();
                }
                viewFlipper.setDisplayedChild(4);
            } else if (hasRecommendConfig(customUrl)) {
                // 首页列表
                if (homepageListFragment == null || (!homepageListFragment.isAdded())) {
                    homepageListFragment = new HomepageListFragment();
                }
                // An attached list is refreshed instead of re-added, so reloads keep the same
                // fragment.
                if (!homepageListFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container5, homepageListFragment).commitAllowingStateLoss();
                } else {
                    homepageListFragment.refresh();
                }
                viewFlipper.setDisplayedChild(5);
            } else {
                // 其他模式
                params = new WebViewerParams();
                params.setUrl(customUrl);
                params.setUseClientTool(0);
                params.setCanPull(true);
            }
            // params is set only in the web-course teacher mode and in the fallback. The old web
            // fragment is removed first, so just one is hosted in fragment_container.
            if (params != null) {
                if (webAppFragment != null && webAppFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().remove(webAppFragment).commitAllowingStateLoss();
                    webAppFragment = null;
                }
                webAppFragment = WebAppViewerFragment.create(params);
                webAppFragment.setToolbarColor(toolbarColor);
                webAppFragment.setOnWebScrollListener(webViewScrollListener);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, webAppFragment)
                        .commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * In HomeActivity, this refreshes the account and wraps the root in a SwipeBackLayout whose
     * gesture is turned off, because the inner instanceof test always passes there. A swipe back,
     * if one is reported, presses back.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        if (isInHomeActivity()) {
            AccountManager.getInstance().refreshAccount();
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
            swipeBackLayout.init();
            if (getActivity() instanceof HomeActivity) {
                swipeBackLayout.setEnableGesture(false);
            }
            swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            View result =  swipeBackLayout.attachTo(rootView);
            NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");
            return result;
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.elnoren.mobile.resource.home.HomeFragment");

        return rootView;
    }

    /**
     * Adds 10dp to the left action's right padding and makes a toolbar tap forward to the web page
     * when one is attached. It puts MainTabTitle in place of the standard title view. The first
     * invite-action draw happens here, before any page sets toolbarColor, so it uses white.
     */
    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        View leftLayout = toolbar.getLeftActionLayout();
        leftLayout.setPadding(leftLayout.getPaddingLeft(),
                leftLayout.getPaddingTop(),
                leftLayout.getPaddingRight() + DensityUtils.dp2px(getContext(), 10),
                leftLayout.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (webAppFragment != null && webAppFragment.isAdded()) {
                    webAppFragment.onToolbarClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (isInHomeActivity()) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        mainTabTitle = new MainTabTitle(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.getTitleLayout().addView(mainTabTitle, lp);
        mainTabTitle.setOnClickListener(homeIconClickListener);
        toolbar.getTitleView().setVisibility(View.GONE);
        updateInviteAction(false);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.vf_fragment);
    }

    /**
     * Starts a preload of index 0 once the page has scrolled more than three screen heights, if
     * the manager allows it. For example, on a 2000 px screen, the preload starts when scrollY
     * passes 6000.
     */
    public WebViewScrollListener webViewScrollListener = new WebViewScrollListener() {
        @Override
        public void onScroll(WebView v) {
            int heightPixelsPreload = v.getScrollY();
            int screen = getResources().getDisplayMetrics().heightPixels;
            if (heightPixelsPreload > screen * 3 && HomeWebViewManager.getInstance().canPreload(getContext())) {
                // 可以预加载
                HomeWebViewManager.getInstance().setPreloadIndex(0);
                HomeWebViewManager.getInstance().preload();
            }
        }
    };

    /**
     * A non-zero AppConfig.mode, or the education "已工作", shows the invite title. Any other
     * non-empty education shows the education title, and an empty one leaves the title unchanged.
     * The name, possibly "", is always passed to the helper when the helper exists.
     */
    private void updateEducationTitle() {
        Education edu = EducationManager.getInstance().getEducation();
        String educationName = "";
        if (edu != null) {
            educationName = edu.getEducationName();
        }
        if (AppConfig.mode != 0) {
            mainTabTitle.setTitle(mainTabTitle.getInviteTitle());
        } else {
            if (StringUtils.isNotEmpty(educationName)) {
                if ("已工作".equals(educationName)) {
                    mainTabTitle.setTitle(mainTabTitle.getInviteTitle());
                } else {
                    mainTabTitle.setEducationTitle(educationName);
                }
            }
        }
        if (inviteCodeHelper != null) {
            inviteCodeHelper.setEducationName(educationName);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only tab 0 is handled, and it scrolls the web page back to the top when one is attached.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event) {
        if (event.getTab() == 0) {
            Fragment fragment = getCurrentWebAppFragment();
            if (fragment != null && fragment.isAdded()) {
                getCurrentWebAppFragment().scrollWebView(0, 0);
            }
        }
    }

    /**
     * If a pending time is recorded, a WebAppViewerFragment in R.id.fragment_container is reloaded and
     * the time is cleared. The reset flag then stops the logged-out check from reloading it a
     * second time.
     */
    private void resetWebAppScroll() {
        boolean reset = false;
        if (PendingStateHelper.getPendingTime(getActivity()) > 0) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).reload(1);
                PendingStateHelper.setPendingTime(getActivity(), 0L);
                reset = true;
            }
        }
        if (!reset && AccountManager.getInstance().isNotLoggedIn()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).reload(1);
            }
        }
    }

    /**
     * Any refresh event rebuilds the page from the default active invite code, unless the host is
     * finishing.
     */
    @Subscribe
    public void refreshHomepage(HomepageRefreshEvent event) {
        if (isFinishing()) return;
        showDefaultInvite();
    }

    /**
     * A config change only redraws the title from the current education.
     */
    @Subscribe
    public void onReceiveConfigChange(Reserved event) {
        updateEducationTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HomeFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HomeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
