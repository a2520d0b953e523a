/*
 * Backs a home record list: it loads resource logs once, inserts two shared divider entries to
 * split pinned records from unpinned ones, and publishes the result through recordsLiveData. Later
 * operations that save the order or hide pinned records read the same records list and skip the
 * dividers by their cataid, so dividers never reach ResourceLogManager. Opening a record goes
 * through a download task when its cataid is "100000001" and a matching task exists, and otherwise
 * through ResourceOpener. Pin state, existence checks and renaming are passed straight to the
 * repository.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import lib.mobile.app.download.DownloadTaskHelper;
import lib.mobile.app.download.task.WindowInsetListener;
import lib.mobile.app.note.NoteCacheManager;
import lib.mobile.app.opener.ResourceOpener;
import app.resource.log.ResourceLogManager;
import app.core.library.network.ApiResult;
import app.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecordViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> recordsLiveData = new MediatorLiveData<>();

    public List<ResourceLog> records = new ArrayList<>();

    public Application application;
    public ResourceLogManager repository;
    public ResourceOpener resourceOpener;
    public WindowInsetListener downloadManager;

    public HomeRecordViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        this.repository = ResourceLogManager.getInstance();
        resourceOpener = new ResourceOpener();
        downloadManager = WindowInsetListener.getInstance(application);
    }

    public LiveData<List<ResourceLog>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public void loadRecords() {
        final LiveData<List<ResourceLog>> source = repository.loadLogs(application, true);
        // The source is removed after its first delivery, so one snapshot is used; the delivered
        // list itself is modified in place when the dividers are inserted.
        recordsLiveData.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                recordsLiveData.removeSource(source);

                // The scan stops at the first unpinned record, so hasTopSign only sees records
                // before it. The divider layout assumes pinned records come first in the loaded
                // order.
                boolean hasTopSign = false;
                int idx = -1;
                for (int i = 0; i < resourceLogs.size(); i++) {
                    ResourceLog l = resourceLogs.get(i);
                    if (!hasTopSign && l.getTopSign() == 1) {
                        hasTopSign = true;
                    }
                    if (l.getTopSign() == 0) {
                        idx = i;
                        break;
                    }
                }

                // insert a divider before the pinned records and one before the first unpinned record
                if (hasTopSign) {
                    resourceLogs.add(0, getTopDivider());
                }

                if (idx >= 0) {
                    // The top divider has already shifted everything by one, hence idx + 1.
                    // Example: [pinned, pinned, unpinned] gives idx 2 and becomes [top divider,
                    // pinned, pinned, no-top divider, unpinned]. A first unpinned record gives idx
                    // 0 and only the no-top divider at 0. An all-pinned list leaves idx at -1 and
                    // gets only the top divider.
                    resourceLogs.add(hasTopSign ? idx + 1 : idx, getNoTopDivider());
                }


                // records is one instance reused across loads, so observers receive the same list
                // object every time.
                records.clear();
                records.addAll(resourceLogs);
                recordsLiveData.setValue(records);
            }
        });
    }

    public LiveData<Boolean> removeRecords() {
        // Divider entries are dropped by cataid so that only real logs are passed to saveLogOrder,
        // in their displayed order.
        List<ResourceLog> saves = new ArrayList<>();
        for (ResourceLog item : records) {
            if (StringUtils.equals("DIVIDER_TOP_SIGN_RECORD", item.getCataid()) ||
                    StringUtils.equals("DIVIDER_NO_TOP_SIGN_RECORD", item.getCataid())) {
                continue;
            }
            saves.add(item);
        }
        return ResourceLogManager.getInstance().saveLogOrder(getApplication(), saves);
    }

    public LiveData<ApiResult<Boolean>> cancelTopRecords() {
        List<ResourceLog> saves = filterTopRecords(records);
        // With no pinned records, an empty MediatorLiveData is returned that never emits.
        if (saves.isEmpty()) {
            return new MediatorLiveData<>();
        }
        return ResourceLogManager.getInstance().submitLogOrderLiveData(saves);
    }

    public LiveData<Boolean> deleteRecord(ResourceLog record) {
        return repository.removeLogs(application, Collections.singletonList(record));
    }

    public LiveData<Boolean> toggleTopRecord(ResourceLog record) {
        return repository.checkLogExists(application, record);
    }

    /**
     * One instance of each divider per view model, created lazily and reused on every reload, so
     * the same objects appear in every published list.
     */
    public ResourceLog topDivider;
    public ResourceLog noTopDivider;

    /**
     * Creation is synchronized so concurrent callers share one instance. Both cataid and key carry
     * the marker, and the filters in this class match on cataid.
     */
    synchronized public ResourceLog getTopDivider() {
        if (topDivider == null) {
            topDivider = new ResourceLog();
            topDivider.setCataid("DIVIDER_TOP_SIGN_RECORD");
            topDivider.setKey("DIVIDER_TOP_SIGN_RECORD");
        }
        return topDivider;
    }

    synchronized public ResourceLog getNoTopDivider() {
        if (noTopDivider == null) {
            noTopDivider = new ResourceLog();
            noTopDivider.setCataid("DIVIDER_NO_TOP_SIGN_RECORD");
            noTopDivider.setKey("DIVIDER_NO_TOP_SIGN_RECORD");
        }
        return noTopDivider;
    }

    //更新置顶属性
    public LiveData<Boolean> updateRecordPosition(ResourceLog record, int topSign) {
        return repository.setTopState(application, record, topSign);
    }

    /**
     * Returns null when the resource JSON is empty, has no "key", or fails to parse (the stack
     * trace is printed); openRecord then falls back to opening the resource directly.
     */
    private DownloadTask findDownloadTask(ResourceLog log) {
        String json = log.getResourceJson();
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject resJson = new JSONObject(json);
                String key = resJson.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    // the task key is the second "_"-separated part of the resource key, if present
                    String[] keyParts = key.split("_");
                    // For example, "a_b_c" gives "b", while "abc" has no separator and is used
                    // whole.
                    String taskKey = keyParts.length > 1 ? keyParts[1] : keyParts[0];
                    return downloadManager.getTask(taskKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void openRecord(FragmentActivity activity, ResourceLog log) {
        // Only this cataid tries a download task, and both of its branches cache what was opened
        // in NoteCacheManager. Other cataids open through ResourceOpener without caching.
        if (Objects.equals("100000001", log.getCataid())) {
            DownloadTask task = findDownloadTask(log);
            if (task != null) {
                DownloadTaskHelper.getInstance().openTask(activity, task, downloadManager);
                NoteCacheManager.getInstance().cacheTask(activity, task);
            } else {
                openResource(activity, log.getResource());
            }
        } else {
            resourceOpener.open(activity, activity, log.getResource());
        }
    }

    public LiveData<ApiResult<String>> updateTopSign(ResourceLog record, int topSign) {
        return repository.addOrDeleteRemoteLog(record, topSign);
    }

    private void openResource(FragmentActivity context, Resource resource) {
        resourceOpener.open(context, context, resource);
        NoteCacheManager.getInstance().cacheResource(context, resource);
    }

    /**
     * Skips both divider entries before testing getTopSign() == 1, so the markers can never be
     * passed to submitLogOrderLiveData.
     */
    private List<ResourceLog> filterTopRecords(List<ResourceLog> records) {
        List<ResourceLog> targets = new ArrayList<>();
        for (ResourceLog item : records) {
            if (StringUtils.equals("DIVIDER_TOP_SIGN_RECORD", item.getCataid()) ||
                    StringUtils.equals("DIVIDER_NO_TOP_SIGN_RECORD", item.getCataid())) {
                continue;
            }
            if (item.getTopSign() == 1) {
                targets.add(item);
            }
        }
        return targets;
    }
}
