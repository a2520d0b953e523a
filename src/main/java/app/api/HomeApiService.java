/*
 * Retrofit interface for home-page calls: recommendation feeds, channels, banners, praise,
 * analytics reporting and invite-code checks. Most methods return LiveData of ApiResult.
 * getSiteType and getHomeConfigCall return a plain Call that the caller enqueues or executes.
 * Relative paths resolve against whichever base URL the building client sets, and the constants
 * here supply those bases.
 */
package app.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage2.bean.RecordRecommendData;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.core.library.network.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HomeApiService {
    String HOME_YD_BASE_URL = "https://home-yd.example/";
    String HOME_BASE_URL_HTTP = "http://home.yd.example/";

    String RELT_BASE_URL = "https://relt1.example/";
    String REC_BASE_URL = "http://rec.example/";
    String COMMEND_BASE_URL = "https://commendyd.example/";
    String MANAGE_BASE_URL = "https://guanli.example";
    String REC2_BASE_URL = "https://rec2.example/";
    String DATA_BASE_URL = "https://data-xxt.example/";
    String NOTE_BASE_URL = "https://noteyd.example/";
    String REC2_DEV_BASE_URL = "https://rec2dev.example/";

    @GET("api/v1/recommend/resource/history")
    LiveData<ApiResult<RecommendResponse>> getHistoryRecommend(
            @Query("page") int page,
            @Query("size") int size,
            @Query("source") String source,
            @Query("uid") String uid,
            @Query("sn") String sn
    );
    @GET("apis/banner/getConfigInfoForClient")
    LiveData<ApiResult<Result<List<BannerBean>>>> getBannerConfig();

    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<ApiResult<Data1<InviteCodeData>>> getHomeConfig(@Query("isDelete") int isDelete);

    /**
     * The caller passes the target URL at call time; an absolute URL replaces the client's base
     * URL entirely.
     */
    @GET
    LiveData<ApiResult<List<String>>> getByDynamicUrl(@Url String url);

    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<DataModel<MicroConfig>> getSiteType(@Field("fid") String fid);

    @GET("apis/right/changeMSIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> changeInviteCode(@Query("invitecode") String inviteCode);

    @GET("apis/data/getIdxSourceFromRecElnoRen")
    LiveData<ApiResult<DataModel<RecordRecommendData>>> getRecordRecommend(@Query("puid") String puid, @Query("cpage") int cpage, @Query("size") int size);

    /**
     * The Java names differ from the wire names: uid is sent as loginId, organId as completeValue,
     * isForce as mustBindHome, and androidVersion as version.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> verifyInviteCode(@Query("invitecode")String invitecode, @Query("loginId")int uid, @Query("completeValue")int organId, @Query("mustBindHome")int isForce,@Query("version")String androidVersion);

    /**
     * Each argument becomes its own parameter; for example, page 1 and size 20 add page=1&size=20
     * beside uid, channelId, sort, source, timestamp and sn.
     */
    @GET("api/v1/channel/getResources")
    LiveData<ApiResult<RecommendResponse>> getChannelResources(
            @Query("uid") String uid,
            @Query("page") int page,
            @Query("size") int size,
            @Query("channelId") int channelId,
            @Query("sort") String sort,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    @GET("api/v1/recommend/home")
    LiveData<ApiResult<RecommendResponse>> getHomeRecommend(
            @Query("uid") String uid,
            @Query("page") int page,
            @Query("refresh") int refresh,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("index") int index,
            @Query("channel") int channel,
            @Query("sn") String sn
    );


    /**
     * type is an int here but a String in disinterestSubjectResource.
     */
    @GET("api/v1/recommend/disinterest")
    LiveData<ApiResult<ResponseData>> disinterestResource(
            @Query("uid") String uid,
            @Query("type") int type,
            @Query("id") String id,
            @Query("sn") String sn
    );

    @GET("api/v1/recommend/timestamp")
    LiveData<ApiResult<ResponseData<RefreshData>>> getRefreshTimestamp(
            @Query("uid") String uid,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    /**
     * Adding and cancelling a praise take the same relationId and puid pair.
     */
    @GET("apis/praise/cancelNotePraise")
    LiveData<ApiResult<TData<PraiseResult>>> cancelNotePraise(
            @Query("relationId") String relationId,
            @Query("puid") String puid
    );

    @GET("apis/praise/addNotePraise")
    LiveData<ApiResult<TData<PraiseResult>>> addNotePraise(
            @Query("relationId") String relationId,
            @Query("puid") String puid
    );

    /**
     * rids carries several ids in one String, while reportRecommend below sends a single rid.
     */
    @GET("analysis/recommends")
    LiveData<ApiResult<String>> reportRecommends(
            @Query("u") String u, @Query("rids") String rids, @Query("tab") int tab, @Query("enc") String enc
    );

    @GET("analysis/recommend")
    LiveData<ApiResult<String>> reportRecommend(
            @Query("u") String u, @Query("rid") String rid, @Query("tab") int tab, @Query("enc") String enc
    );

    @GET("api/v1/recommend/channel/list")
    LiveData<ApiResult<ResponseData<ChannelData>>> getChannelList(
            @Query("uid") String uid,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );


    @GET("api/v1/channel/treeDatas")
    LiveData<ApiResult<ResponseData<ChannelTypes>>> getChannelTree(
            @Query("uid") String uid,
            @Query("source") String source,
            @Query("timestamp") long timestamp,
            @Query("sn") String sn
    );

    /**
     * resourceKey is URL-encoded and substituted into the path in place of {resourceKey}.
     */
    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<ApiResult<Result>> disinterestSubjectResource(
            @Path("resourceKey") String resourceKey,
            @Query("uid") String uid,
            @Query("type") String type
    );

    @GET("apis/data/getAdsRecommend")
    LiveData<ApiResult<RecommendAdsData>> getAdsRecommend();

    @GET("apis/home/getIdxSourceWfwRecommend.jspx")
    LiveData<ApiResult<Data1<List<Resource>>>> getWfwRecommend(@Query("cataid") String code);

    @GET("apis/right/getMSHomeConfigByUid.jspx")
    LiveData<ApiResult<DataModel<InviteCodeData>>> getMsHomeConfig();

    /**
     * Three methods share verifyIncode.jspx and differ only in their parameters: this one adds
     * func, checkInviteCode sends only the code, and verifyInviteCode sends the full set.
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> verifyInviteCodeFunc(@Query("invitecode") String code, @Query("func") String func);

    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResult<InviteCodeResult>> checkInviteCode(@Query("invitecode")String code);

    @GET("apis/right/quitIncode.jspx")
    LiveData<ApiResult<Data>> quitInviteCode(@Query("invitecode") String code);

    /**
     * Same path as getHomeConfig, but it sends uid instead of isDelete and returns a Call for
     * callback use.
     */
    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<Data<InviteCodeData>> getHomeConfigCall(@Query("uid") String uid);

}
