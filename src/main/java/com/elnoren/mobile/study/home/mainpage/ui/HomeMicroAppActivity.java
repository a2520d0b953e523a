/*
 * Hosts a web app market page inside a toolbar screen and lets the user switch between invite
 * codes through a popup anchored to the toolbar. onCreate builds the views first and then
 * subscribes to MicroInviteCodeManager. Its callback stores the loaded InviteCodeData and picks
 * the active code for the title. Tapping the title toggles the InviteCodePopup; its callbacks
 * onClose and onCodeSelected either collapse the title or switch the current code, and a switch
 * reloads the embedded WebAppViewerFragment. The second right action either closes an open popup
 * or opens RecordManagerActivity, choosing the entry point from hasRecords; inviteCodeData and
 * inviteCode are the state shared by the popup, the title and that launcher.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.micro.MicroInviteCodeManager;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import app.mobile.core.util.DensityUtils;
import app.home.invite.ui.InviteCodePopup;
import app.web.WebLauncher;

@NBSInstrumented
public class HomeMicroAppActivity extends BaseActivity implements View.OnClickListener, InviteCodePopup.PopupCallback {

    /**
     * Root of the two page URLs below: APP_MARKET_URL is loaded into the embedded fragment and
     * SEARCH_APP_URL is opened by the search action.
     */
    public static final String BASE_URL = "https://v1.portal.example/";
    public static final String APP_MARKET_URL = BASE_URL + "mobile/appMarket";
    public static final String SEARCH_APP_URL = BASE_URL + "mobile/searchAppPage";

    public CToolbar toolbar;
    public WebAppViewerFragment webAppFragment;
    /**
     * Popup listing invite codes; its isShowing state decides whether a title tap expands or
     * collapses, and whether the second right action dismisses it.
     */
    public InviteCodePopup presenter;

    /**
     * Set only by the invite-code listener, so it stays null until the first load arrives; the
     * popup is shown with whatever it holds at that moment.
     */
    public InviteCodeData inviteCodeData;
    /**
     * The code shown in the title: either the last active entry found in inviteCodeData or the one
     * the user picked in the popup.
     */
    public InviteCode inviteCode;
    /**
     * Chooses between opening records for the current code and opening the record manager; only
     * setHasRecords changes it, so it starts false.
     */
    public boolean hasRecords;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after loading begins, so the measured span
        // covers layout, view setup and the invite-code request.
        NBSTraceEngine.startTracing(HomeMicroAppActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_micro_app);
        // Views must exist before loadInviteCodes runs, because its callback writes the title into
        // toolbar.
        initViews();
        loadInviteCodes();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadInviteCodes() {
        // Observation starts before the listener is registered; each onInviteCodesChanged replaces
        // inviteCodeData wholesale and recomputes the title.
        MicroInviteCodeManager.getInstance().observeInviteCodes();
        MicroInviteCodeManager.getInstance().registerListener(this, new MicroInviteCodeManager.InviteCodeListener() {
            @Override
            public void onInviteCodesChanged(InviteCodeData data) {
                inviteCodeData = data;
                refreshInviteCodeTitle();
            }

            @Override
            public boolean onError(String message) {
                return false;
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getTitleView().setOnClickListener(this);
        toolbar.setOnActionClickListener(actionListener);
        // Starts in the collapsed look, with the search icon visible and the menu icon on the
        // second action.
        updateToolbarActions(false);

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(APP_MARKET_URL);
        webViewerParams.setUseClientTool(0);
        webAppFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // commitAllowingStateLoss adds the fragment even if state has already been saved, at the
        // cost of the transaction not being restored in that case.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, webAppFragment)
                .commitAllowingStateLoss();

        // Created after the toolbar; onClick and the action listener both call
        // presenter.isShowing, so it must exist before any tap.
        presenter = new InviteCodePopup(this);
        presenter.setCallback(this);
    }

    public CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                WebLauncher.launch(HomeMicroAppActivity.this, "", SEARCH_APP_URL);
            } else if (view == toolbar.getRightAction2()) {
                // While the popup is open, updateToolbarActions(true) has turned this action into
                // a text button, so here it closes the popup instead of navigating.
                if (presenter.isShowing()) {
                    presenter.dismiss();
                } else {
                    if (hasRecords) {
                        // Uses inviteCode, which is set only after a load with an active entry or
                        // after a popup choice; fid is turned into a string by concatenation.
                        RecordManagerActivity.startByFid(HomeMicroAppActivity.this,
                                inviteCode.getFid() + "", inviteCode.getDwcode());
                    } else {
                        RecordManagerActivity.startManage(HomeMicroAppActivity.this);
                    }
                }
            }
        }
    };

    private void refreshInviteCodeTitle() {
        if (inviteCodeData == null) return;
        // Keeps the last active entry: for codes A(isActive 1), B(0), C(1) the title becomes C. If
        // none is active, inviteCode keeps its earlier value, which may be null.
        for (InviteCode code : inviteCodeData.getList()) {
            if (code.getIsActive() == 1) {
                inviteCode = code;
            }
        }
        if (inviteCode != null) {
            toolbar.setTitle(inviteCode.getDisplayname());
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            toolbar.getTitleView().setVisibility(View.VISIBLE);
        } else {
            // With no code to show, the title and its dropdown arrow are hidden rather than left
            // blank.
            toolbar.getTitleView().setVisibility(View.GONE);
        }
    }

    private void updateToolbarActions(boolean open) {
        // Expanded look: search is hidden and the second action becomes a text button with no icon
        // and no icon padding.
        if (open) {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getRightAction2().setCompoundDrawablePadding(DensityUtils.dp2px(this, 0));
        } else {
            // Collapsed look restores the search icon and clears the text, so only the menu icon
            // shows.
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_main_micro_search, 0);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction2().setActionText("");
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the arrow and the right actions in step with the popup; the false branch only resets
     * the toolbar and does not dismiss the popup itself.
     */
    private void setTitleExpanded(boolean expanded) {
        if (expanded) {
            presenter.showWithData(toolbar, inviteCodeData);
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            updateToolbarActions(true);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            updateToolbarActions(false);
        }
    }

    public void setHasRecords(boolean hasRecords) {
        this.hasRecords = hasRecords;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == toolbar.getTitleView()) {
            // The popup's current visibility decides the direction, so a tap while it is open
            // collapses it.
            boolean showing = presenter.isShowing();
            if (showing) {
                presenter.dismiss();
            }
            setTitleExpanded(!showing);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onClose() {
        setTitleExpanded(false);
    }

    @Override
    public void onCodeSelected(InviteCode code) {
        if (code == null) return;
        // The chosen code is merged into inviteCodeData even when it matches the current one.
        MicroInviteCodeManager.insertInviteCode(inviteCodeData, code);
        // Codes are compared by dwcode, so picking the code already shown leaves the title and
        // page alone and avoids a reload.
        if (inviteCode == null || !inviteCode.getDwcode().equals(code.getDwcode())) {
            inviteCode = code;
            toolbar.setTitle(code.getDisplayname());
            // isAdded keeps load from running on a fragment that is not attached yet.
            if (webAppFragment != null && webAppFragment.isAdded()) {
                webAppFragment.load();
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeMicroAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(HomeMicroAppActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HomeMicroAppActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the monitoring agent around the super calls, keyed by
        // class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(HomeMicroAppActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HomeMicroAppActivity.class.getName());
        super.onStop();
    }
}
