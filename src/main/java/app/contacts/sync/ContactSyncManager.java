/*
 * Keeps a per-account local copy of the contact directory in step with the server: team
 * departments, the unit list, and for each unit its departments, persons and person-to-department
 * relations. Public entry points start background tasks. A full run calls syncTeamDepartments,
 * fetches the unit list, then calls syncUnitContacts once per unit plus a pseudo-unit with fid
 * "-1", reporting through a LoadCallback and the shared liveData. Each unit keeps its progress in
 * SharedPrefs under keyPrefix + fid + a suffix: a department MD5, a flag saying the full person
 * load finished, and a time/aux cursor for change pages. Once the full load is marked done, later
 * syncs only fetch changes from that cursor, and clearUnitSyncMarks wipes the marks so the next
 * sync starts from the first page again. The static isSyncing flag is set while a full sync runs
 * and is read to skip or refuse overlapping requests.
 */
package app.contacts.sync;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import app.main.base.log.Logger;
import app.common.net.http.ResponseDecoder;
import app.task.BackgroundTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import app.common.util.StringUtils;
import app.contacts.sync.cache.DeptCache;
import app.contacts.sync.cache.PersonCache;
import app.contacts.sync.cache.PersonDeptCache;
import app.contacts.sync.cache.UnitCache;
import app.contacts.sync.index.DeptIndex;
import app.ContactsApi;
import app.study.prefs.SharedPrefs;
import base.callback.LoadCallback;
import e.o.g.GsonProvider;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.fanzhou.to.DeptPh;
import com.fanzhou.to.DeptUnit;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;
import com.fanzhou.to.TMsg_New;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录同步管理器
 * 1.1、用1000条分页的方式，同步一次完整的数据
 * 1.1.1、用lastValue,lastAuxValue字段，作为拉取数据的起始位置标记
 * 1.2、本地保存通讯录最近一次同步的时间
 * 1.2.1、以此时间为依据，以300条数据为一页拉取增量数据
 * 1.2.2、存储被修改或者创建的通讯录数据
 */
@NBSInstrumented
public class ContactSyncManager {
    /**
     * Page size for department list requests, used for both team and per-unit department pages.
     */
    public final static int PAGE_SIZE = 1000;

    /**
     * Page size for the change feed read by syncIncrementalUpdates; every page after the first
     * uses this value whatever the first call passed.
     */
    public final static int INCREMENTAL_PAGE_SIZE = 300;

    /**
     * Page size for the full person-to-department relation load in syncIncrementalPage; the
     * recursive calls for later pages keep it.
     */
    public final static int PERSON_PAGE_SIZE = 1000;

    /**
     * Suffix of the per-account flag that syncOnFirstLaunch reads; a first full sync sets it to
     * true only when every unit reported success.
     */
    public static final String FIRST_CONTACT_KEY = "first_contact";

    /**
     * Suffix of the per-account key holding the last team department mcode, which is sent back
     * with page 1 of syncTeamDepartments.
     */
    public final static String TEAM_DEPT_MD5_KEY = "sp_key_teamDept_md5";
    /**
     * Suffix of the per-unit key holding the last department mcode; the full key is keyPrefix +
     * fid + this value.
     */
    public final static String UNITS_DEPT_MD5_KEY = "sp_key_unitsDept_md5";


    /**
     * Account prefix of every SharedPrefs key, the puid followed by "_". It is computed in the
     * constructor, and getInstance makes a new instance when the account has changed.
     */
    public String keyPrefix = "";

    public Context context;

    public UnitCache unitCache;


    public DeptCache deptCache;

    public PersonCache personCache;

    public PersonDeptCache personDeptCache;

    /**
     * Lazily created singleton, built from the application context in getInstance, once per
     * account.
     */
    public static ContactSyncManager instance;

    /**
     * Emits whether the last full sync fetched the unit list successfully, or false when
     * getContactsLiveData finds no network.
     */
    public MutableLiveData<Boolean> liveData = new MutableLiveData<>();

    /**
     * Set true when syncAllInBackground's task starts and false when it ends. refreshUnits and
     * refreshTeam bail out while it is true, and getContactsLiveData does not start a second sync.
     */
    public static boolean isSyncing = false;

    public ContactSyncManager(Context context) {
        this.context = context;
        // The cache singletons are taken once here and shared by every sync path below.
        deptCache = DeptCache.getInstance(context);
        personCache = PersonCache.getInstance(context);
        unitCache = UnitCache.getInstance(context);
        personDeptCache = PersonDeptCache.getInstance(context);
        keyPrefix = AccountManager.getInstance().getAccount().getPuid() + "_";
    }

