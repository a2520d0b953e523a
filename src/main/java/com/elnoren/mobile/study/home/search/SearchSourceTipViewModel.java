/*
 * Fetches search suggestions for typed text and republishes only successful results in
 * tipsLiveData.
 */
package com.elnoren.mobile.study.home.search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.core.library.network.ApiResult;
import app.core.mobile.study.home.search.SearchTipRepository;

import java.net.URLEncoder;
import java.util.List;

public class SearchSourceTipViewModel extends AndroidViewModel {

    public MutableLiveData<ApiResult<List<String>>> tipsLiveData = new MutableLiveData<>();

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadTips(LifecycleOwner lifecycleOwner, String text) {
        try {
            // The text is URL-encoded as UTF-8 before the query. A null text makes encode throw,
            // which is caught and logged below, and tipsLiveData stays unchanged.
            String encode = URLEncoder.encode(text, "UTF-8");
            // Each call adds a new observer tied to lifecycleOwner, and the observer stays until
            // that owner is destroyed.
            SearchTipRepository.getInstance().getSearchTips(encode).observe(lifecycleOwner, new Observer<ApiResult<List<String>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<List<String>> listApiResult) {
                    // Failed results are dropped, so the previous tips stay visible.
                    if (listApiResult.isSuccessful()) {
                        tipsLiveData.setValue(listApiResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<ApiResult<List<String>>> getTipsLiveData() {
        return tipsLiveData;
    }

}
