/*
 * Loads the current unit's home-page config from the server (siteInter/getSiteType with the
 * account's unit) and hands it to every registered listener.
 */
package com.elnoren.mobile.study.home.config;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.api.HomeApiService;
import app.core.mobile.home.page.config.MicroConfigListener;
import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps one process-wide instance. The last config received stays in config and is pushed to every
 * listener registered at that moment. Nothing here starts a load on its own, so config stays null
 * until a caller runs requestConfig and the server answers.
 */
public class HomePageConfigManager {
    public static final String BASE_URL = "https://apps.example/";
    private static final HomePageConfigManager INSTANCE = new HomePageConfigManager();

    /**
     * Keyed by owner, so a second addListener for the same owner replaces the first. The
     * LinkedHashMap keeps the order in which owners were first added, and listeners are called in
     * that order.
     */
    private final Map<Object, MicroConfigListener> listeners = new LinkedHashMap<>();
    private MicroConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HomePageConfigManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Object owner, MicroConfigListener listener) {
        listeners.put(owner, listener);
    }

    public void removeListener(Object owner) {
        listeners.remove(owner);
    }

    public MicroConfig getConfig() {
        return config;
    }

    public void requestConfig() {
        // The account's fid is read on the calling thread and sent as the unit to getSiteType.
        String fid = AccountManager.getInstance().getAccount().getFid();
        ApiClientFactory.withBaseUrl(BASE_URL).create(HomeApiService.class).getSiteType(fid)
                .enqueue(new Callback<DataModel<MicroConfig>>() {
                    @Override
                    public void onResponse(Call<DataModel<MicroConfig>> call, Response<DataModel<MicroConfig>> response) {
                        final DataModel<MicroConfig> body = response.body();
                        // Only an answer with result 1 and non-null data is applied. Any other
                        // answer, and a failed call, leave config and the listeners untouched.
                        if (body != null && body.getResult() == 1 && body.getData() != null) {
                            // The update is posted to the main looper, so config is set there and
                            // listeners run there.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    config = body.getData();
                                    // Iterates a copy, so a listener may add or remove listeners
                                    // during its callback without breaking the loop.
                                    for (MicroConfigListener listener : new ArrayList<>(listeners.values())) {
                                        listener.onConfigUpdated(config);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<DataModel<MicroConfig>> call, Throwable t) {
                    }
                });
    }
}
