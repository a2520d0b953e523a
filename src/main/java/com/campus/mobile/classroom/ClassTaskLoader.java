/*
 * Loads the tasks of a class from the course server.
 */
package com.campus.mobile.classroom;

import android.app.Activity;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.ClassTask;

import java.util.List;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A one-shot load with no state: every call builds its own client and request.
 */
public class ClassTaskLoader {
    public interface Callback {
        void onTasksLoaded(List<ClassTask> tasks);
    }

    interface Api {
        @GET("course/class/tasks")
        Call<DataModel<List<ClassTask>>> loadTasks(@Query("courseId") String courseId, @Query("clazzId") String clazzId,
                                                   @Query("keyword") String keyword);
    }

    public static void load(Activity activity, String courseId, String clazzId, String keyword, final Callback callback) {
        // The activity argument is not used. The keyword is sent as given next to the course and
        // class ids.
        ApiClientFactory.create("http://study-api.example/").build(Api.class).loadTasks(courseId, clazzId, keyword)
                .enqueue(new retrofit2.Callback<DataModel<List<ClassTask>>>() {
                    @Override
                    public void onResponse(Call<DataModel<List<ClassTask>>> call, retrofit2.Response<DataModel<List<ClassTask>>> response) {
                        // Only a body whose data is not null reaches the callback; the result code
                        // is not checked, and an empty list is passed on as it is.
                        if (response.body() != null && response.body().getData() != null) {
                            callback.onTasksLoaded(response.body().getData());
                        }
                    }

                    // On a network failure, as on a missing body or missing data, the callback is
                    // not called at all.
                    @Override
                    public void onFailure(Call<DataModel<List<ClassTask>>> call, Throwable t) {
                    }
                });
    }
}
