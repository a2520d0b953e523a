/*
 * The resources of a teacher's course folder, a page at a time, and the batch changes to them on
 * the course server: saving their order and deleting some. A server that asks the user to verify
 * first gets the verification started, and the listener repeats the request once verified.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import app.verify.VerifyListener;
import app.verify.VerifyResponseParser;
import e.o.g.GsonProvider;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class TeacherResourcesViewModel extends ViewModel {
    private static final String BASE_URL = "http://study-api.example/";
    /**
     * The page size sent with each request also tests for more. A page this full means another may
     * follow.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Paths are relative to BASE_URL. In both POSTs, ids is a single form field, so callers join
     * the resource ids themselves.
     */
    interface Api {
        @GET("course/resource/list")
        LiveData<ApiResult<Result<List<Resource>>>> loadResources(@Query("courseId") String courseId,
                @Query("rootId") String rootId, @Query("personId") String personId, @Query("unitId") String unitId,
                @Query("isMirror") int isMirror, @Query("page") int page, @Query("pageSize") int pageSize);

        @FormUrlEncoded
        @POST("course/resource/sort")
        LiveData<ApiResult<CourseBaseResponse>> saveOrder(@Field("ids") String ids, @Field("unitId") String unitId);

        @FormUrlEncoded
        @POST("course/resource/delete")
        LiveData<ApiResult<CourseBaseResponse>> delete(@Field("courseId") String courseId, @Field("ids") String ids,
                                                       @Field("unitId") String unitId);
    }

    private final MutableLiveData<List<Resource>> resourceList = new MutableLiveData<>();
    /**
     * One-based. Nothing here advances it: the caller calls setPage before loading the next page
     * and resets it to 1 to reload.
     */
    private int page = 1;
    /**
     * False until the first successful load. A failed load leaves the previous value.
     */
    private boolean hasMore;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public LiveData<List<Resource>> getResourceList() {
        return resourceList;
    }

    /**
     * Asks for the current page. A full page means that more may follow; the rows go to
     * getResourceList, a failure is told to the user.
     */
    public void loadResources(Activity activity, String courseId, String rootId, String personId, String unitId,
                              int isMirror, VerifyListener listener) {
        // Each call builds a new client and a new observation. A second call before the first
        // answers adds another observer, and each one posts its rows when they arrive.
        final LiveData<ApiResult<Result<List<Resource>>>> data = api(activity, listener, new TypeToken<Result<List<Resource>>>() {
        }).loadResources(courseId, rootId, personId, unitId, isMirror, page, PAGE_SIZE);
        // The activity must also be a LifecycleOwner, which this cast requires. The observer is
        // tied to its lifecycle.
        data.observe((LifecycleOwner) activity, result -> {
            // Loading and null states are skipped, so only a final answer changes the list or
            // reports an error.
            if (result == null || result.isLoading()) {
                return;
            }
            // Only result 1 counts as success. A delivered answer with any other result code goes
            // to handleError.
            if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                List<Resource> rows = result.data.getData();
                // For example, 20 rows set hasMore true and 7 set it false. A last page of exactly
                // 20 leads to one more request that comes back short.
                hasMore = rows.size() >= PAGE_SIZE;
                // Posts this page alone; joining it to earlier pages is left to the observer.
                resourceList.setValue(rows);
            } else {
                result.handleError();
            }
        });
    }

    /**
     * The caller observes the returned data and checks the answer. Nothing here reloads
     * resourceList after sorting or deleting.
     */
    public LiveData<ApiResult<CourseBaseResponse>> saveResourceOrder(Activity activity, String ids, String unitId,
                                                                     VerifyListener listener) {
        return api(activity, listener, TypeToken.get(CourseBaseResponse.class)).saveOrder(ids, unitId);
    }

    public LiveData<ApiResult<CourseBaseResponse>> deleteResources(Activity activity, String courseId, String ids,
                                                                   String unitId, VerifyListener listener) {
        return api(activity, listener, TypeToken.get(CourseBaseResponse.class)).delete(courseId, ids, unitId);
    }

    /**
     * Builds a client for BASE_URL whose parser is a VerifyResponseParser bound to the activity
     * and the listener. Only parseBody is supplied here.
     */
    private static <T> Api api(Activity activity, VerifyListener listener, final TypeToken<T> type) {
        return ApiClientFactory.create().withParser(new VerifyResponseParser<T>(activity, (LifecycleOwner) activity, listener) {
            @Override
            public T parseBody(String bodyText) {
                // type.getType() keeps generic arguments such as Result<List<Resource>>, which a
                // plain Class could not carry to Gson.
                return GsonProvider.getGson().fromJson(bodyText, type.getType());
            }
        }).baseUrl(BASE_URL).build(Api.class);
    }
}
