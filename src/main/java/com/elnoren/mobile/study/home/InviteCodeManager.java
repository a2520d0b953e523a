/*
 * Keeps the account's invite codes (units) cached in SharedPreferences, so screens can list them
 * without a request.
 */
package com.elnoren.mobile.study.home;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

public class InviteCodeManager {
    private static final String PREFS_NAME = "invite_code";
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

    public static InviteCodeManager getInstance() {
        return INSTANCE;
    }

    public InviteCodeData getCache(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, 0).getString("data", null);
        InviteCodeData data = json == null ? null : new Gson().fromJson(json, InviteCodeData.class);
        if (data == null) {
            data = new InviteCodeData();
        }
        if (data.getList() == null) {
            data.setList(new ArrayList<>());
        }
        return data;
    }

    public InviteCodeData getInviteCodeData(Context context) {
        return getCache(context);
    }

    public void save(Context context, InviteCodeData data) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString("data", new Gson().toJson(data)).apply();
    }
}