    public static ContactSyncManager getInstance(Context context) {
        // A new account gets its own instance, so the key prefix follows the account.
        if (instance == null || !instance.keyPrefix.equals(AccountManager.getInstance().getAccount().getPuid() + "_")) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new ContactSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 用户首次登录时同步全量通讯录数据
     */
    public void syncOnFirstLaunch() {
        // Does nothing offline or logged out. The first-sync flag is per account, so each account
        // gets one full sync that clears and refills every unit.
        if (!StringUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        boolean isFirst = (boolean) SharedPrefs.get(context, keyPrefix + FIRST_CONTACT_KEY, false);

        // The flag stays false until a first sync succeeds for every unit, so a failed attempt is
        // repeated on the next call.
        if (!isFirst) {
            // Reset before starting; syncAllInBackground sets it again once its task actually
            // runs.
            isSyncing = false;
            syncAllInBackground(null, true);
        }

    }

    public LiveData<Boolean> getContactsLiveData() {
        // Offline, observers get false at once; online, a full sync starts unless isSyncing is
        // set, and its result arrives later through the same liveData.
        if (!StringUtils.isNetworkAvailable(context)) {
            liveData.postValue(false);
        } else {
            if (!isSyncing) {
                startUnitSync(null);
            }
        }

        return liveData;
    }

    public void refreshAll() {
        if (!StringUtils.isNetworkAvailable(context)) {
            return;
        }
        // Clearing isSyncing first means a full sync starts even while the flag says one is
        // running.
        isSyncing = false;
        startUnitSync(null);
    }

    public void syncAll(LoadCallback loadCallback) {
        // Same as refreshAll but with a callback, which gets onPreExecute now and later
        // onPostExecute with the task result or null; offline, the callback is never called.
        if (!StringUtils.isNetworkAvailable(context)) {
            return;
        }
        isSyncing = false;
        startUnitSync(loadCallback);
    }

    private void startUnitSync(final LoadCallback loadCallback) {
        // Not a first sync, so the existing unit marks are kept and units already fully loaded
        // only receive change pages.
        syncAllInBackground(loadCallback, false);
    }


    /**
     * Fetches every team department page without sending the stored MD5, rebuilds the team
     * departments in deptCache, then replaces the unit cache with the server's unit list. It does
     * not touch isSyncing or liveData, and when the task finishes the value passed to
     * onPostExecute always has result 1.
     */
    private void syncTeamAsync(final boolean showSnackbar, final LoadCallback loadCallback) {
        if (loadCallback != null) {
            loadCallback.onPreExecute();
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {

                //同步团队通讯录
                int pageNo = 1;
                // pageCount is taken only from page 1's ph. If page 1 fails it stays 0 and the
                // loop ends after one request; with a pageNum of 3, pages 1, 2 and 3 are fetched.
                int pageCount = 0;
                List<ContactsDepartmentInfo> departmentInfos;
                List<ContactsDepartmentInfo> allDept = new ArrayList<>();

                do {
                    TMsgList2<ListContactsDepartmentInfo> listTMsgList = new DeptListParser<ListContactsDepartmentInfo>(getContext(ContactSyncManager.this)).load(ContactsApi.getTeamDeptsUrl(getContext(ContactSyncManager.this), pageNo, PAGE_SIZE), ListContactsDepartmentInfo.class);
                    if (listTMsgList != null && listTMsgList.getResult() == 1) {
                        // The returned mcode is stored so syncTeamDepartments can send it with its
                        // next first page.
                        if (listTMsgList.getData() != null && !TextUtils.isEmpty(listTMsgList.getData().getMcode())) {
                            SharedPrefs.putString(getContext(ContactSyncManager.this), getKeyPrefix(ContactSyncManager.this) + TEAM_DEPT_MD5_KEY, listTMsgList.getData().getMcode());
                        }
                        //获取当前学校的名称
                        DeptUnit unit = listTMsgList.getData().getUnit();
                        // Team departments are cleared on every good page and the list accumulated
                        // over all pages so far is saved again, so after the last page the cache
                        // holds every page's departments.
                        getDeptCache(ContactSyncManager.this).clearTeamDepts();
                        departmentInfos = listTMsgList.getData().getDepts();
                        if (pageNo == 1) {
                            DeptPh ph = listTMsgList.getData().getPh();
                            if (ph != null) {
                                pageCount = ph.getPageNum();
                            }
                        }

                        if (departmentInfos != null) {
                            // Each department is tagged with the unit name from the same page.
                            if (unit != null) {
                                for (int k = 0; k < departmentInfos.size(); k++) {
                                    departmentInfos.get(k).setUnit(unit.getName());
                                }
                            }

                            allDept.addAll(departmentInfos);
                        }

                        getDeptCache(ContactSyncManager.this).saveAll(allDept);

                    }
                    pageNo++;
                } while (pageNo <= pageCount);

                TMsg<Object> backgroundMsg = new TMsg<>();
                backgroundMsg.setResult(1);
                // After the team pass the unit list is fetched. The unit cache is cleared on
                // success and refilled only when the list is non-empty.
                TMsgList multipleUnitsInfoMsg = new UnitListParser<MultipleUnitsInfo>(getContext(ContactSyncManager.this)).load(ContactsApi.getUnitsUrl(), MultipleUnitsInfo.class);
                if (multipleUnitsInfoMsg != null && multipleUnitsInfoMsg.getResult() == 1) {
                    List<MultipleUnitsInfo> units = multipleUnitsInfoMsg.getMsg();
                    List<MultipleUnitsInfo> depts = new ArrayList<>();
                    if (units != null) {
                        depts.addAll(units);
                    }

                    getUnitCache(ContactSyncManager.this).clear();
                    if (depts.size() > 0) {
                        getUnitCache(ContactSyncManager.this).saveAll(depts);
                    }

                }
                return backgroundMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(result);
                }

            }

            @Override
            public void onError(Throwable e) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(null);
                }

            }
        });
    }

    /**
     * Full sync run on a background task: team departments, then the unit list, then every unit.
     * With isFirst true, every unit's marks are cleared first so each unit is reloaded from
     * scratch, and the first-contact flag records whether all of them succeeded.
     */
    private void syncAllInBackground(final LoadCallback loadCallback, final boolean isFirst) {
        if (loadCallback != null) {
            loadCallback.onPreExecute();
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // Set inside the task, so isSyncing is still false between the call and the moment
                // the executor runs the task.
                isSyncing = true;
                runTeamSync(ContactSyncManager.this);
                TMsgList multipleUnitsInfoMsg = new UnitListParser<MultipleUnitsInfo>(getContext(ContactSyncManager.this)).load(ContactsApi.getUnitsUrl(), MultipleUnitsInfo.class);
                TMsg<Object> backgroundMsg = null;
                // backgroundMsg stays null when the unit list request fails, which makes liveData
                // emit false and onPostExecute receive null.
                if (multipleUnitsInfoMsg != null && multipleUnitsInfoMsg.getResult() == 1) {
                    backgroundMsg = new TMsg<>();
                    backgroundMsg.setResult(1);
                    List<MultipleUnitsInfo> units = multipleUnitsInfoMsg.getMsg();
                    List<MultipleUnitsInfo> allUnits = new ArrayList<>();
                    if (units != null) {
                        allUnits.addAll(units);
                    }
                    // With an empty unit list no unit is synced, yet the result is still 1 because
                    // the list request itself succeeded.
                    if (allUnits.size() > 0) {
                        getUnitCache(ContactSyncManager.this).clear();
                        getUnitCache(ContactSyncManager.this).saveAll(allUnits);
                        // saveUnits reads uids from personDeptCache before any unit is synced
                        // below, so it collects the relations left by the previous sync.
                        saveUnits(ContactSyncManager.this, allUnits);
                        // A pseudo-unit with fid "-1" is added after caching, so it is not in the
                        // unit cache but is synced like a unit. syncUnitContacts fetches "custom"
                        // departments and "bycustom" persons for it and stores no department rows
                        // or update time.
                        MultipleUnitsInfo multipleUnitsInfo = new MultipleUnitsInfo();
                        multipleUnitsInfo.setName("");
                        multipleUnitsInfo.setFid("-1");
                        allUnits.add(multipleUnitsInfo);
                        if (isFirst) {
                            // 首次登录时，先清除flag，保证每个子单位通讯录都从头同步
                            for (int i = 0; i < allUnits.size(); i++) {
                                String key = allUnits.get(i).getFid();
                                if (!TextUtils.isEmpty(key)) {
                                    clearUnitSyncMarks(key);
                                }
                            }
                        }
                        boolean result = true;
                        // The non-short-circuit & keeps syncing the remaining units after one
                        // fails: true & false & true gives false with all three units synced.
                        for (int i = 0; i < allUnits.size(); i++) {
                            String key = allUnits.get(i).getFid();
                            if (!TextUtils.isEmpty(key)) {
                                result = result & syncUnit(ContactSyncManager.this, key);
                            }
                        }
                        // Only a first sync writes the flag; writing false keeps syncOnFirstLaunch
                        // retrying on later launches.
                        if (isFirst) {
                            if (result) {
                                SharedPrefs.put(getContext(ContactSyncManager.this), getKeyPrefix(ContactSyncManager.this) + FIRST_CONTACT_KEY, true);
                            } else {
                                SharedPrefs.put(getContext(ContactSyncManager.this), getKeyPrefix(ContactSyncManager.this) + FIRST_CONTACT_KEY, false);
                            }
                        }

                    }
                }
                isSyncing = false;
                // Posted from the worker thread, hence postValue.
                getLiveData(ContactSyncManager.this).postValue(backgroundMsg != null && backgroundMsg.getResult() == 1);
                return backgroundMsg;
            }

        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(result);
                }
                // isSyncing is cleared in both callbacks as well as at the end of the task.
                isSyncing = false;
            }

            @Override
            public void onError(Throwable e) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(null);
                }
                isSyncing = false;
            }
        });
    }

    /**
     * These static accessors give the anonymous task classes above access to the instance's
     * methods and fields.
     */
    public static void runTeamSync(ContactSyncManager contactSyncManager) {
        contactSyncManager.syncTeamDepartments();
    }

    public static boolean syncUnit(ContactSyncManager contactSyncManager, String fid) {
        return contactSyncManager.syncUnitContacts(fid);
    }

    public static void saveUnits(ContactSyncManager contactSyncManager, List<MultipleUnitsInfo> unitsInfos) {
        contactSyncManager.saveUnitUids(unitsInfos);
    }

    public static Context getContext(ContactSyncManager contactSyncManager) {
        return contactSyncManager.context;
    }

    public static DeptCache getDeptCache(ContactSyncManager contactSyncManager) {
        return contactSyncManager.deptCache;
    }

    public static String getKeyPrefix(ContactSyncManager contactSyncManager) {
        return contactSyncManager.keyPrefix;
    }

    public static UnitCache getUnitCache(ContactSyncManager contactSyncManager) {
        return contactSyncManager.unitCache;
    }

    public static MutableLiveData getLiveData(ContactSyncManager contactSyncManager) {
        return contactSyncManager.liveData;
    }


    /**
     * Builds a comma-joined uid list from the cached relations of unit fid, each uid followed by a
     * comma, e.g. "u1,u2,"; it returns an empty string when there are none.
     */
    private String joinUidsOfUnit(String fid) {
        StringBuilder builder = new StringBuilder();
        List<PersonsDeptsInfo> uidsInfos = personDeptCache.queryRelations("", fid);
        if (uidsInfos != null && uidsInfos.size() > 0) {
            for (int i = 0; i < uidsInfos.size(); i++) {
                builder.append(uidsInfos.get(i).getUid() + ",");
            }
        }
        return builder.toString();
    }

    /**
     * 缓存当前单位所有部门对应的人员uid
     */
    private void cacheDeptUids(String fid) {
        // Drops the trailing comma, so "u1,u2," becomes "u1,u2", and hands the result to
        // personCache; nothing is cached when the unit has no relations. loadCataPersons calls
        // this on its first page, before syncUnitContacts deletes the unit's relations, so it
        // captures the previous uids.
        StringBuffer unitUidBuffer = new StringBuffer();
        unitUidBuffer.append(joinUidsOfUnit(fid));
        if (!TextUtils.isEmpty(unitUidBuffer.toString())) {
            if (unitUidBuffer.substring(unitUidBuffer.length() - 1, unitUidBuffer.length()).equals(",")) {
                unitUidBuffer.deleteCharAt(unitUidBuffer.length() - 1);
            }
            if (personCache != null) {
                personCache.cacheUnitUids(unitUidBuffer.toString());
            }
        }
    }

    private void saveUnitUids(List<MultipleUnitsInfo> infos) {

        // Concatenates the uid lists of every unit in order and trims only the final comma: "u1,"
        // and "u2," give "u1,u2". A uid related to two units appears twice.
        StringBuffer unitUidBuffer = new StringBuffer();
        for (int i = 0; i < infos.size(); i++) {
            unitUidBuffer.append(joinUidsOfUnit(infos.get(i).getFid()));
        }
        if (!TextUtils.isEmpty(unitUidBuffer.toString())) {
            if (unitUidBuffer.substring(unitUidBuffer.length() - 1, unitUidBuffer.length()).equals(",")) {
                unitUidBuffer.deleteCharAt(unitUidBuffer.length() - 1);
            }
            if (personCache != null) {
                personCache.cacheAllUnitUids(unitUidBuffer.toString());
            }
        }
    }

    /**
     * Returns the entries of originDepartments that contains() does not find in allDepartments, so
     * ContactsDepartmentInfo.equals decides what counts as the same department. Each check scans
     * the whole new list.
     */
    private List<ContactsDepartmentInfo> diffDepartments(List<ContactsDepartmentInfo> allDepartments, List<ContactsDepartmentInfo> originDepartments) {
        List<ContactsDepartmentInfo> needCacheUidDepts = new ArrayList<>();
        for (ContactsDepartmentInfo info : originDepartments) {
            if (!allDepartments.contains(info)) {
                needCacheUidDepts.add(info);
            }
        }
        return needCacheUidDepts;
    }

    /**
     * Syncs one unit: its departments page by page, then either change pages or a full person
     * load, then the department index. The incremental path always returns true; the full path
     * returns true only if both the person pages and the relation pages were all saved.
     */
    private boolean syncUnitContacts(String fid) {
        boolean isSuccess;
        // For fid 42 this key is keyPrefix + "42" + UNITS_DEPT_MD5_KEY.
        String deptMD5Key = keyPrefix + fid + UNITS_DEPT_MD5_KEY;
        String deptMd5 = SharedPrefs.getString(context, deptMD5Key, "");
        int pageNo = 1;
        int pageCount = 0;
        List<ContactsDepartmentInfo> allUnitsDepartments = new ArrayList<>();
        do {
            TMsgList2<ListContactsDepartmentInfo> listTMsgList;
            // The stored MD5 is sent only with page 1, and later pages pass an empty one. fid "-1"
            // requests the "custom" type, every other fid the "unit" type.
            if (TextUtils.equals("-1", fid)) {
                listTMsgList = new DeptListParser<ListContactsDepartmentInfo>(context).load(ContactsApi.getUnitDeptsUrl(context, "custom", fid, pageNo, PAGE_SIZE, pageNo == 1 ? deptMd5 : ""), ListContactsDepartmentInfo.class);
            } else {
                listTMsgList = new DeptListParser<ListContactsDepartmentInfo>(context).load(ContactsApi.getUnitDeptsUrl(context, "unit", fid, pageNo, PAGE_SIZE, pageNo == 1 ? deptMd5 : ""), ListContactsDepartmentInfo.class);
            }
            if (listTMsgList != null && listTMsgList.getResult() == 1 && listTMsgList.getData() != null) {
                if (!TextUtils.isEmpty(listTMsgList.getData().getMcode())) {
                    SharedPrefs.putString(context, deptMD5Key, listTMsgList.getData().getMcode());
                }

                long lastTime = 0l;
                List<ContactsDepartmentInfo> departmentInfos = listTMsgList.getData().getDepts();
                if (pageNo == 1) {
                    DeptPh ph = listTMsgList.getData().getPh();
                    if (ph != null) {
                        pageCount = ph.getPageNum();
                    }
                }
                DeptUnit deptUnit = listTMsgList.getData().getUnit();
                if (departmentInfos != null) {
                    for (int j = 0; j < departmentInfos.size(); j++) {
                        String unitName = "";
                        if (deptUnit != null) {
                            unitName = TextUtils.isEmpty(deptUnit.getName()) ? "" : deptUnit.getName();
                            departmentInfos.get(j).setUnit(unitName);
                        }
                    }
                    allUnitsDepartments.addAll(departmentInfos);
                }

                //自定义人员时，过滤掉部门相关数据
                if (!TextUtils.equals("-1", fid)) {
                    // The unit's department rows are deleted and the accumulated list is rewritten
                    // on every good page, so they end up holding all pages fetched.
                    deptCache.deleteByFid(fid);
                    if (allUnitsDepartments.size() > 0) {
                        deptCache.saveAll(allUnitsDepartments);
                    }

                    // The unit's last update time goes under the "_flag" suffix, a key that
                    // clearUnitSyncMarks does not remove.
                    lastTime = listTMsgList.getData().getLastUpdateTime();
                    if (lastTime > 0) {
                        SharedPrefs.putString(context, keyPrefix + fid + "_flag", String.valueOf(lastTime));
                    }
                }

            }

            pageNo++;

        } while (pageNo <= pageCount);

        // Only syncIncrementalPage writes 1 here, when the last relation page is saved, so every
        // sync repeats the full load until one completes.
        int isGetAllSuccess = SharedPrefs.getInt(context, keyPrefix + fid + "_getAllContactSuccess", 0);
        if (isGetAllSuccess == 1) {
            long lastTime = (long) SharedPrefs.get(context, keyPrefix + fid + "_lastGetTime", (long) 0);
            String auxValue = SharedPrefs.getString(context, keyPrefix + fid + "_lastAuxValue", "");
            // Resumes from the time and aux cursor left by the last successful change page.
            // Failures inside are not reported, so this path always counts as success.
            syncIncrementalUpdates(fid, INCREMENTAL_PAGE_SIZE, lastTime, auxValue, true);
            isSuccess = true;
        } else {
            // 全量拉取人员列表及人员所属部门关系
            isSuccess = loadCataPersons("", fid, "", "");
            // Integer.parseInt needs a numeric fid; the pseudo-unit "-1" parses to -1.
            personDeptCache.deleteByFid(Integer.parseInt(fid));
            // Relations are then reloaded from the start, with time 0 and an empty aux value.
            boolean isCache = syncIncrementalPage(fid, PERSON_PAGE_SIZE, 0, "");
            isSuccess = isSuccess & isCache;
        }

        // The pseudo-unit is left out of the department index.
        if (!TextUtils.equals("-1", fid)) {
            //更新索引表
            updateDeptIndex(fid);
        }
        return isSuccess;
    }

    /**
     * 加载所有列表数据，需要分页查询，并缓存数据，查询当前单位和子单位人员数据
     * (全量更新人员数据)
     */
    private boolean syncIncrementalPage(final String fid, final int pageSize, final long lastVal, String pageLastval) {
        // Loads one page of person-to-department relations after the cursor (lastVal,
        // pageLastval), then recurses for the next page with the lastValue and lastAuxValue from
        // the response. A request exception, empty body, status other than 1, missing data,
        // missing or empty list, failed save or JSON error all give false.
        boolean result = true;
        String url = ContactsApi.getPersonDeptsUrl(context, fid, pageSize, lastVal, pageLastval);
        String respone;
        try {
            respone = ResponseDecoder.request(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(respone)) {
            return false;
        }

        try {
            JSONObject jo = new JSONObject(respone);
            int status = jo.optInt("result");
            if (status == 1) {
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    // lastPage == 1 marks the final page; lastValue and lastAuxValue form the
                    // cursor for the next one.
                    int lastPage = data.optInt("lastPage");
                    String pageLastVal = data.optString("lastAuxValue");
                    long pageLastTime = data.optLong("lastValue");
                    JSONArray array = data.optJSONArray("list");
                    if (array != null) {
                        List<PersonsDeptsInfo> uidList = new ArrayList<>();
                        Gson gson = GsonProvider.get();
                        String json = "";
                        if (!(array instanceof JSONArray)) {
                            json = array.toString();
                        } else {
                            json = NBSJSONArrayInstrumentation.toString(array);
                        }
                        Type type = new TypeToken<List<PersonsDeptsInfo>>() {
                        }.getType();
                        uidList = (List<PersonsDeptsInfo>) (!(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type));
                        if (uidList != null && !uidList.isEmpty()) {
                            result = personDeptCache.saveAll(uidList);
                        } else {
                            // An empty list counts as failure, so the complete flag is not set and
                            // the next sync runs the full load again.
                            result = false;
                        }

                        if (result) { // 保存用户数据成功，再保存查询标志
                            if (lastPage == 1) {// 已经获取完所有数据
                                // Recording completion switches later syncs of this unit to
                                // syncIncrementalUpdates.
                                SharedPrefs.putInt(context, keyPrefix + fid + "_getAllContactSuccess", 1);
                            } else {
                                // When a non-final page comes without a usable cursor, recursion
                                // stops and true is returned without marking completion, so the
                                // next sync reloads everything.
                                if (!TextUtils.isEmpty(pageLastVal) && pageLastTime > 0) {
                                    // One nested call per page: 5000 relations at 1000 per page
                                    // nest five calls.
                                    boolean nextPageResult = syncIncrementalPage(fid, PERSON_PAGE_SIZE, pageLastTime, pageLastVal);
                                    result = result & nextPageResult;
                                }
                            }
                            return result;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Joins the cached relation uids of each department that has a non-empty id, comma-separated
     * with the trailing comma removed; departments without relations add nothing.
     */
    private String uidsOfDepartments(List<ContactsDepartmentInfo> departmentInfos) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < departmentInfos.size(); i++) {
            ContactsDepartmentInfo contactsDepartmentInfo = departmentInfos.get(i);
            if (contactsDepartmentInfo != null && !TextUtils.isEmpty(contactsDepartmentInfo.getId())) {
                if (personDeptCache != null) {
                    List<PersonsDeptsInfo> uidsInfos = personDeptCache.queryByDeptId(contactsDepartmentInfo.getId());
                    if (uidsInfos != null && uidsInfos.size() > 0) {
                        for (int j = 0; j < uidsInfos.size(); j++) {
                            builder.append(uidsInfos.get(j).getUid() + ",");
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(builder.toString())) {
            if (builder.substring(builder.length() - 1, builder.length()).equals(",")) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();

    }

    /**
     * Pulls every team department page, sending the stored MD5 with page 1, and rebuilds the team
     * department rows. Departments that were cached before the run but are missing after it have
     * their member uids handed to personCache.cacheRemovedDeptUids.
     */
    private void syncTeamDepartments() {
        List<ContactsDepartmentInfo> allDepartments = new ArrayList<>();
        // Read before the loop because clearTeamDepts below erases these rows.
        List<ContactsDepartmentInfo> originDepartments = deptCache.queryTeamDepts(false);
        String deptMd5 = SharedPrefs.getString(context, keyPrefix + TEAM_DEPT_MD5_KEY, "");
        int pageNo = 1;
        int pageCount = 0;
        List<ContactsDepartmentInfo> departmentInfos;
        do {
            TMsgList2<ListContactsDepartmentInfo> listTMsgList = new DeptListParser<ListContactsDepartmentInfo>(context).load(ContactsApi.getTeamDeptsByMd5Url(context, pageNo == 1 ? deptMd5 : "", pageNo, PAGE_SIZE), ListContactsDepartmentInfo.class);
            if (listTMsgList == null || listTMsgList.getResult() != 1 || listTMsgList.getData() == null) {
                // In this do-while, continue jumps to the ++pageNo test, so a failed page is
                // skipped; if the failed page is page 1, pageCount is still 0 and the loop ends.
                continue;
            }

            String newMd5 = listTMsgList.getData().getMcode();
            if (!TextUtils.isEmpty(newMd5)) {
                SharedPrefs.putString(context, keyPrefix + TEAM_DEPT_MD5_KEY, newMd5);
            }

            departmentInfos = listTMsgList.getData().getDepts();
            if (pageNo == 1) {
                DeptPh ph = listTMsgList.getData().getPh();
                if (ph != null) {
                    pageCount = ph.getPageNum();
                }
            }
            DeptUnit deptUnit = listTMsgList.getData().getUnit();
            if (departmentInfos == null || departmentInfos.isEmpty()) {
                // An empty page leaves the cache as it was, so rows from an earlier sync stay when
                // no departments arrive.
                continue;
            }

            // The rows are cleared and rewritten with all pages so far on each page, leaving the
            // union of every fetched page after the last one.
            deptCache.clearTeamDepts();
            if (deptUnit != null) {
                for (int j = 0; j < departmentInfos.size(); j++) {
                    departmentInfos.get(j).setUnit(deptUnit.getName());
                }
            }

            allDepartments.addAll(departmentInfos);
            deptCache.saveAll(allDepartments);
        } while (++pageNo <= pageCount);

        if (originDepartments != null && !originDepartments.isEmpty()) {
            // With no departments fetched no diff is made, so nothing is reported as removed.
            if (!allDepartments.isEmpty()) {
                List<ContactsDepartmentInfo> needCacheUidDepts = diffDepartments(allDepartments, originDepartments);
                if (needCacheUidDepts != null && !needCacheUidDepts.isEmpty()) {
                    if (personCache != null) {
                        //缓存多出来的部门对应的人员uid
                        personCache.cacheRemovedDeptUids(uidsOfDepartments(needCacheUidDepts));
                    }
                }
            }
        }

    }

    /**
     * Loads one page of the unit's persons and recurses with the returned offset until the last
     * page or an empty page. fid "-1" uses "bycustom" and passes the aux cursor; real units use
     * "byunit" and always send an empty aux value. The page size is fixed at "1000", and an empty
     * lastVal marks the first page.
     */
    private boolean loadCataPersons(String noCache, String fid, String lastVal, String auxLastVal) {
        String url;
        if (TextUtils.equals("-1", fid)) {
            url = ContactsApi.getCataPersonsUrl(context, "bycustom", null, null, noCache, fid, null, "1000", lastVal, auxLastVal);
        } else {
            url = ContactsApi.getCataPersonsUrl(context, "byunit", null, null, noCache, fid, null, "1000", lastVal, "");
        }

        String respone;
        boolean isSuccess = true;
        TMsg_New<CataPersons> cataPersons = null;
        try {
            respone = ResponseDecoder.request(url);
            if (!TextUtils.isEmpty(respone)) {
                Gson gson = GsonProvider.get();
                Type type = new TypeToken<TMsg_New<CataPersons>>() {
                }.getType();
                cataPersons = (TMsg_New<CataPersons>) (!(gson instanceof Gson) ? gson.fromJson(respone, type) : NBSGsonInstrumentation.fromJson(gson, respone, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (cataPersons == null) {
            // An empty or unparsable response builds an error result whose value is not used, and
            // the call fails.
            TMsg_New.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
            return false;
        }
        int status = cataPersons.getResult();
        if (status == 1) {
            CataPersons cataPerson = cataPersons.getMsg();
            if (cataPerson != null) {
                if (TextUtils.isEmpty(lastVal)) {//第一次加载数据时，缓存部门下人员uid
                    cacheDeptUids(fid);
                }
                // updateCata runs with the unit's fid before the persons are read and saved.
                cataPerson.updateCata(fid);
                List<ContactPersonInfo> personsInfos = cataPerson.getAllUserList();
                boolean isPersonCacheSuccess = personCache.savePersons(personsInfos, fid);
                if (isPersonCacheSuccess) {
                    if (TextUtils.isEmpty(lastVal)) {//第一次加载数据时，缓存lastTime，作为获取增量数据的时间戳
                        long lastTime = cataPersons.getLastGetTime();
                        if (lastTime > 0) {
                            // Saved only on the first page; once the full load completes, this
                            // time becomes the starting cursor of syncIncrementalUpdates.
                            SharedPrefs.put(context, keyPrefix + fid + "_lastGetTime", lastTime);
                        }
                    }
                    if (cataPersons.getPagesOffset() != null) {
                        lastVal = cataPersons.getPagesOffset().getLastValue() + "";
                        auxLastVal = cataPersons.getPagesOffset().getLastAuxValue() + "";
                        // Recursion stops on the last page or when a page has no persons; a
                        // failing deeper page makes the whole call false.
                        if (cataPersons.getPagesOffset().getLastPage() != 1 && !personsInfos.isEmpty()) {
                            //分页获取所有人员列表信息
                            isSuccess = isSuccess & loadCataPersons(noCache, fid, lastVal, auxLastVal);
                        }

                    }
                    return isSuccess;
                }
            }
        }

        return false;
    }


    /**
     * Handles a type "2" change. A non-empty comma list in uids takes precedence over the single
     * uid, and each uid goes through savePersonInDept with the item's own fid and deptid. A null
     * item counts as success.
     */
    private boolean applyPersonUpdate(IncrementalUpdatePerson updatePerson, String fid) {
        boolean isSuccess = true;
        if (updatePerson == null) {
            return isSuccess;
        }
        String uids = updatePerson.getUids();
        String uid = updatePerson.getUid();
        if (!TextUtils.isEmpty(uids)) {
            String[] uidsArr = uids.split(",");
            if (uidsArr != null && uidsArr.length > 0) {
                for (String id : uidsArr) {
                    // Empty entries, as between the commas of "a,,b", are skipped.
                    if (!TextUtils.isEmpty(id)) {
                        isSuccess = isSuccess & savePersonInDept(id, updatePerson.getFid(), updatePerson.getDeptid());
                    }
                }
            }
        } else if (!TextUtils.isEmpty(uid)) {
            isSuccess = savePersonInDept(uid, updatePerson.getFid(), updatePerson.getDeptid());
        }

        return isSuccess;
    }

    /**
     * Handles a type "1" change: saves the person under the unit being synced and writes a
     * relation built from the item, with ppath only when present. Items without a uid or a user
     * are skipped and count as success.
     */
    private boolean saveIncrementalPerson(IncrementalUpdatePerson updatePerson, String fid) {
        boolean isSuccess = true;
        if (updatePerson != null && !TextUtils.isEmpty(updatePerson.getUid())) {
            ContactPersonInfo user = updatePerson.getUser();
            if (user != null) {
                boolean isPersonSaved = personCache.savePerson(user, fid);
                PersonsDeptsInfo deptsInfo = new PersonsDeptsInfo();
                deptsInfo.setFid(updatePerson.getFid());
                deptsInfo.setUid(updatePerson.getUid());
                deptsInfo.setDeptid(updatePerson.getDeptid());
                deptsInfo.setRootDeptid(updatePerson.getRootDeptid());
                if (!TextUtils.isEmpty(updatePerson.getPpath())) {
                    deptsInfo.setPpath(updatePerson.getPpath());
                }
                // The relation is not written when the person save fails, because || stops at the
                // first true operand.
                if (!isPersonSaved || !personDeptCache.save(deptsInfo)) {
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Updates the relation for uid, deptid and fid when one already exists; otherwise it writes
     * nothing. It then deletes the person from personCache if the person is cached for this unit
     * and has no relation left in it.
     */
    private boolean savePersonInDept(String uid, int fid, int deptid) {
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        PersonsDeptsInfo deptsInfo = new PersonsDeptsInfo();
        deptsInfo.setFid(fid);
        deptsInfo.setUid(uid);
        deptsInfo.setDeptid(deptid);
        boolean isSuccess;
        if (personDeptCache.hasRelation(uid, deptid, fid)) {
            isSuccess = personDeptCache.update(deptsInfo);
        } else {
            isSuccess = true;
        }
        // 人员在该单位已无部门关系时，移除该人员
        List<PersonsDeptsInfo> relations = personDeptCache.queryByUid(uid, fid);
        // fid is turned into a string for containsPerson; the && below skips the delete when the
        // update already failed.
        if ((relations == null || relations.isEmpty()) && personCache.containsPerson(uid, "" + fid)) {
            isSuccess = isSuccess && personCache.deletePerson(uid, fid);
        }
        return isSuccess;
    }

    /**
     * 加载所有列表数据，需要分页查询，并缓存数据，查询当前单位和子单位人员数据
     * (增量更新人员数据)
     */
    private void syncIncrementalUpdates(final String fid, final int pageSize, final long lastTime, String pageLastval, boolean isSaveTime) {
        // Reads one page of changes after (lastTime, pageLastval), applies it, and recurses with
        // the returned cursor until the last page. isSaveTime decides whether this page may move
        // the stored cursor and is passed on as isSuccess && isSaveTime. After one bad page, later
        // pages are still applied but the stored cursor stays at the last good page, so the next
        // sync repeats from there.
        List<IncrementalUpdatePerson> updatePersons = new ArrayList<>();
        boolean isSuccess = true;

        String url = ContactsApi.getIncrementalPersonsUrl(context, fid, pageSize, lastTime, pageLastval);
        String respone;
        try {
            respone = ResponseDecoder.request(url);
        } catch (Exception e) {
            e.printStackTrace();
            respone = null;
        }
        // A failed request or empty response ends the run and leaves the stored cursor as it was.
        if (TextUtils.isEmpty(respone)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(respone);
            int status = jo.optInt("result");
            if (status == 1) {
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    int lastPage = data.optInt("lastPage");
                    String pageLastVal = data.optString("lastAuxValue");
                    long pageLastTime = data.optLong("lastValue");
                    JSONArray array = data.optJSONArray("list");
                    if (array != null) {
                        Gson gson = GsonProvider.get();
                        String listJson = "";
                        if (!(array instanceof JSONArray)) {
                            listJson = array.toString();
                        } else {
                            listJson = NBSJSONArrayInstrumentation.toString(array);
                        }
                        Type type = new TypeToken<List<IncrementalUpdatePerson>>() {
                        }.getType();
                        updatePersons = (List<IncrementalUpdatePerson>) (!(gson instanceof Gson) ? gson.fromJson(listJson, type) : NBSGsonInstrumentation.fromJson(gson, listJson, type));
                        if (updatePersons != null && updatePersons.size() > 0) {
                            for (IncrementalUpdatePerson updatePerson : updatePersons) {
                                if (updatePerson != null) {
                                    // Type "1" saves a person with its relation and type "2"
                                    // changes relations; other types are ignored.
                                    if (TextUtils.equals(updatePerson.getType(), "1")) {//保存人员及其部门关系

                                        // Once one item fails, the remaining items of the page are
                                        // skipped.
                                        if (isSuccess) {
                                            isSuccess = saveIncrementalPerson(updatePerson, fid);
                                        }
                                    } else if (TextUtils.equals(updatePerson.getType(), "2")) {//更新人员所属部门

                                        if (isSuccess) {
                                            isSuccess = applyPersonUpdate(updatePerson, fid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Logger.debug(ContactSyncManager.class.getSimpleName(), "----incrementalUpdateByUnit----isSuccess===" + isSuccess + "====isSaveTime===" + isSaveTime + "====fid===" + fid);

                    if (isSuccess && isSaveTime) {
                        if (pageLastTime > 0) {
                            SharedPrefs.put(context, keyPrefix + fid + "_lastGetTime", pageLastTime);
                        }
                        if (!TextUtils.isEmpty(pageLastVal)) {
                            SharedPrefs.putString(context, keyPrefix + fid + "_lastAuxValue", pageLastVal);
                        }
                    }

                    // Stops at the last page or when the response lacks a cursor; later pages use
                    // INCREMENTAL_PAGE_SIZE.
                    if (lastPage != 1 && !TextUtils.isEmpty(pageLastVal) && pageLastTime > 0) {
                        isSaveTime = isSuccess && isSaveTime;
                        syncIncrementalUpdates(fid, INCREMENTAL_PAGE_SIZE, pageLastTime, pageLastVal, isSaveTime);
                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void observeContacts(LifecycleOwner owner, Observer<Boolean> observer) {
        // A null owner or observer is ignored; otherwise the observer is bound to the owner's
        // lifecycle and a sync is triggered through getContactsLiveData.
        if (owner == null || observer == null) {
            return;
        }
        liveData.observe(owner, observer);
        getContactsLiveData();
    }


    /**
     * 刷新单位列表
     */
    public void refreshUnits(final LoadCallback callback) {
        // While a full sync runs, the callback gets onPostExecute(null) straight away, without
        // onPreExecute.
        if (isSyncing) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        syncUnitListInBackground(false, callback);
    }

    /**
     * Fetches only the unit list. On result 1 the unit cache is cleared even when the list is
     * empty, then refilled from the list.
     */
    private void syncUnitListInBackground(boolean showSnackbar, final LoadCallback loadCallback) {
        if (loadCallback != null) {
            loadCallback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<Object> backgroundMsg = null;
                TMsgList multipleUnitsInfoMsgList = new UnitListParser<MultipleUnitsInfo>(getContext(ContactSyncManager.this)).load(ContactsApi.getUnitsUrl(), MultipleUnitsInfo.class);
                if (multipleUnitsInfoMsgList.getResult() == 1) {
                    backgroundMsg = new TMsg<>();
                    backgroundMsg.setResult(1);
                    List<MultipleUnitsInfo> units = multipleUnitsInfoMsgList.getMsg();
                    List<MultipleUnitsInfo> allUnits = new ArrayList<>();
                    if (units != null) {
                        allUnits.addAll(units);
                    }

                    getUnitCache(ContactSyncManager.this).clear();
                    if (allUnits.size() > 0) {
                        getUnitCache(ContactSyncManager.this).saveAll(allUnits);
                    }
                }
                return backgroundMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(result);
                }

            }

            @Override
            public void onError(Throwable e) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(null);
                }
            }
        });
    }

    public void refreshTeam(final LoadCallback loadCallback) {
        // Ignored while a full sync runs, and the callback is not called in that case.
        if (isSyncing) {
            return;
        }
        // The stored team MD5 is removed, and syncTeamAsync stores the mcode it receives, so
        // afterwards the key holds only this refresh's value.
        SharedPrefs.remove(context, keyPrefix + TEAM_DEPT_MD5_KEY);
        syncTeamAsync(false, loadCallback);
    }

    public void syncUnitWithCallbackAndFlag(final LoadCallback loadCallback, final String fid, boolean isClearFlag) {
        // Syncs one unit in the background; with isClearFlag true its marks are cleared first,
        // forcing a full reload. It neither checks nor sets isSyncing.
        syncUnitInBackground(false, loadCallback, fid, isClearFlag);
    }

    private void syncUnitInBackground(boolean showSnackbar, final LoadCallback loadCallback, final String fid, final boolean isClearFlag) {
        if (loadCallback != null) {
            loadCallback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<Object> backgroundMsg = null;
                // Offline or with an empty fid, the result is null and no request is made.
                if (StringUtils.isNetworkAvailable(getContext(ContactSyncManager.this)) && !TextUtils.isEmpty(fid)) {
                    if (isClearFlag) {
                        clearUnitSyncMarks(fid);
                    }
                    // The result has result 1 only when syncUnitContacts reports success.
                    if (syncUnit(ContactSyncManager.this, fid)) {
                        backgroundMsg = new TMsg<>();
                        backgroundMsg.setResult(1);
                    }
                }
                return backgroundMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(result);
                }

            }

            @Override
            public void onError(Throwable e) {
                if (loadCallback != null) {
                    loadCallback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * 清除各单位同步时间戳标记，保证重新同步时，从头拉数据
     */
    public void clearUnitSyncMarks(String fid){
        // Removing these four keys makes the next syncUnitContacts send no department MD5, skip
        // the change-page path and run the full person and relation load from the first page. The
        // "_flag" key is kept.
        SharedPrefs.remove(context, keyPrefix + fid + "_lastGetTime");
        SharedPrefs.remove(context, keyPrefix + fid + "_lastAuxValue");
        SharedPrefs.remove(context, keyPrefix + fid + "_getAllContactSuccess");
        SharedPrefs.remove(context, keyPrefix + fid + UNITS_DEPT_MD5_KEY);
    }

    private void updateDeptIndex(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        // Counts cached relations per department of the unit and passes the map to DeptIndex
        // together with true.
        Map<String, Integer> nums = personDeptCache.countByDept(fid);
        DeptIndex.getInstance(context).update(fid, nums, true);
    }
}
