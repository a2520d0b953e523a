/*
 * Loads the recommended ads once per loadAds call and keeps the last successful value in two
 * places: adsLiveData for observers and the ads field for direct reads through getAds.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;

import app.core.library.network.ApiResult;
import app.core.mobile.study.home.ads.AdsRepository;

public class MainPageViewModel extends AndroidViewModel {


    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    public RecommendAdsData ads;

    public MainPageViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    public void loadAds() {
        LiveData<ApiResult<RecommendAdsData>> source = AdsRepository.getInstance().loadRecommendAds();
        // Loading emissions are skipped, and the source is removed on the first settled result. A
        // failure or an empty body posts nothing and keeps any earlier ads value.
        adsLiveData.addSource(source, dataApiResult -> {
            if (dataApiResult.isLoading()) {
                return;
            }
            adsLiveData.removeSource(source);
            if (dataApiResult.isSuccess() && dataApiResult.data != null) {
                ads = dataApiResult.data;
                adsLiveData.setValue(dataApiResult.data);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public RecommendAdsData getAds() {
        return ads;
    }
}
