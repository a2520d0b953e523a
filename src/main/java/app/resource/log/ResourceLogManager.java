/*
 * Bridges the resource-log screens to a local store reached through WindowInsetListener, to
 * NoteCacheManager, and to remote record endpoints created through ApiClientFactory. Local reads
 * and writes each run on a new background thread and post their result into a LiveData that is
 * returned at once, so callers must observe it rather than read it right away. Read paths gather
 * top, pinned and recent rows for the current account uid, then pass them through normalizeLogs,
 * which drops incomplete or duplicate rows and attaches the parsed Resource. Remote calls turn
 * cataid and key pairs into a JSON array string. loadMicroRecordLogs chains a network fetch with
 * the background conversion done by convertMicroRecords.
 */
package app.resource.log;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;
import com.elnoren.mobile.study.home.mainpage2.bean.RecordRecommendData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.api.HomeApiService;

import framework.app.AppContext;
import app.base.error.ErrorMessages;
import app.common.json.JsonProviderHolder;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;
import app.core.base.network.parser.BaseResponseParser;
import app.core.base.security.Md5Utils;
import lib.mobile.app.note.NoteCacheManager;
import app.core.mobile.resource.db.WindowInsetListener;
import app.common.util.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the object from getInstance only serves as the receiver for the
 * instance methods, and the static methods need no instance.
 */
@NBSInstrumented
public class ResourceLogManager {

    /**
     * Cap on the list loadRecentLogs posts when the top rows do not exceed TOP_LIMIT and recent
     * rows are appended.
     */
    public static final int RECENT_LIMIT = 5;
    /**
     * Threshold in loadRecentLogs: with more top rows than this, recent rows are not queried and
     * the list is cut to this size.
     */
    public static final int TOP_LIMIT = 5;

