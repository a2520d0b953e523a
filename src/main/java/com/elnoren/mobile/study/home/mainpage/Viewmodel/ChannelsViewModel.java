/*
 * The channel tree of the channel filter screen, from the recommendation server; the grid shows
 * its channels from the one channel list.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.library.network.ApiResult;

/**
 * Keeps the last ChannelTypes and a flat channelList copied from it. The list object is never
 * replaced, so whatever holds getChannelList sees each new tree's channels once it redraws.
 */
public class ChannelsViewModel extends ViewModel {
    private final List<ChannelItem> channelList = new ArrayList<>();
    private ChannelTypes channelTypes;

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    /**
     * Each call returns a new LiveData from getChannelTree. The caller must observe it and pass
     * the tree to setChannelTypes, because nothing here stores the answer.
     */
    public LiveData<ApiResult<ResponseData<ChannelTypes>>> loadChannels() {
        return MainPage2ViewModel.api().getChannelTree(AccountManager.getInstance().getAccount().getPuid(),
                MainPage2ViewModel.SOURCE, System.currentTimeMillis(), null);
    }

    public void setChannelTypes(ChannelTypes channelTypes) {
        this.channelTypes = channelTypes;
        // The list is cleared first, so passing null empties it rather than keeping the old
        // channels.
        channelList.clear();
        if (channelTypes != null) {
            channelList.addAll(channelTypes.getList());
        }
    }

    public ChannelTypes getChannelTypes() {
        return channelTypes;
    }
}
