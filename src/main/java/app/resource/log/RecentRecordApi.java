/*
 * Declares Retrofit endpoints for a user's recent records and common-use entries: delete, add,
 * reorder, batch add and delete, plus a GET that fetches apps by fid. Some operations appear
 * twice, once returning a Call that the caller must execute or enqueue, and once returning
 * LiveData of ApiResult. The LiveData form needs a call adapter on the Retrofit instance that can
 * produce LiveData.
 */
package app.resource.log;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;
import com.fanzhou.loader.Result;

import app.core.library.network.ApiResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All methods except getFidApps are form-encoded POSTs. Retrofit requires each of these to have at
 * least one Field parameter, and each one does.
 */
public interface RecentRecordApi {

    /**
     * The endpoint paths below have no leading slash, so Retrofit resolves them relative to this
     * base.
     */
    String BASE_URL = "https://apps.service.example/";


    /**
     * 删除记录
     */
    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    LiveData<ApiResult<String>> deleteRecord(@Field("cataid") String cataid,
                                             @Field("key") String key);

    /**
     * 添加常用
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<ApiResult<String>> addCommonUse(@Field("cataid") String cataid,
                                             @Field("key") String key,
                                             @Field("content") String content);

    /**
     * This posts to the same endpoint as addCommonUse and adds a top field. The int is sent in the
     * form as its decimal text.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<ApiResult<String>> addCommonUseTop(@Field("cataid") String cataid,
                                                @Field("key") String key,
                                                @Field("content") String content,
                                                @Field("top") int top);

    /**
     * This is the only GET here. Its four values are sent as URL query parameters, not form
     * fields, and Retrofit leaves out any parameter whose argument is null.
     */
    @GET("appInter/getFidApps")
    LiveData<ApiResult<DataModel<MicroRecordData>>> getFidApps(
            @Query("fid") String fId,
            @Query("uid") String uid,
            @Query("enc") String enc,
            @Query("dwcode") String dwcode);

    /**
     * This uses the same endpoint and field as orderRecordLiveData. A converter on the Retrofit
     * instance must be able to parse the response body into a Boolean.
     */
    @POST("apis/recent/orderRecord.jspx")
    @FormUrlEncoded
    Call<Boolean> orderRecord(@Field("channelList") String channelList);

    /**
     * 删除记录（可多个）
     */
    @POST("apis/recent/batchDelRecords.jspx")
    @FormUrlEncoded
    Call<ResponseResult> batchDelRecords(@Field("delList") String arr);

    /**
     * 应用排序
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    LiveData<ApiResult<Boolean>> orderRecordLiveData(@Field("channelList") String channelList);

    /**
     * 批量添加常用
     */
    @FormUrlEncoded
    @POST("apis/recent/batchAddCommonUse.jspx")
    Call<Result> batchAddCommonUse(@Field("addList") String addList);


    /**
     * 批量删除记录
     */
    @FormUrlEncoded
    @POST("apis/recent/batchDelRecords.jspx")
    LiveData<ApiResult<ResponseResult>> batchDelRecordsLiveData(@Field("delList") String delList);

}
