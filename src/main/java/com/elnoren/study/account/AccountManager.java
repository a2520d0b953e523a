/*
 * Holds the current account. It is read from the account SharedPreferences when the app starts
 * and written there when a login sets it; with none stored the user is a guest.
 */
package com.elnoren.study.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.study.account.model.Account;

public class AccountManager {
    public static final String PREFS_NAME = "account";

    private static final AccountManager INSTANCE = new AccountManager();

    private Context context;
    private Account account = new Account();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = this.context.getSharedPreferences(PREFS_NAME, 0);
        Account stored = new Account();
        stored.setPuid(sp.getString("puid", null));
        stored.setUid(sp.getString("uid", null));
        stored.setName(sp.getString("name", null));
        stored.setFid(sp.getString("fid", null));
        account = stored;
    }

    public void setAccount(Account account) {
        this.account = account;
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString("puid", account.getPuid())
                .putString("uid", account.getUid())
                .putString("name", account.getName())
                .putString("fid", account.getFid())
                .apply();
    }

    public Account getAccount() {
        return account;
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
