/*
 * Loads the type-0 resource logs once into a reused records list and publishes it through
 * recordsLiveData. It then hands either that list or the separate sortedRecords list to
 * ResourceLogManager, which saves an order, hides pinned entries or updates pinned entries.
 * loadRecords must deliver before removeRecords or cancelTopRecords have anything to act on.
 * hasTopSign, submitTopRecords and removeTopRecords read sortedRecords, which is reached only
 * through its public field and getter, never through records.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.resource.log.ResourceLogManager;
import app.core.library.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class CommonRecordSortViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> recordsLiveData = new MediatorLiveData<>();

    public List<ResourceLog> records = new ArrayList<>();
    public List<ResourceLog> sortedRecords = new ArrayList<>();

    public CommonRecordSortViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ResourceLog>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public void loadRecords() {
        final LiveData<List<ResourceLog>> source = ResourceLogManager.getInstance().loadLogsByType(getApplication(), 0);
        // The source is detached on its first emission, so each call takes one snapshot and a
        // later call attaches a fresh query. The same records instance is cleared and refilled, so
        // a null result publishes an empty list, not null.
        recordsLiveData.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                recordsLiveData.removeSource(source);
                records.clear();
                if (resourceLogs != null) {
                    records.addAll(resourceLogs);
                }
                recordsLiveData.setValue(records);
            }
        });
    }

    public List<ResourceLog> getRecords() {
        return records;
    }

    public List<ResourceLog> getSortedRecords() {
        return sortedRecords;
    }

    /**
     * A record counts as pinned when getTopSign() equals 1; this scans sortedRecords, not the
     * loaded records.
     */
    public boolean hasTopSign() {
        for (ResourceLog record : sortedRecords) {
            if (record.getTopSign() == 1) {
                return true;
            }
        }
        return false;
    }

    public LiveData<Boolean> removeRecords() {
        return ResourceLogManager.getInstance().saveLogOrder(getApplication(), records);
    }

    public LiveData<ApiResult<Boolean>> cancelTopRecords() {
        List<ResourceLog> saves = filterTopRecords(records);
        // With nothing pinned, an empty MediatorLiveData is returned; it never emits, so an
        // observer gets no callback at all.
        if (saves.isEmpty()) {
            return new MediatorLiveData<>();
        }
        return ResourceLogManager.getInstance().submitLogOrderLiveData(saves);
    }


    @Override
    public void onCleared() {
        super.onCleared();
        // After clearing, getRecords and getRecordsLiveData return null.
        records.clear();
        records = null;
        recordsLiveData = null;
    }

    /**
     * Keeps input order; for example, top signs [1, 0, 1] yield the first and third items.
     */
    private List<ResourceLog> filterTopRecords(List<ResourceLog> records) {
        List<ResourceLog> targets = new ArrayList<>();
        for (ResourceLog item : records) {
            if (item.getTopSign() == 1) {
                targets.add(item);
            }
        }
        return targets;
    }

    public LiveData<ApiResult<ResponseResult>> submitTopRecords() {
        List<ResourceLog> targets = filterTopRecords(sortedRecords);
        return ResourceLogManager.getInstance().deleteRemoteLogsLiveData(targets);
    }

    public LiveData<Boolean> removeTopRecords() {
        return ResourceLogManager.getInstance().saveLogs(getApplication().getApplicationContext(), sortedRecords);
    }
}
