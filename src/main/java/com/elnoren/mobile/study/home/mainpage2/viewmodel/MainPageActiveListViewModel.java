/*
 * Exposes the resource list for a given code by handing the request straight to the shared
 * ResourceRepository, so this view model keeps no state of its own.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Data1;

import app.core.library.network.ApiResult;
import app.home.resource.ResourceRepository;

import java.util.List;

public class MainPageActiveListViewModel extends AndroidViewModel {

    public MainPageActiveListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call returns whatever LiveData the repository gives for that code.
     */
    public LiveData<ApiResult<Data1<List<Resource>>>> loadActiveList(String code) {
        return ResourceRepository.getInstance().getResources(code);
    }
}
