/*
 * The course chat's requests to the course servers.
 */
package e.g.u.g2.b;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.util.HashMap;

import app.core.library.network.ApiResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface. Relative paths resolve against the base URL of the Retrofit instance that
 * creates it, and the LiveData return types need a matching call adapter there.
 */
public interface ApiService {
    /**
     * Returns a Call, which the caller runs itself with execute or enqueue.
     */
    @GET("widget/feedback/close")
    Call<String> closeFeedback(@Query("courseId") String courseId, @Query("classId") String classId,
                               @Query("sessionId") String sessionId, @Query("chatId") String chatId);

    /**
     * Sent as a form body; the entries of params are added as extra form fields beside the named
     * ones.
     */
    @FormUrlEncoded
    @POST("course/task/publish")
    LiveData<ApiResult<CourseBaseResponse>> addClassTasks(@Field("aids") String aids, @Field("courseId") String courseId,
                                                          @Field("clazzId") String clazzId, @Field("notice") int notice,
                                                          @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("course/task/resources")
    LiveData<ApiResult<Result>> addResources(@Field("courseId") String courseId, @Field("clazzId") String clazzId,
                                             @Field("resources") String resources);

    @GET
    LiveData<ApiResult<Result>> getTeacherRole(@Url String url);

    /**
     * Sends classId as a query value and expects a String result.
     */
    @GET("class/online-state")
    LiveData<ApiResult<String>> getOnlineState(@Query("classId") String classId);
}