    /**
     * Created lazily by getInstance; because it is public, it can also be read or assigned
     * directly.
     */
    public static ResourceLogManager instance;

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static ResourceLogManager getInstance() {
        if (instance == null) {
            synchronized (ResourceLogManager.class) {
                if (instance == null) {
                    instance = new ResourceLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Signs the request with the upper-cased Md5Utils digest of userId + pId + today's date + a
     * fixed salt, so the key changes each calendar day and must match what the server derives from
     * the same pieces. fid travels unsigned.
     */
    public static LiveData<ApiResult<DataModel<MicroRecordData>>> fetchMicroRecords(String userId, String pId, String fid) {
        // Formatted with the device's default time zone, so the key depends on the local date at
        // call time.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String signStr = userId + pId + timestamp + "SIGN_SALT_PLACEHOLDER";

        ApiClientFactory client = ApiClientFactory.withBaseUrl("https://v1.learning.example/");
        String signKey = Md5Utils.encode(signStr)
                .toUpperCase();
        RecentRecordApi api = client.create(RecentRecordApi.class);
        return api.getFidApps(userId, pId, signKey, fid);
    }

    /**
     * Flattens grouped records into one list. Each group adds a header log, with cataid
     * ID_MICRO_RECORD_CLASSIFY and the classify id as key, and then one log per app built by
     * NoteCacheManager.createLog. Example: groups with 3 apps and 0 apps give 1 + 3 + 1 = 5
     * entries, or fewer if createLog returns null for an app.
     */
    public static LiveData<List<ResourceLog>> convertMicroRecords(List<MicroRecordData.MicroRecord> microRecords) {
        final MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        // The context is read on the calling thread before the worker starts.
        final Context context = AppContext.getInstance().getContext();
        new Thread(() -> {
            List<ResourceLog> data = new ArrayList<>();
            // Any Throwable, including the NullPointerException from a null microRecords list, is
            // caught and printed, and the entries built so far are still posted, so observers get
            // a partial list rather than no value.
            try {
                for (MicroRecordData.MicroRecord microRecord : microRecords) {
                    // The header log and its Resource both carry the group cataid and the classify
                    // id as key; only the Resource also gets the group name.
                    ResourceLog classifyLog = new ResourceLog();
                    classifyLog.setCataid("ID_MICRO_RECORD_CLASSIFY");
                    classifyLog.setKey(microRecord.getClassifyId());

                    Resource classifyResource = new Resource();
                    classifyResource.setCataid("ID_MICRO_RECORD_CLASSIFY");
                    classifyResource.setKey(microRecord.getClassifyId());
                    classifyResource.setCataName(microRecord.getClassifyName());
                    classifyLog.setResource(classifyResource);

                    data.add(classifyLog);

                    // A group with a null app list still contributes its header.
                    if (microRecord.getAppList() != null) {
                        for (Resource resource : microRecord.getAppList()) {
                            // Apps for which createLog returns null are skipped without stopping
                            // the loop.
                            ResourceLog resourceLog = NoteCacheManager.createLog(context, resource);
                            if (resourceLog != null) {
                                data.add(resourceLog);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // postValue is required because this runs off the main thread; observers receive the
            // list on the main thread.
            liveData.postValue(data);
        }
        ).start();
        return liveData;
    }

    /**
     * Filters the list in place and keeps the first copy of each cataid+key pair in input order,
     * so in the callers earlier sources win over later duplicates. A row is dropped when it is
     * null, when it lacks cataid, key or resource JSON, or when its JSON gives a Resource with no
     * cataid or content or with the one excluded cataid. Each kept row gets the parsed Resource
     * attached. The duplicate scan walks the kept list for every row, so cost grows with the
     * square of the size.
     */
    private void normalizeLogs(List<ResourceLog> data) {
        List<ResourceLog> validLogs = new ArrayList<>();
        for (ResourceLog resourceLog : data) {
            if (resourceLog == null || StringUtils.isEmpty(resourceLog.getCataid()) ||
                    StringUtils.isEmpty(resourceLog.getKey()) ||
                    StringUtils.isEmpty(resourceLog.getResourceJson())) {
                continue;
            }

            // Any Resource the log already held is replaced by the one rebuilt from its stored
            // JSON.
            Resource resource = JsonProviderHolder.fromJson(resourceLog.getResourceJson(), Resource.class);
            if (resource == null || StringUtils.isEmpty(resource.getCataid()) ||
                    StringUtils.isEmpty(resource.getContent()) ||
                    "100000017".equals(resource.getCataid())) {
                continue;
            }

            // 校验重复
            boolean hasDuplicate = false;
            // Duplicates are judged by the log's own cataid and key, not by the parsed Resource's
            // fields.
            for (ResourceLog item : validLogs) {
                if (StringUtils.equals(item.getCataid(), resourceLog.getCataid()) &&
                        StringUtils.equals(item.getKey(), resourceLog.getKey())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (hasDuplicate) {
                continue;
            }

            resourceLog.setResource(resource);
            validLogs.add(resourceLog);
        }
        // Clearing and refilling the caller's list lets callers keep their reference, so the list
        // passed in must be mutable.
        data.clear();
        data.addAll(validLogs);
    }

    /**
     * Puts top rows first and adds recent rows only when top rows are few. Example: 7 top rows
     * exceed TOP_LIMIT, so recent rows are not queried and the list is cut to 5. With 3 top rows,
     * up to 8 recent rows are appended, then normalized, then cut to RECENT_LIMIT 5, so duplicates
     * are removed before the cut.
     */
    public LiveData<List<ResourceLog>> loadRecentLogs(Context context) {
        // The application context is captured so the worker thread does not keep the caller's
        // Activity alive.
        Context appContext = context.getApplicationContext();
        MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WindowInsetListener helper = WindowInsetListener.getInstance(appContext);
                // The shared helper is opened before any query runs on it.
                helper.open();
                List<ResourceLog> entities = new ArrayList<>();
                // The account uid is read on the worker thread, when the query runs.
                entities.addAll(helper.queryTopLogs(AccountManager.getInstance().getAccount().getUid(), 0));
                int limit;
                if (entities.size() > TOP_LIMIT) {
                    limit = Math.min(TOP_LIMIT, entities.size());
                } else {
                    entities.addAll(helper.queryRecentLogs(AccountManager.getInstance().getAccount().getUid(), 8));
                    limit = RECENT_LIMIT;
                }

                normalizeLogs(entities);
                if (entities.size() > limit) {
                    // subList returns a view backed by the full list, which is posted as is.
                    entities = entities.subList(0, limit);
                }
                data.postValue(entities);
            }
        }).start();
        return data;
    }

    /**
     * Posts every top row, with topSign 2 rows moved ahead of the rest while keeping the relative
     * order inside each group, then normalized. Example: A(1), B(2), C(1), D(2) become B, D, A, C.
     */
    public LiveData<List<ResourceLog>> loadTopLogs(Context context) {
        MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            WindowInsetListener helper = WindowInsetListener.getInstance(appContext);
            helper.open();
            List<ResourceLog> entities = new ArrayList<>();
            List<ResourceLog> topEntities = helper.queryTopLogs(AccountManager.getInstance().getAccount().getUid(), -1);
            List<ResourceLog> defaultTopLogs = new ArrayList<>();
            // entries with topSign 2 are moved to the front
            ListIterator<ResourceLog> iterator = topEntities.listIterator();
            // Removing through the ListIterator avoids a ConcurrentModificationException, which
            // requires the list from queryTopLogs to support removal.
            while (iterator.hasNext()) {
                ResourceLog log = iterator.next();
                if (log.getTopSign() == 2) {
                    defaultTopLogs.add(log);
                    iterator.remove();
                }
            }
            entities.addAll(defaultTopLogs);
            entities.addAll(topEntities);
            normalizeLogs(entities);
            data.postValue(entities);
        }).start();

        return data;
    }

    /**
     * Numbers only the rows with topSign above 0 as 0, 1, 2… in the given order and saves only
     * those. Example: [A(top), X(0), B(top)] saves A=0 and B=1, and X is not saved. Posts false
     * and saves nothing when the account has no stored top rows. setOrderNumber changes the
     * caller's objects.
     */
    public LiveData<Boolean> saveTopLogOrder(Context context, List<ResourceLog> data) {
        MutableLiveData<Boolean> saveResultLiveData = new MutableLiveData<>();
        // The account is read on the calling thread, so the save targets the user active when the
        // method was called.
        final Account account = AccountManager.getInstance().getAccount();
        new Thread(() -> {
            WindowInsetListener helper = new WindowInsetListener(context);
            int count = helper.countTopLogs(account.getUid());
            if (count > 0) {
                List<ResourceLog> topLogs = new ArrayList<>();
                //过滤一下非置顶数据
                for (ResourceLog item : data) {
                    if (item.getTopSign() > 0) {
                        topLogs.add(item);
                    }
                }

                for (int i = 0; i < topLogs.size(); i++) {
                    ResourceLog entry = topLogs.get(i);
                    entry.setOrderNumber(i);
                }
                helper.saveOrder(topLogs);
                saveResultLiveData.postValue(true);
            } else {
                saveResultLiveData.postValue(false);
            }
        }).start();
        return saveResultLiveData;
    }

    /**
     * Gated on countPinnedLogs instead of countTopLogs, and saves every row: top rows get 0, 1, 2…
     * in the given order and come first, followed by the other rows with their order numbers
     * unchanged. Example: [X(0), A(1), B(2)] saves A=0, B=1, then X.
     */
    public LiveData<Boolean> saveLogOrder(Context context, List<ResourceLog> data) {
        MutableLiveData<Boolean> saveResultLiveData = new MutableLiveData<>();
        final Account account = AccountManager.getInstance().getAccount();
        new Thread(() -> {
            WindowInsetListener helper = new WindowInsetListener(context);
            int count = helper.countPinnedLogs(account.getUid());
            if (count > 0) {
                List<ResourceLog> topLogs = new ArrayList<>();
                List<ResourceLog> otherLogs = new ArrayList<>();
                for (ResourceLog item : data) {
                    if (item.getTopSign() > 0) {
                        topLogs.add(item);
                    } else {
                        otherLogs.add(item);
                    }
                }

                for (int i = 0; i < topLogs.size(); i++) {
                    ResourceLog entry = topLogs.get(i);
                    entry.setOrderNumber(i);
                }
                topLogs.addAll(otherLogs);
                helper.saveOrder(topLogs);
                saveResultLiveData.postValue(true);
            } else {
                saveResultLiveData.postValue(false);
            }
        }).start();
        return saveResultLiveData;
    }

    /**
     * Pinned rows come first, then recent rows queried with limit. normalizeLogs keeps only the
     * first copy of a record, so a row that is both pinned and recent appears once, in its pinned
     * position.
     */
    public LiveData<List<ResourceLog>> loadLogsByType(Context context, int limit) {
        Context appContext = context.getApplicationContext();
        MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WindowInsetListener helper = WindowInsetListener.getInstance(appContext);
                helper.open();
                List<ResourceLog> entities = new ArrayList<>();
                entities.addAll(helper.queryPinnedLogs(AccountManager.getInstance().getAccount().getUid()));
                entities.addAll(helper.queryRecentLogs(AccountManager.getInstance().getAccount().getUid(), limit));
                normalizeLogs(entities);
                data.postValue(entities);
            }
        }).start();

        return data;
    }

    /**
     * Inserts the rows for the account read at call time. true is posted whenever insertLogs
     * returns, because its outcome is not checked.
     */
    public LiveData<Boolean> saveLogs(Context context, List<ResourceLog> data) {
        MediatorLiveData<Boolean> saveResultLiveData = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WindowInsetListener helper = new WindowInsetListener(appContext);
                helper.insertLogs(account.getUid(), data);
                saveResultLiveData.postValue(true);
            }
        }).start();
        return saveResultLiveData;
    }

