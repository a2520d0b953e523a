/*
 * The history of recommended resources, paged from the recommendation server: each request asks
 * for the page after the last one received and adds its entries to the one history list.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.library.network.ApiResult;

/**
 * page and lastPage change only on a successful answer. historyList only grows and nothing here
 * resets page, so paging always continues after the last page received.
 */
public class MainPageHistoryViewModel extends ViewModel {
    /**
     * A page shorter than this is taken as the last. For example, 20 entries keep paging open,
     * while 7 entries set lastPage.
     */
    public static final int PAGE_SIZE = 20;

    private final List<RecommendData> historyList = new ArrayList<>();
    private final MediatorLiveData<RecommendResponse> historyResponse = new MediatorLiveData<>();
    /**
     * Number of the last page received. It starts at 0, so the first request asks for page 1.
     */
    private int page;
    private boolean lastPage;

    public List<RecommendData> getHistoryList() {
        return historyList;
    }

    /** Each answer of requestHistory; null when the request failed. */
    public LiveData<RecommendResponse> getHistoryResponse() {
        return historyResponse;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void requestHistory() {
        // next is computed before the call and committed only on success. A failed request leaves
        // page as it was, so the next call asks for the same page again.
        final int next = page + 1;
        final LiveData<ApiResult<RecommendResponse>> source = MainPage2ViewModel.api().getHistoryRecommend(next, PAGE_SIZE,
                MainPage2ViewModel.SOURCE, AccountManager.getInstance().getAccount().getPuid(), null);
        // The mediator holds the source only until its first non-loading result and then drops it.
        // Each request therefore gives one value on getHistoryResponse.
        historyResponse.addSource(source, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            historyResponse.removeSource(source);
            RecommendResponse response = result.isSuccess() ? result.data : null;
            if (response != null && response.isStatus()) {
                page = next;
                // A successful answer with null data counts as an empty page. Size 0 is below
                // PAGE_SIZE, so it marks the last page.
                List<Resource> resources = response.getData() == null ? new ArrayList<>() : response.getData();
                lastPage = resources.size() < PAGE_SIZE;
                // Entries are appended behind those of earlier pages, one RecommendData per
                // resource.
                for (Resource resource : resources) {
                    historyList.add(new RecommendData(resource));
                }
            }
            historyResponse.setValue(response);
        });
    }
}
