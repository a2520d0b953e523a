/*
 * The user's resource library, loaded from the resource server on each load and on refresh.
 */
package com.campus.mobile.picker;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * One instance holds a single LiveData that every caller shares. Each refresh writes into it, so
 * anyone observing the list from loadResources sees the newest list whichever screen asked for it.
 */
public class ResourceSelectHolder {
    private static final ResourceSelectHolder INSTANCE = new ResourceSelectHolder();

    interface Api {
        @GET("resource/list")
        LiveData<ApiResult<DataModel<List<Resource>>>> loadResources(@Query("puid") String puid);
    }

    /**
     * Keeps the last list that loaded successfully; a failed refresh leaves it as it was.
     */
    private final MutableLiveData<List<Resource>> resources = new MutableLiveData<>();

    public static ResourceSelectHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The activity serves as both context and lifecycle owner. The same LiveData comes back on
     * every call, so it may still hold the previous list until the new one arrives.
     */
    public LiveData<List<Resource>> loadResources(FragmentActivity activity) {
        refresh(activity, activity);
        return resources;
    }

    public void refresh(Context context, LifecycleOwner owner) {
        // A new request is made on every refresh and observed on the given owner, so an owner
        // destroyed before the answer arrives leaves the list unchanged.
        ApiClientFactory.create("http://study-api.example/").build(Api.class)
                .loadResources(AccountManager.getInstance().getAccount().getPuid())
                .observe(owner, new Observer<ApiResult<DataModel<List<Resource>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<DataModel<List<Resource>>> result) {
                        // The list changes only when the request succeeded, a body came back and
                        // its result code is 1. A result 0, an error or a missing body all keep
                        // the old value.
                        if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                            resources.setValue(result.data.getData());
                        }
                    }
                });
    }
}
