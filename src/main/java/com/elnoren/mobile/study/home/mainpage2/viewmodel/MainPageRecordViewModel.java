/*
 * Drives the record page. Locally stored resource logs are loaded and turned into a display list
 * with divider, edit and expansion entries, which can be switched between cut and full form.
 * Recommended resources are fetched page by page and converted into logs. The logs field holds the
 * raw loaded list, which both toggleMode and the recommendation filter read, so loadLogs must run
 * first for pinned entries to be recognized. loadLogs publishes through logsLiveData while
 * toggleMode publishes through displayLogsLiveData. Pin, state and clear operations go straight to
 * ResourceLogManager.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.bean.RecordRecommendData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;

import app.base.error.ErrorMessages;
import app.core.library.network.ApiResult;
import app.home.state.IntHolder;
import app.home.state.BoolHolder;
import app.home.record.NoOpObserver;
import app.home.record.RecordLogs;
import app.resource.log.ResourceLogManager;
import lib.mobile.app.note.NoteCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainPageRecordViewModel extends AndroidViewModel {

    /**
     * In mode 0, recent (unpinned) logs beyond this count are cut from the display list, and an
     * expansion entry is added whenever it is exceeded.
     */
    public static final int COLLAPSE_THRESHOLD = 10;
    public MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<List<ResourceLog>> displayLogsLiveData = new MediatorLiveData<>();
    public List<ResourceLog> logs = new ArrayList<>();
    /**
     * pageIndex is the last recommendation page accepted, and pageCount is the server's page
     * total, which stays 0 until a page reports it.
     */
    public int pageIndex = 1;
    public static final int PAGE_SIZE = 20;
    public int pageCount;
    public int mode;

    public MainPageRecordViewModel(@NonNull Application application) {
        super(application);
    }

    private List<ResourceLog> getTopLogs() {
        List<ResourceLog> topLogs = new ArrayList<>();
        for (ResourceLog log: logs) {
            if (log.getTopSign() > 0) {
                topLogs.add(log);
            }
        }
        return topLogs;
    }

    /**
     * Rebuilds from the stored raw logs rather than the last display list, so the divider, edit
     * and expansion entries are never doubled.
     */
    public void toggleMode() {
        mode = mode == 0 ? 1 : 0;
        List<ResourceLog> logs = buildDisplayList(new ArrayList<>(this.logs), mode);
        displayLogsLiveData.setValue(logs);
    }

    public int getMode() {
        return mode;
    }

    public void loadLogs() {
        LiveData<List<ResourceLog>> logs = ResourceLogManager.getInstance().loadTopAndRecentLogs(getApplication(), -1, -1);
        // The source is removed on its first value, so each call takes one snapshot. A null result
        // leaves the raw logs empty, while the display list is built from the value as delivered.
        logsLiveData.addSource(logs, logList -> {
            logsLiveData.removeSource(logs);
            this.logs.clear();
            if (logList != null) {
                this.logs.addAll(logList);
            }
            logsLiveData.setValue(buildDisplayList(logList, mode));
        });
    }

    public LiveData<List<ResourceLog>> getDisplayLogs() {
        return displayLogsLiveData;
    }

    public LiveData<List<ResourceLog>> getLogs() {
        return logsLiveData;
    }

    /**
     * Example: pageCount 3 with pageIndex 3 gives true; pageCount 0 always gives false.
     */
    public boolean isLastPage() {
        return pageCount > 0 && pageIndex >= pageCount;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<ApiResult<String>> saveLogState(ResourceLog log, int status) {
        return ResourceLogManager.getInstance().addRemoteLogWithTop(log, status);
    }

    public LiveData<ApiResult<String>> updateLogState(ResourceLog log, int status) {
        return ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, status);
    }

    /**
     * Branches on whether the log is currently pinned: checkLogFavorite for pinned logs,
     * checkLogExists otherwise.
     */
    public LiveData<Boolean> checkLogStored(ResourceLog log) {
        if (log.getTopSign() > 0) {
            return ResourceLogManager.getInstance().checkLogFavorite(getApplication(), log);
        }
        return ResourceLogManager.getInstance().checkLogExists(getApplication(), log);
    }

    /**
     * Inserts the divider and edit entries between pinned and recent logs; with more than
     * COLLAPSE_THRESHOLD recent logs an expansion entry is appended, and mode 0 hides the rest.
     */
    private List<ResourceLog> buildDisplayList(List<ResourceLog> logs, int mode) {
        if (logs == null || logs.isEmpty()) {
            return logs;
        }

        List<ResourceLog> displayLogs = new ArrayList<>(logs);

        int recentCount = 0;
        for (ResourceLog log : displayLogs) {
            if (log.getTopSign() == 0) {
                recentCount++;
            }
        }

        // The first recent position is computed as size minus recentCount, which assumes pinned
        // logs come before recent ones in the input.
        int firstRecommendedPosition = -1;
        if (recentCount > 0) {
            firstRecommendedPosition = displayLogs.size() - recentCount;
            displayLogs.add(firstRecommendedPosition, RecordLogs.createRecentDividerLog());
        }

        // The edit entry goes in front of the divider only when pinned logs exist. With only
        // recent logs the position is 0 and no edit entry is added. With only pinned logs the
        // position is -1 and the edit entry is appended at the end.
        if (firstRecommendedPosition > 0) {
            displayLogs.add(firstRecommendedPosition, RecordLogs.createEditLog());
        } else if (firstRecommendedPosition == -1) {
            if (displayLogs.size() > 0) {
                displayLogs.add(RecordLogs.createEditLog());
            }
        }

        // Example: 3 pinned and 12 recent logs give the divider at 3, then the edit entry at 3,
        // which pushes the divider to 4, for size 17. defaultPosition is 17 - 2 = 15, so mode 0
        // keeps the pinned logs, the edit and divider entries and the first 10 recent logs. Mode 1
        // keeps all 17, and both then get the expansion entry.
        if (recentCount > COLLAPSE_THRESHOLD) {
            int defaultPosition = displayLogs.size() - (recentCount - COLLAPSE_THRESHOLD);
            if (mode == 0) {
                displayLogs = displayLogs.subList(0, defaultPosition);
            }
            displayLogs.add(RecordLogs.createExpansionLog(new IntHolder(mode)));
        }
        return displayLogs;

    }

    public LiveData<Result<List<ResourceLog>>> loadRecommendLogs(boolean isRefresh) {
        MediatorLiveData<Result<List<ResourceLog>>> result = new MediatorLiveData<>();
        // This local shadows the field: isRefresh true requests the page after the stored
        // pageIndex, otherwise page 1. The field itself advances only in parseRecommendModel,
        // after a result of 1.
        int pageIndex = isRefresh ? this.pageIndex + 1 : 1;
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<ApiResult<DataModel<RecordRecommendData>>> source = ResourceLogManager.getInstance()
                .loadRecommendRecords(account.getPuid(), pageIndex, PAGE_SIZE);

        // Successful responses are parsed and each parsed value is forwarded. Errors post a Result
        // holding only the error message. Other states are ignored, and the API source stays
        // attached.
        result.addSource(source, dataModelApiResult -> {
            if (dataModelApiResult.isSuccess()) {
                LiveData<Result<List<ResourceLog>>> dealResult = parseRecommendModel(dataModelApiResult.data, isRefresh);
                result.addSource(dealResult, new Observer<Result<List<ResourceLog>>>() {
                    @Override
                    public void onChanged(Result<List<ResourceLog>> listResult) {
                        result.postValue(listResult);
                    }
                });
            } else if (dataModelApiResult.isError()) {
                Result<List<ResourceLog>> r = new Result<>();
                r.setMessage(ErrorMessages.getMessage(dataModelApiResult.error));
                result.postValue(r);
            }
        });
        return result;
    }

    private LiveData<Result<List<ResourceLog>>> parseRecommendModel(DataModel<RecordRecommendData> model, boolean isRefresh) {
        MutableLiveData<Result<List<ResourceLog>>> liveData = new MutableLiveData<>();
        Result<List<ResourceLog>> result = new Result<>();
        // A missing model or a result other than 1 posts an empty Result. From result 1 on,
        // pageIndex is updated even when data is missing.
        if (model == null || model.getResult() != 1) {
            liveData.postValue(result);
            return liveData;
        }
        result.setResult(1);
        pageIndex = isRefresh ? pageIndex + 1 : 1;
        if (model.getData() == null) {
            liveData.postValue(result);
            return liveData;
        }
        pageCount = model.getData().getPageCount();

        List<ResourceLog> topLogs = getTopLogs();

        final List<Resource> newResources = model.getData().getList();
        if (newResources == null || newResources.isEmpty()) {
            result.setData(new ArrayList<>());
            liveData.postValue(result);
            return liveData;
        }

        // Conversion runs on a new thread, hence postValue. Any Throwable is printed and the
        // entries converted so far are still delivered. A page-1 load starts with a recommend
        // divider entry, resources already pinned are skipped, and each converted log is marked
        // with BoolHolder(true).
        new Thread(() -> {
            List<ResourceLog> datas = new ArrayList<>();
            try {
                if (!isRefresh) {
                    datas.add(RecordLogs.createRecommendDividerLog());
                }
                for (Resource resource : newResources) {
                    if (containsResource(topLogs, resource)) {
                        continue;
                    }
                    resource.getContent();
                    ResourceLog log = NoteCacheManager.createLog(getApplication(), resource);
                    if (log != null) {
                        log.setParams(new BoolHolder(true));
                        datas.add(log);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            result.setData(datas);
            liveData.postValue(result);
        }).start();

        return liveData;
    }

    /**
     * A resource matches a pinned log only when both cataid and key are equal.
     */
    private boolean containsResource(List<ResourceLog> logs, Resource resource) {
        for (ResourceLog log : logs) {
            if (resource.getCataid().equals(log.getCataid())
                    && resource.getKey().equals(log.getKey())) {
                return true;
            }
        }
        return false;
    }

    public LiveData<Integer> pinLog(ResourceLog log) {
        return ResourceLogManager.getInstance().pinLog(getApplication(), log);
    }

    public LiveData<Boolean> setLogTop(ResourceLog log, int topSign) {
        return ResourceLogManager.getInstance().setLogFlag(getApplication(), log, topSign);
    }

    /** Clears the recent (unpinned) records on the server and in the local store. */
    public LiveData<Boolean> clearLogs() {
        List<ResourceLog> recentLogs = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (log.getTopSign() == 0) {
                recentLogs.add(log);
            }
        }
        ResourceLogManager.getInstance().deleteRemoteLogsLiveData(recentLogs).observeForever(new NoOpObserver<>());
        return ResourceLogManager.getInstance().removeLogs(getApplication(), recentLogs);
    }

    public LiveData<Boolean> deleteRecord(ResourceLog log) {
        return ResourceLogManager.getInstance().removeLogs(getApplication(), Collections.singletonList(log));
    }

}
