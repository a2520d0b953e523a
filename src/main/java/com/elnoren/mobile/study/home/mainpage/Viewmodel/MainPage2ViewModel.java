/*
 * The reading channels' data: the user's subscribed channels from the recommendation server, and
 * the server's last-change time, which tells whether the channel pages must refresh.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import app.api.HomeApiService;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;

public class MainPage2ViewModel extends ViewModel {
    public static final String SOURCE = "android";

    private final MediatorLiveData<ResponseData<ChannelData>> channelResponse = new MediatorLiveData<>();
    private final MutableLiveData<ChannelData> channelData = new MutableLiveData<>();
    private ChannelData loadedChannels;
    /** The server's last-change time that the pages last refreshed for. */
    private long refreshTimestamp;

    public static HomeApiService api() {
        return ApiClientFactory.withBaseUrl(HomeApiService.REC2_BASE_URL).create(HomeApiService.class);
    }

    private static String uid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    public LiveData<ResponseData<ChannelData>> getChannelResponse() {
        return channelResponse;
    }

    public LiveData<ChannelData> getChannelData() {
        return channelData;
    }

    /** The channels of the last successful load; null before one. */
    public ChannelData getLoadedChannels() {
        return loadedChannels;
    }

    /** Loads the subscribed channels; the answer, or null on failure, goes to getChannelResponse. */
    public void loadChannels() {
        final LiveData<ApiResult<ResponseData<ChannelData>>> source =
                api().getChannelList(uid(), SOURCE, System.currentTimeMillis(), null);
        channelResponse.addSource(source, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            channelResponse.removeSource(source);
            ResponseData<ChannelData> response = result.isSuccess() ? result.data : null;
            if (response != null && response.isStatus()) {
                loadedChannels = response.getData();
            }
            channelResponse.setValue(response);
        });
    }

    /** Asks the server when the recommendations last changed. */
    public LiveData<ApiResult<ResponseData<RefreshData>>> getRefreshResult() {
        return api().getRefreshTimestamp(uid(), refreshTimestamp, null);
    }

    /** True when the server changed since the last refresh; that change is then taken as seen. */
    public boolean checkUpdate(RefreshData data) {
        if (data == null || data.getTimestamp() <= refreshTimestamp) {
            return false;
        }
        refreshTimestamp = data.getTimestamp();
        return true;
    }
}
