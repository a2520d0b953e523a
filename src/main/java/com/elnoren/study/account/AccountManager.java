/*
 * Holds the current account. It is read from the account SharedPreferences when the app starts
 * and written there when a login sets it; with none stored the user is a guest. Listeners added
 * for a lifecycle owner hear of each change until the owner is destroyed. Logging in by SMS code
 * asks the account server for a code, then sends the code back and takes the account it answers;
 * the results reach the callbacks on the main thread.
 */
package com.elnoren.study.account;

import android.content.Intent;

import com.elnoren.study.account.model.MsAccount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import e.g.f0.a.AccountAction;
import lib.study.account.callback.AccountMutator;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.contacts.account.AccountCallback;
import app.verify.VerifyRequest;
import framework.network.interceptor.ServerInterceptor;
import lib.app.account.callback.LoginCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.mine.account.AccountChangeListener;

public class AccountManager {
    public static final String PREFS_NAME = "account";
    public static final String LOGIN_ACTIVITY = "com.elnoren.mobile.study.account.LoginByCodeActivity";

    private static final AccountManager INSTANCE = new AccountManager();

    public static final String SEND_CODE_URL = "https://passport.example/api/login/sendcode";
    public static final String LOGIN_BY_CODE_URL = "https://passport.example/api/login/bycode";

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AccountCallback> accountCallbacks = new CopyOnWriteArrayList<>();

