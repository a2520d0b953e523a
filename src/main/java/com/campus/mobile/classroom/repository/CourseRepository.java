/*
 * The courses linked to a group chat, on the course server.
 */
package com.campus.mobile.classroom.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import android.app.Activity;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.course.bean.CourseData;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.util.List;

import app.core.base.network.parser.BaseResponseParser;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import app.verify.VerifyListener;
import app.verify.VerifyResponseParser;
import e.g.r.j.JsonUtils;
import framework.app.AppContext;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A single shared instance. loadAssociatedCourses and bindClazz use the default client from api(),
 * while associate and loadCourseChapters each build a client with their own parser against the
 * same base address.
 */
public class CourseRepository {
    /**
     * Every request of this repository goes to this base address.
     */
    private static final String BASE_URL = "http://study-api.example/";
    private static final CourseRepository INSTANCE = new CourseRepository();

    /**
     * The four requests come back in different shapes: a Result holding a course list, a bare
     * Course, a Result filled by the custom parser, and the raw answer as a String.
     */
    interface Api {
        @GET("chat/course/list")
        LiveData<ApiResult<Result<List<CourseData>>>> loadCourses(@Query("chatId") String chatId);

        @GET("course/chapters")
        LiveData<ApiResult<Course>> loadCourseChapters(@Query("courseId") String courseId, @Query("uid") String uid,
                                                       @Query("enc") String enc);

        @FormUrlEncoded
        @POST("chat/course/associate")
        LiveData<ApiResult<Result>> associate(@Field("courseId") String courseId, @Field("chatId") String chatId,
                                              @Field("groupName") String groupName);

        @FormUrlEncoded
        @POST("chat/course/bind-clazz")
        LiveData<ApiResult<String>> bindClazz(@Field("courseId") String courseId, @Field("chatId") String chatId,
                                              @Field("clazzId") String clazzId);
    }

    public static CourseRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a client with the default parser on each call.
     */
    Api api() {
        return ApiClientFactory.create(BASE_URL).build(Api.class);
    }

    public LiveData<ApiResult<Result<List<CourseData>>>> loadAssociatedCourses(String chatId) {
        return api().loadCourses(chatId);
    }

    /**
     * Another name for loadAssociatedCourses.
     */
    public LiveData<ApiResult<Result<List<CourseData>>>> loadCourses(String chatId) {
        return loadAssociatedCourses(chatId);
    }

    /** Links a course to the chat; the result's data is the class that the chat is linked through. */
    public LiveData<ApiResult<Result>> associate(String courseId, String chatId, String groupName) {
        // The custom parser reads the whole body as text once, since a response body can be
        // consumed only one time.
        return ApiClientFactory.create().withParser(new BaseResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                Result result = new Result();
                // The text is stored first because DataParser receives only the result and reads
                // the answer from there.
                result.setRawData(body.string());
                // Passes the application's context rather than an activity.
                DataParser.parseObject(AppContext.getInstance().getContext(), result, Clazz.class);
                return result;
            }
        }).baseUrl(BASE_URL).build(Api.class).associate(courseId, chatId, groupName);
    }

    /**
     * The course with its chapters, by a signed request. A server that asks the user to verify
     * first gets the verification started, and the listener retries the load once verified.
     */
    public LiveData<ApiResult<Course>> loadCourseChapters(String courseId, String enc, Activity activity, VerifyListener listener) {
        // The activity is cast to LifecycleOwner, so an activity that is not one throws
        // ClassCastException here. The uid comes from the current account at the moment the
        // request is built.
        return ApiClientFactory.create().withParser(new VerifyResponseParser<Course>(activity, (LifecycleOwner) activity, listener) {
            @Override
            public Course parseBody(String bodyText) {
                // The body text is parsed straight into a Course, with no result wrapper around
                // it.
                return JsonUtils.fromJson(bodyText, Course.class);
            }
        }).baseUrl(BASE_URL).build(Api.class).loadCourseChapters(courseId, AccountManager.getInstance().getAccount().getUid(), enc);
    }

    /**
     * Uses the default client; the answer comes back as an unparsed String.
     */
    public LiveData<ApiResult<String>> bindClazz(String courseId, String chatId, String clazzId) {
        return api().bindClazz(courseId, chatId, clazzId);
    }
}
