/*
 * The logged-in user's stage of education, loaded from the server; observers hear of each load.
 */
package com.elnoren.mobile.study.home.education.viewmodel;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * One shared instance keeps the last loaded Education and a map of owner-keyed callbacks. load
 * fetches the education for the account's puid. Callbacks are told only that it changed, and then
 * read it through getEducation.
 */
public class EducationManager {
    public static final String BASE_URL = "https://apps.example/";
    private static final EducationManager INSTANCE = new EducationManager();

    public interface EducationCallback {
        void onEducationChanged();
    }

    /**
     * Retrofit interface for the education endpoint; its relative path is resolved against
     * BASE_URL.
     */
    interface EducationApi {
        @GET("apis/user/getEducation")
        Call<Data<Education>> getEducation(@Query("puid") String puid);
    }

    /**
     * A second observe with the same owner replaces the first. Callbacks are notified in the order
     * in which their owners were first added.
     */
    private final Map<Object, EducationCallback> callbacks = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Education education;

    public static EducationManager getInstance() {
        return INSTANCE;
    }

    public Education getEducation() {
        return education;
    }

    public void observe(Object owner, EducationCallback callback) {
        callbacks.put(owner, callback);
    }

    /** Forgets the education and the observers. */
    public void clear() {
        // clear does not cancel a load in flight. If that load's answer arrives later it still
        // sets education, but with the map empty no callback hears of it.
        education = null;
        callbacks.clear();
    }

    public void load() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClientFactory.withBaseUrl(BASE_URL).create(EducationApi.class).getEducation(puid)
                .enqueue(new Callback<Data<Education>>() {
                    @Override
                    public void onResponse(Call<Data<Education>> call, Response<Data<Education>> response) {
                        final Data<Education> body = response.body();
                        // A missing body or a result other than 1 ends here with no change. A
                        // result of 1 with null data is still applied and sets education to null.
                        if (body == null || body.getResult() != 1) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Written on the main looper thread, so each callback reads the
                                // new value through getEducation.
                                education = body.getData();
                                // The copy is taken before the loop, so a callback that calls
                                // clear does not stop the remaining callbacks in this round.
                                for (EducationCallback callback : new ArrayList<>(callbacks.values())) {
                                    callback.onEducationChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<Data<Education>> call, Throwable t) {
                    }
                });
    }
}