    private Context context;
    private Account account = new MsAccount();
    /** Callbacks added for an owner object; removed by owner. */
    private final Map<Object, AccountCallback> ownedCallbacks = new LinkedHashMap<>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        ownedCallbacks.clear();
        load();
    }

    private void load() {
        SharedPreferences sp = this.context.getSharedPreferences(PREFS_NAME, 0);
        Account stored = new MsAccount();
        stored.setPuid(sp.getString("puid", null));
        stored.setUid(sp.getString("uid", null));
        stored.setName(sp.getString("name", null));
        stored.setFid(sp.getString("fid", null));
        account = stored;
    }

    public void setAccount(Account account) {
        boolean wasGuest = isGuest();
        this.account = account;
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString("puid", account.getPuid())
                .putString("uid", account.getUid())
                .putString("name", account.getName())
                .putString("fid", account.getFid())
                .apply();
        for (AccountCallback callback : accountCallbacks) {
            callback.onAccountChanged();
        }
        for (AccountCallback callback : new ArrayList<>(ownedCallbacks.values())) {
            callback.onAccountChanged();
            if (!isGuest()) {
                callback.onLogin();
            } else if (!wasGuest) {
                callback.onLogout();
            }
        }
    }

    /** Re-reads the stored account. */
    public void refreshAccount() {
        load();
    }

    /** Changes the current account through the mutator and tells the callbacks when it changed. */
    public void updateAccount(AccountMutator mutator) {
        MsAccount msAccount;
        if (account instanceof MsAccount) {
            msAccount = (MsAccount) account;
        } else {
            msAccount = new MsAccount();
            msAccount.setPuid(account.getPuid());
            msAccount.setUid(account.getUid());
            msAccount.setName(account.getName());
            msAccount.setFid(account.getFid());
        }
        if (mutator.update(msAccount)) {
            account = msAccount;
            for (AccountCallback callback : new ArrayList<>(ownedCallbacks.values())) {
                callback.onAccountUpdated();
            }
        }
    }

    public void addCallback(Object owner, AccountCallback callback) {
        ownedCallbacks.put(owner, callback);
    }

    public void removeCallback(Object owner) {
        ownedCallbacks.remove(owner);
    }

    public void registerCallback(Object owner, AccountCallback callback) {
        addCallback(owner, callback);
    }

    public void unregisterCallback(Object owner) {
        removeCallback(owner);
    }

    public void addListener(Object owner, AccountCallback callback) {
        addCallback(owner, callback);
    }

    public void removeListener(Object owner) {
        removeCallback(owner);
    }

    public boolean isNotLoggedIn() {
        return isGuest();
    }

    public boolean isLoggedIn() {
        return !isGuest();
    }

    public boolean isLoggedOut() {
        return isGuest();
    }

    /** Runs the action now for a logged-in user; a guest is sent to login instead. */
    public void runWithLogin(Object owner, AccountAction action) {
        if (isGuest()) {
            toLogin();
        } else {
            action.onAuthorized();
        }
    }

    /** Opens the login screen. */
    public void toLogin() {
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The web course page is not switched on for any account here. */
    public boolean isWebCourseEnabled() {
        return false;
    }

    /** Adds a listener of account changes that lives as long as its owner. */
    public void addAccountCallback(LifecycleOwner owner, final AccountCallback callback) {
        accountCallbacks.add(callback);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    accountCallbacks.remove(callback);
                }
            }
        });
    }

    /** The profile page's name for addAccountCallback. */
    public void observeAccount(LifecycleOwner owner, AccountChangeListener listener) {
        addAccountCallback(owner, listener);
    }

    /** No one is signed in, so the screens that need an account keep the user at the login. */
    public boolean isLoginRequired() {
        return isGuest();
    }

    public void sendVerificationCode(Activity activity, String phone, String countryCode,
                                     final lib.app.account.callback.AccountCallback callback) {
        callback.onStart();
        post(client, SEND_CODE_URL, new FormBody.Builder().add("phone", phone)
                .add("countryCode", countryCode).build(), new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (answer.optInt("result") == 1) {
                    callback.onSuccess(answer.optString("msg"));
                } else {
                    callback.onError(answer.optString("msg"));
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Logs in with the code; when the server asks for a verification first, the login is sent
     * again once it has passed.
     */
    public void loginByCode(final Activity activity, final String phone, final String countryCode,
                            final String code, final LoginCallback callback) {
        callback.onLoginStart();
        OkHttpClient loginClient = client;
        if (activity instanceof LifecycleOwner) {
            loginClient = client.newBuilder().addInterceptor(new VerifyRequest(activity,
                    (LifecycleOwner) activity, () -> loginByCode(activity, phone, countryCode, code, callback))).build();
        }
        post(loginClient, LOGIN_BY_CODE_URL, new FormBody.Builder().add("phone", phone)
                .add("countryCode", countryCode).add("code", code).build(), new Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                JSONObject signedIn = answer.optJSONObject("account");
                if (answer.optInt("result") == 1 && signedIn != null) {
                    callback.onLoginSuccess(phone);
                    setAccount(new Gson().fromJson(signedIn.toString(), Account.class));
                } else {
                    callback.onLoginError(answer.optString("msg", answer.optString("error_description")));
                }
                callback.onLoginEnd();
            }

            @Override
            public void onFailure(String msg) {
                callback.onLoginError(msg);
                callback.onLoginEnd();
            }
        });
    }

    private interface Answer {
        void onAnswer(JSONObject answer);

        void onFailure(String msg);
    }

    private void post(OkHttpClient httpClient, String url, FormBody form, final Answer answer) {
        httpClient.newCall(new Request.Builder().url(url).post(form).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    onFailure(call, new IOException(body, e));
                    return;
                }
                mainHandler.post(() -> answer.onAnswer(json));
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> answer.onFailure(e.getMessage()));
            }
        });
    }

    public Account getAccount() {
        return account;
    }

    public String getUid() {
        return account.getUid();
    }

    public Account getCurrentAccount() {
        return account;
    }

    public boolean isGuest() {
        return TextUtils.isEmpty(account.getPuid());
    }

    /** Runs the action when a user is logged in; a guest stays where they are. */
    public void checkLogin(android.app.Activity activity, e.g.f0.a.AccountAction action) {
        if (!isGuest()) {
            action.run();
        }
    }
}
