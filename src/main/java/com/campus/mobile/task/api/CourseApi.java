/*
 * The linked-courses screen's requests to the course server: publishing to a class.
 */
package com.campus.mobile.task.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.util.HashMap;

import app.core.library.network.ApiResult;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface for two form-encoded POSTs to the course server. Each call returns LiveData
 * that reports the request's ApiResult as it goes, so callers observe the result instead of
 * blocking.
 */
public interface CourseApi {
    /**
     * Adds resources to a class of a course. All of them travel in the single form field
     * "resources", so the caller must encode the list into that one string.
     */
    @FormUrlEncoded
    @POST("course/task/resources")
    LiveData<ApiResult<Result>> addResources(@Field("courseId") String courseId, @Field("clazzId") String clazzId,
                                             @Field("resources") String resources);

    /**
     * Publishes the tasks in aids to a class, with the notice flag as an int field. Every entry of
     * params is sent as one more form field next to the fixed ones.
     */
    @FormUrlEncoded
    @POST("course/task/publish")
    LiveData<ApiResult<CourseBaseResponse>> publishClassTasks(@Field("aids") String aids, @Field("courseId") String courseId,
                                                              @Field("clazzId") String clazzId, @Field("notice") int notice,
                                                              @FieldMap HashMap<String, String> params);
}
