/*
 * Copies a course, and loads a course with its classes from the course server.
 */
package com.campus.course.helper;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import e.g.r.j.JsonUtils;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both loads share one Retrofit interface, built anew against the course server on every call;
 * each result comes back as LiveData observed on the given owner, so nothing is delivered once
 * that owner has been destroyed.
 */
public class CourseLoader {
    interface Api {
        @GET("course/detail")
        LiveData<ApiResult<DataModel<Course>>> loadCourse(@Query("courseId") String courseId);
    }

    public static Course copyCourse(Course course) {
        // Makes a deep copy by a JSON round trip: the course is written to JSON and parsed into a
        // new Course, so changing the copy leaves the argument untouched.
        return JsonUtils.fromJson(JsonUtils.toJson(course), Course.class);
    }

    /** Hands the loaded course, or null when it cannot be had, to the observer once. */
    public static void loadCourseDetail(Activity activity, String courseId, LifecycleOwner owner, final Observer<Course> observer) {
        // The activity argument is not used; a fresh client and interface proxy are made for each
        // load.
        ApiClientFactory.create("http://study-api.example/").build(Api.class).loadCourse(courseId)
                .observe(owner, new Observer<ApiResult<DataModel<Course>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<DataModel<Course>> result) {
                        // A result that is neither success nor error calls nothing, so the
                        // observer only hears once the request has settled.
                        if (result.isSuccess()) {
                            // Success alone is not enough: the body must be present and its result
                            // code must be 1. A body with result 0 gives null, the same as an
                            // error.
                            observer.onChanged(result.data != null && result.data.getResult() == 1 ? result.data.getData() : null);
                        } else if (result.isError()) {
                            observer.onChanged(null);
                        }
                    }
                });
    }

    /**
     * Another name for copyCourse.
     */
    public static Course copyOf(Course course) {
        return copyCourse(course);
    }

    /**
     * Another name for loadCourseDetail.
     */
    public static void loadCourse(Activity activity, String courseId, LifecycleOwner owner, Observer<Course> observer) {
        loadCourseDetail(activity, courseId, owner, observer);
    }
}
