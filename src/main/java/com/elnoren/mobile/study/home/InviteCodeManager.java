/*
 * Keeps the account's invite codes (units) cached in SharedPreferences, so screens can list them
 * without a request.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

import app.api.HomeApiService;
import app.api.InviteCodeListener;
import app.network.ApiClientFactory;
import framework.app.AppContext;
import lib.study.mobile.webview.event.HomepageRefreshEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A singleton that caches the invite codes as Gson JSON under the key "data" in the "invite_code"
 * SharedPreferences file, and refreshes them from the server.
 */
public class InviteCodeManager {
    private static final String PREFS_NAME = "invite_code";
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

    public static InviteCodeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null or a null list. A missing entry gives an empty list, while stored text
     * that is not valid JSON makes Gson throw.
     */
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

    /**
     * apply writes to disk in the background, but SharedPreferences updates its in-memory copy
     * first, so a getCache call right after sees the new data.
     */
    public void save(Context context, InviteCodeData data) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString("data", new Gson().toJson(data)).apply();
    }

    public static final String BASE_URL = "https://apps.example/";
    /**
     * Keyed by owner, one listener per owner, in registration order.
     */
    private final Map<Object, InviteCodeListener> listeners = new LinkedHashMap<>();

    /** Adds the owner's listener and loads the account's codes once more. */
    public void register(LifecycleOwner owner, InviteCodeListener listener) {
        // Registering again with the same owner replaces its earlier listener.
        listeners.put(owner, listener);
        // Every registration starts a request, even if a fresh one is already in flight.
        refresh(owner);
    }

    public void unregister(Object owner) {
        listeners.remove(owner);
    }

    /**
     * Loads the logged-in account's invite codes from the server into the cache; when they differ
     * from the cached ones, the home page is told to rebuild (HomepageRefreshEvent).
     */
    public void refresh(LifecycleOwner owner) {
        final Context context = AppContext.getInstance().getContext();
        // Guests make no request, and their cache stays as it is.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // The call is asynchronous; refresh returns before the reply arrives.
        ApiClientFactory.withBaseUrl(BASE_URL).create(HomeApiService.class).getHomeConfigCall(uid)
                .enqueue(new Callback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                        final Data<InviteCodeData> body = response.body();
                        // Only result 1 with non-null data is taken. Any other reply, and any
                        // failure (see onFailure), leaves the cache unchanged.
                        if (body == null || body.getResult() != 1 || body.getData() == null) {
                            return;
                        }
                        // Posting to the main looper keeps the compare, save and event steps on
                        // the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                // Compares the JSON of the two objects. If the server returns data
                                // with a null list, Gson omits the null and writes "{}", while the
                                // cache writes "{"list":[]}", so the data counts as changed even
                                // though both hold no codes.
                                boolean changed = !gson.toJson(getCache(context)).equals(gson.toJson(body.getData()));
                                // Saves even when nothing changed, so the stored JSON always
                                // matches the latest good reply.
                                save(context, body.getData());
                                if (changed) {
                                    // Posted only when the JSON differs, so an unchanged reply
                                    // does not rebuild the home page.
                                    EventBus.getDefault().post(new HomepageRefreshEvent());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                    }
                });
    }
}