    /** Deletes the records from the local store; true when any was there. */
    public LiveData<Boolean> removeLogs(Context context, List<ResourceLog> data) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        final Context appContext = context.getApplicationContext();
        // The uid is read before the thread starts, so the delete targets the account active at
        // call time.
        final String uid = AccountManager.getInstance().getAccount().getUid();
        new Thread(() -> result.postValue(WindowInsetListener.getInstance(appContext).deleteLogs(uid, data) > 0)).start();
        return result;
    }

    /**
     * Counts stored rows matching the account read at call time and the log's cataid and key;
     * posts true when at least one matches.
     */
    public LiveData<Boolean> checkLogExists(Context context, ResourceLog log) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                WindowInsetListener helper = new WindowInsetListener(appContext);
                int count = helper.countLogs(account.getUid(), log.getCataid(), log.getKey());
                data.postValue(count > 0);
            }
        }).start();
        return data;
    }

    /**
     * Builds a JSON array of {key, cataid} objects in list order and returns a Retrofit Call that
     * does nothing until the caller executes or enqueues it. Returns null when a JSONException
     * occurs while building, so callers must check for null.
     */
    public retrofit2.Call<ResponseResult> deleteRemoteLogs(List<ResourceLog> data) {
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (ResourceLog resourceLog : data) {
                object = new JSONObject();
                object.put("key", resourceLog.getKey());
                object.put("cataid", resourceLog.getCataid());
                array.put(object);
            }
        } catch (JSONException e) {
            return null;
        }

        ApiClientFactory factory = ApiClientFactory.getInstance().baseUrl("http://apps.learning.example/");
        RecentRecordApi api = factory.create(RecentRecordApi.class);
        return api.batchDelRecords(NBSJSONArrayInstrumentation.toString(array));
    }

    /**
     * Runs the same count query as checkLogExists, but reads the account on the worker thread
     * instead of at call time.
     */
    public LiveData<Boolean> checkLogFavorite(Context context, ResourceLog log) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();

        Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            WindowInsetListener helper = new WindowInsetListener(applicationContext);
            int count = helper.countLogs(
                    AccountManager.getInstance().getAccount().getUid(),
                    log.getCataid(), log.getKey());
            data.postValue(count > 0);
        }).start();
        return data;
    }

    /**
     * Sends cataid, key and the attached Resource's content for each log, so each log needs a
     * Resource, as set by normalizeLogs; a null Resource raises NullPointerException, which the
     * JSONException handler does not catch. Returns null when building the array fails.
     */
    public retrofit2.Call<Result> uploadLogContents(List<ResourceLog> data) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject;
        try {
            for (ResourceLog resourceLog : data) {
                jsonObject = new JSONObject();
                jsonObject.put("cataid", resourceLog.getCataid());
                jsonObject.put("key", resourceLog.getKey());
                jsonObject.put("content", resourceLog.getResource().getContent());
                array.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        RecentRecordApi api = ApiClientFactory.withBaseUrl("http://apps.learning.example/")
                .create(RecentRecordApi.class);
        return api.batchAddCommonUse(NBSJSONArrayInstrumentation.toString(array));
    }

    /**
     * Sends the attached Resource's cataid, key and content, not the log's own fields, and passes
     * topSign through unchanged.
     */
    public LiveData<ApiResult<String>> addRemoteLogWithTop(ResourceLog log, int topSign) {
        Resource resource = log.getResource();
        ApiClientFactory factory = ApiClientFactory.withBaseUrl("http://apps.learning.example/");
        RecentRecordApi api = factory.create(RecentRecordApi.class);
        LiveData<ApiResult<String>> result = api.addCommonUseTop(
                resource.getCataid(), resource.getKey(), resource.getContent(),
                topSign);
        return result;
    }

    /**
     * topSign 1 adds the record from the attached Resource's fields; every other value, 0 and 2
     * included, deletes it by the log's own cataid and key.
     */
    public LiveData<ApiResult<String>> addOrDeleteRemoteLog(ResourceLog log, int topSign) {
        LiveData<ApiResult<String>> result;
        if (topSign == 1) {
            Resource resource = log.getResource();
            ApiClientFactory factory = ApiClientFactory.withBaseUrl("http://apps.learning.example/");
            RecentRecordApi api = factory.create(RecentRecordApi.class);
            result = api.addCommonUse(
                    resource.getCataid(), resource.getKey(), resource.getContent());
        } else {
            ApiClientFactory factory = ApiClientFactory.withBaseUrl("http://apps.learning.example/");
            RecentRecordApi api = factory.create(RecentRecordApi.class);
            result = api.deleteRecord(log.getCataid(), log.getKey());
        }
        return result;
    }

    /**
     * Posts true when countAllLogs finds at least one row for the current account, read on the
     * worker thread.
     */
    public LiveData<Boolean> hasLogs(Context context) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();

        Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            WindowInsetListener helper = WindowInsetListener.getInstance(applicationContext);
            int count = helper.countAllLogs(AccountManager.getInstance().getAccount().getUid());
            data.postValue(count > 0);
        }).start();
        return data;
    }

    // Pins the record: 1 when it was not pinned yet, 0 when it already was.
    public LiveData<Integer> pinLog(Context context, ResourceLog log) {
        Context applicationContext = context.getApplicationContext();
        MutableLiveData<Integer> data = new MutableLiveData<>();
        new Thread(() -> {
            // status stays 0 when log is null or pinLog throws, so a 0 result can also mean
            // failure.
            int status = 0;
            if (log != null) {
                try {
                    status = NoteCacheManager.getInstance().pinLog(applicationContext, log);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            data.postValue(status);
        }).start();
        return data;

    }

    /**
     * Passes the caller's context as given, not the application context, so the worker thread
     * holds that context until the check returns.
     */
    public LiveData<Boolean> checkLogFavorite2(Context context, ResourceLog log) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        new Thread(() -> {
            Boolean result = NoteCacheManager.getInstance().exists(context, log);
            data.postValue(result);
        }).start();
        return data;
    }

    /**
     * Posts updateFlag's result as returned, using the caller's context as given.
     */
    public LiveData<Boolean> setLogFlag(Context context, ResourceLog log, int flag) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        new Thread(() -> {
            Boolean result = NoteCacheManager.getInstance().updateFlag(context, log, flag);
            data.postValue(result);
        }).start();
        return data;
    }

    /**
     * setFlag matches the stored record only by the log's cataid and key, using the application
     * context.
     */
    public LiveData<Boolean> setTopState(Context context, ResourceLog log, int flag) {
        final Context appContext = context.getApplicationContext();
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = NoteCacheManager.getInstance().setFlag(appContext, log.getCataid(), log.getKey(), flag);
                data.postValue(result);
            }
        }).start();
        return data;
    }

    /**
     * limit goes to queryTopLogs and type to queryRecentLogs. The order is topSign 2 rows, then
     * the other top rows, then recent rows, and normalizeLogs keeps the first copy of each record.
     * Example: top [A(1), B(2)] and recent [A, C] give B, A, C.
     */
    public LiveData<List<ResourceLog>> loadTopAndRecentLogs(Context context, int limit, int type) {
        MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        Context applicationContext = context.getApplicationContext();
        new Thread(() -> {
            WindowInsetListener helper = WindowInsetListener.getInstance(applicationContext);
            helper.open();
            List<ResourceLog> entities = new ArrayList<>();
            String uid = AccountManager.getInstance().getAccount().getUid();
            List<ResourceLog> topEntities = helper.queryTopLogs(uid, limit);
            List<ResourceLog> recentEntities = helper.queryRecentLogs(uid, type);
            List<ResourceLog> defaultEntities = new ArrayList<>();
            ListIterator<ResourceLog> iterator = topEntities.listIterator();
            while (iterator.hasNext()) {
                ResourceLog next = iterator.next();
                if (next.getTopSign() == 2) {
                    defaultEntities.add(next);
                    iterator.remove();
                }
            }
            entities.addAll(defaultEntities);
            entities.addAll(topEntities);
            entities.addAll(recentEntities);
            normalizeLogs(entities);
            data.postValue(entities);
        }).start();
        return data;
    }

    /**
     * Chains two async steps through one MediatorLiveData. It waits for a final network result; on
     * server result 1 it converts the list in the background and posts when the conversion emits.
     * Result 1 with a null or empty list posts result 1 with an empty list. Any other case posts a
     * Result with no data set, whose message is the server errorMsg when a body arrived, or the
     * mapped error text when the call failed.
     */
    public LiveData<Result<List<ResourceLog>>> loadMicroRecordLogs(String userId, String puid, String fid) {
        MediatorLiveData<Result<List<ResourceLog>>> data = new MediatorLiveData<>();
        LiveData<ApiResult<DataModel<MicroRecordData>>> recentLiveData = fetchMicroRecords(puid, userId, fid);
        data.addSource(recentLiveData, new Observer<ApiResult<DataModel<MicroRecordData>>>() {
            @Override
            public void onChanged(ApiResult<DataModel<MicroRecordData>> result) {
                // Loading emissions are ignored, so the source stays attached until a final state
                // arrives.
                if (result.isLoading()) {
                    return;
                }
                // Detaching after the first final result stops later emissions of the same source
                // from posting a second Result.
                data.removeSource(recentLiveData);

                Result<List<ResourceLog>> r = new Result<>();
                // A successful body whose result is not 1 falls through, with only its errorMsg
                // set on the Result.
                if (result.isSuccess() && result.data != null) {
                    r.setMessage(result.data.getErrorMsg());
                    if (result.data.getResult() == 1) {
                        r.setResult(1);
                        MicroRecordData remoteData = result.data.getData();
                        if (remoteData == null || remoteData.getList() == null || remoteData.getList().isEmpty()) {
                            r.setData(new ArrayList<>());
                            data.postValue(r);
                        } else {
                            LiveData<List<ResourceLog>> convertData =
                                    ResourceLogManager.convertMicroRecords(remoteData.getList());
                            data.addSource(convertData, new Observer<List<ResourceLog>>() {
                                @Override
                                public void onChanged(List<ResourceLog> t) {
                                    // Detached on the first emission, so exactly one converted
                                    // list is posted.
                                    data.removeSource(convertData);

                                    r.setData(t);
                                    data.postValue(r);
                                }
                            });
                        }
                        // Returning here keeps the shared post below from sending a Result before
                        // the conversion has filled in its data.
                        return;
                    }
                }
                if (result.isError()) {
                    r.setMessage(ErrorMessages.getMessage(result.error));
                }
                data.postValue(r);
            }
        });
        return data;
    }

    /**
     * Shorthand for loadLogsPaged with limit 0.
     */
    public LiveData<List<ResourceLog>> loadLogs(Context context, boolean isTop) {
        return loadLogsPaged(context, isTop, 0);
    }

    /**
     * Reads one source only, top rows or recent rows as chosen by isTop, passing limit through,
     * then normalizes and posts.
     */
    public LiveData<List<ResourceLog>> loadLogsPaged(Context context, boolean isTop, int limit) {
        final Context appContext = context.getApplicationContext();
        MutableLiveData<List<ResourceLog>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ResourceLog> entities;
                WindowInsetListener helper = WindowInsetListener.getInstance(appContext);
                entities = new ArrayList<>();
                if (isTop) {
                    entities.addAll(helper.queryTopLogs(AccountManager.getInstance().getAccount().getUid(), limit));
                } else {
                    entities.addAll(helper.queryRecentLogs(AccountManager.getInstance().getAccount().getUid(), limit));
                }
                normalizeLogs(entities);
                data.postValue(entities);
            }
        }).start();
        return data;
    }

    /**
     * Returns the service's LiveData directly; recommended records get no normalization or
     * conversion here.
     */
    public LiveData<ApiResult<DataModel<RecordRecommendData>>> loadRecommendRecords(String puid, int page, int size) {
        return ApiClientFactory.withBaseUrl("http://home.yd.learning.example/")
                .create(HomeApiService.class)
                .getRecordRecommend(puid, page, size);
    }

    /**
     * Same payload as deleteRemoteLogs, but the API answers with a LiveData of ApiResult; returns
     * null when building the array fails.
     */
    public LiveData<ApiResult<ResponseResult>> deleteRemoteLogsLiveData(List<ResourceLog> data) {
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (ResourceLog resourceLog : data) {
                object = new JSONObject();
                object.put("key", resourceLog.getKey());
                object.put("cataid", resourceLog.getCataid());
                array.put(object);
            }
        } catch (JSONException e) {
            return null;
        }

        ApiClientFactory factory = ApiClientFactory.getInstance().baseUrl("http://apps.learning.example/");
        RecentRecordApi api = factory.create(RecentRecordApi.class);
        return api.batchDelRecordsLiveData(NBSJSONArrayInstrumentation.toString(array));
    }

    /**
     * Sends {key, cataid} pairs in list order, so the position in the array carries the order and
     * no order numbers are sent. The custom parser returns true only when the body is JSON whose
     * result is 1: an empty body, a non-JSON body, a missing result or any other value gives
     * false. Returns null when building the array fails.
     */
    public LiveData<ApiResult<Boolean>> submitLogOrderLiveData(List<ResourceLog> data) {
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (ResourceLog resourceLog : data) {
                object = new JSONObject();
                object.put("key", resourceLog.getKey());
                object.put("cataid", resourceLog.getCataid());
                array.put(object);
            }
        } catch (JSONException e) {
            return null;
        }

        ApiClientFactory factory = ApiClientFactory.getInstance()
                .withParser(new BaseResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody responseBody) throws IOException {
                        // string() reads the whole body at once, and the body can be read only
                        // once.
                        String content = responseBody.string();
                        if (StringUtils.isEmpty(content)) {
                            return false;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // optInt yields 0 when result is missing or not numeric, so those
                            // cases also map to false.
                            return jsonObject.optInt("result") == 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .baseUrl("http://apps.learning.example/");
        RecentRecordApi api = factory.create(RecentRecordApi.class);
        return api.orderRecordLiveData(NBSJSONArrayInstrumentation.toString(array));
    }

    /**
     * Call-based twin of submitLogOrderLiveData with the same payload and parser. It returns null
     * when the array cannot be built, and the caller must execute or enqueue the Call.
     */
    public retrofit2.Call<Boolean> submitLogOrder(List<ResourceLog> data) {
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (ResourceLog resourceLog : data) {
                object = new JSONObject();
                object.put("key", resourceLog.getKey());
                object.put("cataid", resourceLog.getCataid());
                array.put(object);
            }
        } catch (JSONException e) {
            return null;
        }

        ApiClientFactory factory = ApiClientFactory.getInstance()
                .withParser(new BaseResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody responseBody) throws IOException {
                        String content = responseBody.string();
                        if (StringUtils.isEmpty(content)) {
                            return false;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            return jsonObject.optInt("result") == 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .baseUrl("http://apps.learning.example/");
        RecentRecordApi api = factory.create(RecentRecordApi.class);
        return api.orderRecord(NBSJSONArrayInstrumentation.toString(array));
    }
}
