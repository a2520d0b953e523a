/*
 * Profile data of a user: from the app's server (profile, units, classes, counts, follow state,
 * blacklist, freeze, posts) and from this device (the background image URL last seen and the
 * remark names that the user gave).
 */
package app.study.profile.mine;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import java.util.List;

import app.common.util.PreferenceUtils;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;

/**
 * Most methods pass their arguments straight to MineApi and return its LiveData without caching.
 * The background and remark methods instead use the local preferences file PREFS.
 */
public class MineRepository {
    public static final String BASE_URL = "https://study-api.example/";
    /**
     * In this file, background values are stored under "background_" plus the puid, and remarks
     * under "remark_" plus the puid.
     */
    private static final String PREFS = "study_mine";

    /**
     * Each repository instance builds its own Retrofit service for BASE_URL.
     */
    private final MineApi api = ApiClientFactory.create(BASE_URL).create(MineApi.class);

    public LiveData<ApiResult<TMsg<UserProfile>>> getUserProfile(String ownPuid, String puid, String uid) {
        return api.getUserProfile(ownPuid, puid, uid);
    }

    /**
     * Reads the value cached under "background_<puid>": puid 1001 reads key "background_1001". It
     * returns null if saveNickname never stored one.
     */
    public String getLocalNickname(Context context, String puid) {
        return PreferenceUtils.getString(context, PREFS, "background_" + puid, null);
    }

    /**
     * Fetches the same value from the server's apis/user/background path. Storing it locally is
     * left to the caller, through saveNickname.
     */
    public LiveData<ApiResult<Result<String>>> getNickname(String puid) {
        return api.getBackground(puid);
    }

    public void saveNickname(Context context, String puid, String value) {
        // Writes under the same "background_<puid>" key that getLocalNickname reads.
        PreferenceUtils.putString(context, PREFS, "background_" + puid, value);
    }

    /** The remark name that the user gave puid on this device. */
    public LiveData<String> getSignature(Context context, String puid) {
        MutableLiveData<String> remark = new MutableLiveData<>();
        // setValue delivers the value synchronously, so the LiveData already holds it when
        // returned. LiveData only allows setValue on the main thread.
        remark.setValue(PreferenceUtils.getString(context, PREFS, "remark_" + puid, null));
        return remark;
    }

    public void saveSignature(Context context, String puid, String remark) {
        // Uses the same "remark_<puid>" key that getSignature reads. The server is not told; the
        // remark method does that.
        PreferenceUtils.putString(context, PREFS, "remark_" + puid, remark);
    }

    /** type 0 unfreezes the account of puid, 1 freezes it. */
    public LiveData<ApiResult<ResponseResult<String>>> getStringByType(String ownPuid, String puid, int type) {
        return api.freeze(ownPuid, puid, type);
    }

    public LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> getUserUnitClasses(String puid) {
        return api.getUserUnitClasses(puid);
    }

    public LiveData<ApiResult<ResponseResult<UserUnit>>> getUserUnit(String ownPuid, String puid) {
        return api.getUserUnit(ownPuid, puid);
    }

    public LiveData<ApiResult<UserStatistic>> getUserStatistic(String puid) {
        return api.getUserStatistic(puid);
    }

    public LiveData<ApiResult<TData<StatisticCount>>> getStatisticCount(String ownPuid, String puid) {
        return api.getStatisticCount(ownPuid, puid);
    }

    /** The follow relation between the signed-in user and puid. */
    public LiveData<ApiResult<ResponseResult<AttentionState>>> getAttentionState(String puid, String uid) {
        // The signed-in account supplies the own puid, so a user must be signed in before this is
        // called.
        return api.getAttentionState(AccountManager.getInstance().getCurrentAccount().getPuid(), puid, uid);
    }

    public LiveData<ApiResult<ResponseResult<String>>> follow(String ownPuid, String puid, boolean follow) {
        // The boolean becomes the int that the API expects: true sends 1 and false sends 0.
        return api.follow(ownPuid, puid, follow ? 1 : 0);
    }

    /** type 1 puts puid on the blacklist of ownPuid, 0 takes it off. */
    public LiveData<ApiResult<TMsg<String>>> getMessageByType(String ownPuid, String puid, int type) {
        return api.blacklist(ownPuid, puid, type);
    }

    public LiveData<ApiResult<ResponseResult<String>>> remark(String ownPuid, String puid, String remark) {
        return api.remark(ownPuid, puid, remark);
    }

    public LiveData<ApiResult<ResponseResult<String>>> report(String ownPuid, String type, int id, String extra) {
        return api.report(ownPuid, type, id, extra);
    }

    public LiveData<ApiResult<TDataList<UserFlower>>> getUserFlower(String ownPuid, String puid) {
        return api.getUserFlower(ownPuid, puid);
    }

    public LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> getDynamicList(String ownPuid, String puid,
            int type, int start, int hours, long cursor, int listType, int pageSize) {
        // The cursor argument goes out as lastValue and listType goes out as lastId. All eight
        // values are passed in order.
        return api.getDynamicList(ownPuid, puid, type, start, hours, cursor, listType, pageSize);
    }

    public LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> getContactList(String puid, String uid,
            int type, int lastValue, int page, int pageSize) {
        // A straight pass-through: page and pageSize select the slice of contacts.
        return api.getContactList(puid, uid, type, lastValue, page, pageSize);
    }
}
