/*
 * The course task panel's config for a course and class, from the course server.
 */
package com.campus.mobile.classroom.repository;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Holds no state; each load builds a new client against the course server.
 */
public class BottomPanelRepository {
    interface Api {
        @GET("course/panel")
        LiveData<ApiResult<DataModel<CourseBottomPanel>>> loadPanel(@Query("courseId") String courseId,
                                                                    @Query("clazzId") String clazzId);
    }

    /**
     * The context is not kept.
     */
    public BottomPanelRepository(Context context) {
    }

    /**
     * The result is passed on unchecked, so the caller has to test success and the body's result
     * code itself.
     */
    public LiveData<ApiResult<DataModel<CourseBottomPanel>>> loadBottomPanel(String courseId, String clazzId) {
        return ApiClientFactory.create("http://study-api.example/").build(Api.class).loadPanel(courseId, clazzId);
    }

    /**
     * Another name for loadBottomPanel.
     */
    public LiveData<ApiResult<DataModel<CourseBottomPanel>>> loadPanel(String courseId, String clazzId) {
        return loadBottomPanel(courseId, clazzId);
    }
}
