/*
 * The profile paths of the app's server.
 */
package app.study.profile.mine;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import java.util.List;

import app.core.library.network.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface, with every path relative to the base URL that MineRepository passes in. In
 * most calls puid is the signed-in user and fpuid is the user being viewed. Retrofit leaves out
 * String queries that are null, while int and long queries are always sent.
 */
public interface MineApi {
    @GET("apis/user/profile")
    LiveData<ApiResult<TMsg<UserProfile>>> getUserProfile(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("fuid") String uid);

    @GET("apis/user/background")
    LiveData<ApiResult<Result<String>>> getBackground(@Query("puid") String puid);

    @GET("apis/user/freeze")
    LiveData<ApiResult<ResponseResult<String>>> freeze(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("type") int type);

    @GET("apis/user/unit/classes")
    LiveData<ApiResult<ResponseResult<List<UserUnitClass>>>> getUserUnitClasses(@Query("puid") String puid);

    @GET("apis/user/unit")
    LiveData<ApiResult<ResponseResult<UserUnit>>> getUserUnit(@Query("puid") String ownPuid,
            @Query("fpuid") String puid);

    @GET("apis/user/statistic")
    LiveData<ApiResult<UserStatistic>> getUserStatistic(@Query("puid") String puid);

    @GET("apis/user/praise/count")
    LiveData<ApiResult<TData<StatisticCount>>> getStatisticCount(@Query("puid") String ownPuid,
            @Query("fpuid") String puid);

    @GET("apis/user/attention")
    LiveData<ApiResult<ResponseResult<AttentionState>>> getAttentionState(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("fuid") String uid);

    @GET("apis/user/follow")
    LiveData<ApiResult<ResponseResult<String>>> follow(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("follow") int follow);

    @GET("apis/user/blacklist")
    LiveData<ApiResult<TMsg<String>>> blacklist(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("type") int type);

    @GET("apis/user/remark")
    LiveData<ApiResult<ResponseResult<String>>> remark(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("remark") String remark);

    @GET("apis/user/report")
    LiveData<ApiResult<ResponseResult<String>>> report(@Query("puid") String ownPuid,
            @Query("type") String type, @Query("id") int id, @Query("extra") String extra);

    @GET("apis/user/flower")
    LiveData<ApiResult<TDataList<UserFlower>>> getUserFlower(@Query("puid") String ownPuid,
            @Query("fpuid") String puid);

    @GET("apis/dynamic/list")
    LiveData<ApiResult<TDataDynamicList<DynamicDataInfo>>> getDynamicList(@Query("puid") String ownPuid,
            @Query("fpuid") String puid, @Query("type") int type, @Query("start") int start,
            @Query("hours") int hours, @Query("lastValue") long lastValue,
            @Query("lastId") int lastId, @Query("pageSize") int pageSize);

    @GET("apis/contacts/list")
    LiveData<ApiResult<TContactDataList<ContactPersonInfo>>> getContactList(@Query("puid") String puid,
            @Query("uid") String uid, @Query("type") int type, @Query("lastValue") int lastValue,
            @Query("page") int page, @Query("pageSize") int pageSize);
}
