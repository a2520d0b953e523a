/*
 * Keeps an editable in-memory list of resource log records and tracks pin and unpin edits until
 * they are committed. loadRecords fills records and topRecords once from ResourceLogManager. pin
 * and unpin then change records, removedLogs and topChanged, and saveChanges builds the pinned and
 * unpinned sets from that state and hands them to TopLogSync. search fills searchResults
 * separately and copies top signs from records so both lists agree. pin's handling of top sign 2
 * depends on topRecords, which only loadRecords fills, so loading has to finish before editing
 * starts.
 */
package com.elnoren.mobile.study.home.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.core.library.network.ApiResult;
import app.core.mobile.study.home.record.sync.TopLogSync;
import app.resource.log.ResourceLogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecordManagerViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();

    public MediatorLiveData<Boolean> loadingLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result<List<ResourceLog>>> searchResultLiveData = new MediatorLiveData<>();

    /**
     * Every loaded log in display order, and the same list instance that logsLiveData posts, so
     * later pin and unpin edits show through it.
     */
    public List<ResourceLog> records = new ArrayList<>();
    /**
     * Logs whose top sign was 2 when loaded; isTopRecord checks against it.
     */
    public List<ResourceLog> topRecords = new ArrayList<>();
    /**
     * Set when pin restores a top sign of 2, or by setTopChanged; saveChanges then also passes a
     * copy of the whole record order.
     */
    public boolean topChanged;

    /**
     * Records taken out by unpin, except in mode 2, so saveChanges can report them and pin can
     * restore their synced flag.
     */
    public List<ResourceLog> removedLogs = new ArrayList<>();

    /**
     * Mode 0 lets pin restore a top sign of 2; mode 2 stops unpin from recording removals.
     */
    public int mode;

    public List<ResourceLog> searchResults = new ArrayList<>();

    public RecordManagerViewModel(@NonNull Application application) {
        super(application);

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void loadRecords() {
        LiveData<List<ResourceLog>> liveData = ResourceLogManager.getInstance().loadTopLogs(getApplication());
        // The source is removed on its first emission, so each call loads once and rebuilds both
        // lists from scratch.
        logsLiveData.addSource(liveData, resourceLogs -> {
            logsLiveData.removeSource(liveData);
            records.clear();
            topRecords.clear();
            if (resourceLogs != null) {
                //加载到的记录都标记为已同步
                for (ResourceLog resourceLog : resourceLogs) {
                    // Marking loaded records as synced lets saveChanges treat only unsynced
                    // records with top sign 1 as new pins.
                    resourceLog.setSynced(true);
                    records.add(resourceLog);
                    if (resourceLog.getTopSign() == 2) {
                        topRecords.add(resourceLog);
                    }
                }
            }
            logsLiveData.postValue(records);
        });
    }

    public List<ResourceLog> getRecords() {
        return records;
    }

    public List<ResourceLog> getSearchResults() {
        return searchResults;
    }

    public LiveData<Result<List<ResourceLog>>> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    public void showLoading() {
        loadingLiveData.postValue(true);
    }

    //用当前记录列表中的置顶状态更新搜索结果
    public void syncTopSigns() {
        List<ResourceLog> syncRecords = new ArrayList<>(records);

        // Nested scan where the first record with the same cataid and key wins; results with no
        // matching record keep their own top sign.
        for (ResourceLog searchResult : searchResults) {
            for (ResourceLog record : syncRecords) {
                if (searchResult.getCataid().equals(record.getCataid()) && searchResult.getKey().equals(record.getKey())) {
                    searchResult.setTopSign(record.getTopSign());
                    break;
                }
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<Boolean> deleteLog(ResourceLog data) {
        return ResourceLogManager.getInstance().checkLogFavorite(getApplication(), data);
    }

    /**
     * Returns the position of the first result with the same cataid and key, or -1 when none
     * matches, which includes an empty list.
     */
    public int indexOfSearchResult(ResourceLog log) {
        for (int i = 0; i < searchResults.size(); i++) {
            ResourceLog temp = searchResults.get(i);
            if (isSameLog(temp, log)) {
                return i;
            }
        }
        return -1;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * Clears the sign on the passed object and on the matching record, which may be a different
     * instance such as a search result. The break right after remove means the for-each iterator
     * never advances after the list changes.
     */
    public void unpin(ResourceLog resourceLog) {
        resourceLog.setTopSign(0);
        for (ResourceLog record : records) {
            if (isSameLog(record, resourceLog)) {
                record.setTopSign(0);
                records.remove(record);
                if (mode != 2) {
                    removedLogs.add(record);
                }
                break;
            }
        }
    }

    public LiveData<List<ResourceLog>> getLogsLiveData() {
        return logsLiveData;
    }

    public void search(String cataId, String key) {
        // The puid of the current account scopes the query; like loadRecords, the source is
        // dropped after its first emission.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Result<List<ResourceLog>>> liveData = ResourceLogManager.getInstance().loadMicroRecordLogs(puid, cataId, key);
        searchResultLiveData.addSource(liveData, listResult -> {
            searchResultLiveData.removeSource(liveData);
            searchResults.clear();
            // A null result or null data leaves searchResults empty, but the raw result is still
            // posted so observers see the outcome.
            if (listResult != null && listResult.getData() != null) {
                searchResults.addAll(listResult.getData());
            }
            // Syncing before posting means observers see pin state as it is in records.
            syncTopSigns();
            searchResultLiveData.postValue(listResult);
        });
    }

    public ResourceLog getSearchResult(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= searchResults.size()) return null;
        return searchResults.get(position);
    }

    /**
     * Sets top sign 1. If the log was unpinned earlier, it is taken out of removedLogs and keeps
     * that entry's synced flag, so a loaded record that is unpinned and then pinned again stays
     * synced and is not sent as a new pin.
     */
    public void pin(ResourceLog element) {
        element.setTopSign(1);
        //如果在待取消的列表中存在。 从removed中干掉
        for (ResourceLog removedLog : removedLogs) {
            if (isSameLog(removedLog,element)) {
                element.setSynced(removedLog.isSynced());
                removedLogs.remove(removedLog);
                break;
            }
        }
        boolean exist = false;
        // index counts records with top sign 2 before the match; with no match it counts all of
        // them, so a new log goes right after them. For example, [A(2), B(2), C(1)] plus D gives
        // index 2 and the list [A, B, D, C].
        int index = 0;
        for (int i = 0; i < records.size(); i++) {
            ResourceLog resourceLog = records.get(i);
            if (resourceLog.getTopSign() == 2) {
                index++;
            }
            if (isSameLog(resourceLog, element)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            // In mode 0, a log that was top sign 2 at load gets 2 back and goes to the front at
            // index 0, and topChanged makes saveChanges send the full order.
            if (mode == 0 && isTopRecord(element)) {
                element.setTopSign(2);
                topChanged = true;
                index = 0;
            }
            records.add(index, element);
        }
    }

    /**
     * Two logs are the same when cataid and key both match, with nulls compared safely.
     */
    private boolean isSameLog(ResourceLog temp, ResourceLog log) {
        return Objects.equals(temp.getCataid(), log.getCataid()) && Objects.equals(temp.getKey(), log.getKey());
    }

    private boolean isTopRecord(ResourceLog element) {
        for (ResourceLog topRecord : topRecords) {
            if (isSameLog(topRecord, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * New pins are unsynced records with sign 1, and unpins are synced removed logs with sign 0. A
     * log pinned and then unpinned in the same session without being synced therefore appears in
     * neither list. Both TopLogSync calls get the same lists and snapshot, and the LiveData from
     * submitChanges is returned.
     */
    public LiveData<Boolean> saveChanges() {
        List<ResourceLog> pinnedLogs = new ArrayList<>();
        for (ResourceLog record : records) {
            if (!record.isSynced() && record.getTopSign() == 1) {
                pinnedLogs.add(record);
            }
        }
        List<ResourceLog> unpinedLogs = new ArrayList<>();
        for (ResourceLog removedLog : removedLogs) {
            if (removedLog.isSynced() && removedLog.getTopSign() == 0) {
                unpinedLogs.add(removedLog);
            }
        }
        ArrayList<ResourceLog> currentRecordCopy = new ArrayList<>(records);
        TopLogSync.applyChanges(pinnedLogs, unpinedLogs, topChanged ? currentRecordCopy : null);
        return TopLogSync.submitChanges(pinnedLogs, unpinedLogs, topChanged ? currentRecordCopy : null);
    }

    public void setTopChanged(boolean topChanged) {
        this.topChanged = topChanged;
    }

    public LiveData<ApiResult<String>> updateTopSign(ResourceLog log, int sign) {
        return ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, sign);
    }
}
