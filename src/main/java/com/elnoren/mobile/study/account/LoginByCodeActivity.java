/*
 * Lets a user sign in with a phone number and a one-time code. The account field is prefilled from
 * the first saved account record. Requesting a code sends it through AccountManager and starts a
 * one-second countdown on timerHandler. Logging in checks both fields and the agreement checkbox
 * before calling loginByCode. Results come back through accountCallback (code sending) and
 * loginCallback (loading overlay, saving the account, binding), and an account-change callback
 * closes the page. The country code starts at 86 and is replaced by the result from
 * NationalCodeActivity.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.app.account.callback.AccountCallback;
import app.account.callback.AccountCallbackAdapter;
import lib.app.account.callback.LoginCallback;
import e.g.r.k.KeyboardUtils;
import app.common.util.ToastUtils;
import core.common.library.activity.BaseActivity;
import lib.app.base.ui.state.AccountStateListener;
import app.base.ui.bottombar.BottomBarController;
import e.g.r.p.EmptyUtils;
import lib.app.mobile.account.helper.AccountNavigator;
import lib.app.mobile.account.helper.WindowInsetListener;
import app.toolbar.TipsPopup;
import lib.app.web.protocol.ProtocolManager;
import app.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LoginByCodeActivity extends BaseActivity {
    /**
     * Request code passed to NationalCodeActivity.startForResult and matched in onActivityResult;
     * only results carrying it update the country code.
     */
    public static final int NATIONAL_CODE_REQUEST = 39321;

    public TextView leftView;
    public TextView titleView;

    public EditText accountInput;
    public ImageView clearAccountView;

    public EditText passwordInput;
    public TextView requestCodeView;

    public Button loginButton;
    public View loadingView;

    public TextView nationalCodeView;
    public CheckBox agreementCheckBox;
    public TipsPopup agreementPopup;
    public NBSTraceUnit traceUnit;

    /**
     * Country calling code without the plus sign, sent with both the code request and the login;
     * the view shows it with a leading plus.
     */
    public String countryCode = "86";

    /**
     * Static, so it is shared by every instance of this activity in the process and reopening the
     * page still enforces the 60-second gap between requests. It starts at zero, so the first
     * request always passes the check.
     */
    public static long lastSendTime;
    /**
     * Runs the countdown ticks; onDestroy clears it so no tick touches views after the activity is
     * gone.
     */
    public Handler timerHandler = new Handler();
    /**
     * Holds the delayed dismissal of the agreement popup; onPause clears it before closing the
     * popup directly.
     */
    public Handler dismissHandler = new Handler();

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Taps that CommonUtils reports as too fast are dropped, but the instrumentation exit
            // call still runs so enter and exit stay paired.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int viewId = v.getId();
            if (viewId == R.id.tv_left) {
                // 点击左侧退出按钮
                onBackPressed();
            } else if (viewId == R.id.iv_clear_account) {
                // 点击清除已输入账号按钮
                accountInput.setText("");
            } else if (viewId == R.id.tv_request_code) {
                // 请求验证码
                requestVerificationCode();
            } else if (viewId == R.id.btn_login) {
                // 验证码登录
                login();
            } else if (viewId == R.id.tv_national_code) {
                // 点击国家地区文本
                NationalCodeActivity.startForResult(LoginByCodeActivity.this, NATIONAL_CODE_REQUEST);
            } else if (viewId == R.id.tv_privacy_policy) {
                // 点击隐私政策文本
                WebLink weblink = new WebLink().setUrl("https://portal.example/agree/privacyPolicy?appId=YOUR_APP_ID");
                ProtocolManager.getInstance().getWebLauncher().open(LoginByCodeActivity.this, weblink);
            } else if (viewId == R.id.tv_user_agreement) {
                // 点击用户协议文本
                WebLink weblink = new WebLink().setUrl("https://portal.example/html/agree/userAgreement.html");
                ProtocolManager.getInstance().getWebLauncher().open(LoginByCodeActivity.this, weblink);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        // Only the code field gets this listener. The Done action or a hardware Enter (IME_NULL)
        // submits the login, and returning true consumes the event; any other action returns false
        // and keeps its default handling.
        if (v.getId() == R.id.et_password && (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_NULL)) {
            login();
            return true;
        }

        return false;
    };

    /**
     * Receives the outcome of sendVerificationCode. Success and error both just toast
     * AccountManager's message, and onStart has nothing to do because the countdown is already
     * running before the request goes out.
     */
    public AccountCallback accountCallback = new AccountCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String msg) {
            ToastUtils.show(LoginByCodeActivity.this, msg);
        }

        @Override
        public void onError(String msg) {
            ToastUtils.show(LoginByCodeActivity.this, msg);
        }
    };

    /**
     * Drives the loading overlay and the steps after loginByCode answers.
     */
    public LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginEnd() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoginStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginSuccess(String account) {
            // An empty account name is not saved, so the remembered records that initViews reads
            // are only written with a real account.
            if (EmptyUtils.isNotEmpty(account)) {
                // 保存账号以便再次登录
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setAccount(account);
                WindowInsetListener.saveAccountRecord(LoginByCodeActivity.this, accountRecord);
            }
        }

        @Override
        public void onLoginError(String errMsg) {
            // Hides the overlay here as well as in onLoginEnd, so the form is usable again once
            // the error toast shows.
            loadingView.setVisibility(View.GONE);
            ToastUtils.show(LoginByCodeActivity.this, errMsg);
        }

        // Passes the sign and token from the login result to the bind-account page rather than
        // finishing here.
        @Override
        public void onBindAccount(String sign, String token) {
            // 绑定权限账号
            AccountNavigator.openBindAccount(LoginByCodeActivity.this, sign, token);
        }
    };

    /**
     * Registered with the bottom bar in onCreate; it intercepts for as long as AccountManager
     * reports that login is required.
     */
    public AccountStateListener accountStateListener = new AccountStateListener() {
        @Override
        public boolean shouldIntercept() {
            return AccountManager.getInstance().isLoginRequired();
        }
    };

    @Override
    public void onBackPressed() {
        // While login is required the back press is swallowed, so the page cannot be left without
        // signing in. The left button calls this method too, so it is blocked the same way.
        if (!AccountManager.getInstance().isLoginRequired()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after
        // initViews, so the span covers layout inflation and view setup.
        NBSTraceEngine.startTracing(LoginByCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        BottomBarController.from(this).setAccountStateListener(accountStateListener);
        setupAccountListener();
        // Must follow setContentView, because every findViewById in it needs the inflated layout.
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Removing callbacks with a null token drops every pending countdown tick, so startCountdown
     * cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        // 去除定时任务
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Closes what is showing when the page leaves the foreground. The pending timed dismissal
        // is cancelled first, then the popup is dismissed directly if it was ever created.
        super.onPause();

        // 停止所有弹出框
        dismissHandler.removeCallbacksAndMessages(null);

        if (agreementPopup != null) {
            agreementPopup.getPopupWindow().dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the country picker is read; a cancelled picker leaves
        // countryCode as it was.
        if (requestCode == NATIONAL_CODE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data == null) return;

            Bundle args = data.getExtras();
            if (args == null) return;

            NationalCode nationalCode = args.getParcelable("nationalCode");
            // An empty code keeps the previous country, so +86 stays in both the view and
            // countryCode.
            if (!StringUtils.isEmpty(nationalCode.getCode())) {
                nationalCodeView.setText("+" + nationalCode.getCode());
                countryCode = nationalCode.getCode();
            }
        }
    }

    private void setupAccountListener() {
        // Registered with this activity as owner; any account change reported by AccountManager
        // closes the page.
        AccountManager.getInstance().addAccountCallback(this, new AccountCallbackAdapter() {
            @Override
            public void onAccountChanged() {
                // 关闭当前页面
                finish();
            }
        });
    }

    private void initViews() {
        leftView = findViewById(R.id.tv_left);
        leftView.setOnClickListener(clickListener);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.login_phone_number);

        accountInput = findViewById(R.id.et_account);
        // Shows the clear button only while the field has text. The watcher dereferences
        // clearAccountView, which is looked up just below, so the prefill that sets text further
        // down must stay after that lookup.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearAccountView.setVisibility(View.VISIBLE);
                } else {
                    clearAccountView.setVisibility(View.GONE);
                }
            }
        });

        clearAccountView = findViewById(R.id.iv_clear_account);
        clearAccountView.setOnClickListener(clickListener);

        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(editorActionListener);

        requestCodeView = findViewById(R.id.tv_request_code);
        requestCodeView.setOnClickListener(clickListener);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        nationalCodeView = findViewById(R.id.tv_national_code);
        nationalCodeView.setOnClickListener(clickListener);

        TextView privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        privacyPolicyView.setOnClickListener(clickListener);

        TextView userAgreementView = findViewById(R.id.tv_user_agreement);
        userAgreementView.setOnClickListener(clickListener);

        agreementCheckBox = findViewById(R.id.cb_selected);

        // Only the first record is used for the prefill; with no records the field stays blank.
        List<AccountRecord> list = WindowInsetListener.getAccountRecords(LoginByCodeActivity.this);

        if (EmptyUtils.isNotEmpty(list)) {
            // 自动填充登录过的帐号
            accountInput.setText(list.get(0).getAccount());
            // Puts the cursor after the filled number. Focus then moves to the code field, since
            // the number is already there.
            accountInput.setSelection(accountInput.length());
            // 自动获取焦点
            passwordInput.requestFocus();
        }
    }

    private void requestVerificationCode() {
        String phone = accountInput.getText().toString().trim();

        View focusView;
        boolean cancel = false;

        // Only emptiness is checked; the number is trimmed of surrounding spaces but its format is
        // not checked here.
        if (TextUtils.isEmpty(phone)) {
            // 为空提示
            ToastUtils.show(this, R.string.string_account_enter_phone_number);
            focusView = accountInput;
            cancel = true;
        } else {
            focusView = null;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // 获取验证码
            if (System.currentTimeMillis() - lastSendTime < 60 * 1000L) {
                long minuteLeft = (60 * 1000L - (System.currentTimeMillis() - lastSendTime)) / 1000;
                ToastUtils.show(LoginByCodeActivity.this, getString(R.string.time_left_to_send, minuteLeft));
            } else {
                // The timestamp is taken before the request is sent, so a failed send still starts
                // the 60-second lockout. For example, a second tap 20 s later finds 20000 < 60000
                // and only gets the wait toast.
                lastSendTime = System.currentTimeMillis();
                // 开始计时
                startCountdown(60);
                AccountManager.getInstance().sendVerificationCode(this, phone, countryCode, accountCallback);
            }
        }
    }

    /**
     * Recursive one-second countdown. Each call shows the remaining seconds, disables the control
     * and posts itself with countdown - 1. At zero it enables the control again and shows the
     * retry text. startCountdown(60) makes 60 delayed posts ending about a minute later, which
     * lines up with the lastSendTime window.
     */
    private void startCountdown(final int countdown) {
        // Ends the chain once the activity is finishing, so no further ticks are posted.
        if (isFinishing()) return;

        if (countdown > 0) {
            requestCodeView.setEnabled(false);
            requestCodeView.setText(countdown + "s后重新获取");
            // Colors are ARGB with full alpha; the grey marks the waiting state and the blue below
            // marks the control as active again.
            requestCodeView.setTextColor(0xFF999999);
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerHandler.removeCallbacks(null);
                    startCountdown(countdown - 1);
                }
            }, 1000L);
        } else {
            requestCodeView.setEnabled(true);
            requestCodeView.setText("重新获取");
            requestCodeView.setTextColor(0xFF0099FF);
            timerHandler.removeCallbacks(null);
        }
    }

    private void login() {
        String phone = accountInput.getText().toString().trim();
        // The code is not trimmed, unlike the phone number, so it reaches loginByCode exactly as
        // typed.
        String verificationCode = passwordInput.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // The phone is checked before the code, so with both empty only the phone prompt shows and
        // focus goes to the account field.
        if (EmptyUtils.isEmpty(phone)) {
            // 为空提示
            ToastUtils.show(this, R.string.string_account_enter_phone_number);
            focusView = accountInput;
            cancel = true;
        } else if (EmptyUtils.isEmpty(verificationCode)) {
            // 登录提示
            ToastUtils.show(this, R.string.string_account_enter_verification_code);
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // The keyboard is hidden before either branch, so it is also gone when the agreement
            // popup appears.
            KeyboardUtils.hideSoftInput(getCurrentFocus());

            // The login request is sent only with the agreement box checked; otherwise the popup
            // asks for agreement and nothing is sent.
            if (agreementCheckBox.isChecked()) {
                // 验证码登录
                AccountManager.getInstance().loginByCode(this, phone, countryCode, verificationCode, loginCallback);
            } else {
                showAgreementDialog();
            }
        }
    }

    private void showAgreementDialog() {
        // The popup is created once and reused. Each call resets its tips, shows it anchored to
        // the checkbox, and schedules a dismissal two seconds later on dismissHandler.
        if (agreementPopup == null) {
            agreementPopup = new TipsPopup();
        }

        List<String> tips = new ArrayList<>();
        tips.add("请先阅读并同意协议");
        agreementPopup.setup(LoginByCodeActivity.this, tips);
        agreementPopup.showWithArrow(agreementCheckBox);

        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (agreementPopup != null) {
                    agreementPopup.getPopupWindow().dismiss();
                }
            }
        }, 2 * 1000L);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with the NBS begin and end calls, keyed
        // by the class name, so the time spent in the framework callback is recorded.
        NBSAppInstrumentation.activityRestartBeginIns(LoginByCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LoginByCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to NBSApplicationStateMonitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(LoginByCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LoginByCodeActivity.class.getName());
        super.onStop();
    }
}
