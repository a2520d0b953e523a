/*
 * Serves a recent-records screen: it loads either all logs or the type-0 logs once into
 * recordsLiveData and forwards save-order, hide, pin, existence-check and rename requests to
 * ResourceLogManager. Unlike the home list view model, it keeps no list of its own; callers pass
 * the records to deleteRecords and updateTopRecords. Opening follows the same rule: cataid
 * "100000001" first tries a download task found from the resource key, then falls back to
 * ResourceOpener plus note caching. It also exposes the download manager and a page size derived
 * from the screen height.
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
import android.support.v7.app.AppCompatActivity;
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
import app.lib.util.ScreenUtils;
import app.common.util.StringUtils;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentRecordViewModel extends AndroidViewModel {

    public MediatorLiveData<List<ResourceLog>> recordsLiveData = new MediatorLiveData<>();

    public Application application;
    public ResourceLogManager repository;
    public ResourceOpener resourceOpener;
    public WindowInsetListener downloadManager;
    public int pageSize;

    public RecentRecordViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        this.repository = ResourceLogManager.getInstance();
        resourceOpener = new ResourceOpener();
        downloadManager = WindowInsetListener.getInstance(application);
        // Three times the reported screen height; for example, 1920 gives a pageSize of 5760.
        pageSize = ScreenUtils.getScreenHeight(application) * 3;
    }

    public WindowInsetListener getDownloadManager() {
        return downloadManager;
    }

    public LiveData<List<ResourceLog>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Returns the repository LiveData directly, with no one-shot detaching and no divider
     * insertion, and passes true where loadRecords passes false.
     */
    public LiveData<List<ResourceLog>> loadRecentRecords() {
        return repository.loadLogs(application, true);
    }

    public void loadRecords(boolean isCommonSign) {
        final LiveData<List<ResourceLog>> source;
        // isCommonSign chooses the type-0 query; otherwise loadLogs is called with false.
        if (isCommonSign) {
            source = repository.loadLogsByType(application, 0);
        } else {
            source = repository.loadLogs(application, false);
        }
        recordsLiveData.addSource(source, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // The first value is published as delivered, including null, and the source is
                // detached so later repository emissions are ignored.
                recordsLiveData.removeSource(source);
                recordsLiveData.setValue(resourceLogs);
            }
        });
    }

    public LiveData<Boolean> deleteRecords(List<ResourceLog> records) {
        // The caller's list is passed unchanged to saveTopLogOrder; nothing here filters out
        // divider entries, unlike HomeRecordViewModel.removeRecords.
        return ResourceLogManager.getInstance().saveTopLogOrder(getApplication(), records);
    }

    public LiveData<ApiResult<Boolean>> updateTopRecords(List<ResourceLog> targets) {
        // There is no empty check, so an empty list still goes to submitLogOrderLiveData.
        return ResourceLogManager.getInstance().submitLogOrderLiveData(targets);
    }

    public LiveData<Boolean> toggleTopRecord(ResourceLog record) {
        return repository.checkLogExists(application, record);
    }

    /**
     * Lazily created, reused divider entries like those in HomeRecordViewModel; nothing in this
     * class inserts them into a list.
     */
    public ResourceLog topDivider;
    public ResourceLog noTopDivider;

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
     * Returns null for empty JSON, a missing "key" or a parse failure, which sends openRecord to
     * openResource.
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
                    // For example, "a_b_c" yields "b"; a key without "_" is used whole.
                    String taskKey = keyParts.length > 1 ? keyParts[1] : keyParts[0];
                    return downloadManager.getTask(taskKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The AppCompatActivity is also a FragmentActivity, so it can be passed to openResource and to
     * the download and note helpers.
     */
    public void openRecord(AppCompatActivity activity, ResourceLog log) {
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
        // The resource is opened first and then cached in NoteCacheManager.
        resourceOpener.open(context, context, resource);
        NoteCacheManager.getInstance().cacheResource(context, resource);
    }
}
