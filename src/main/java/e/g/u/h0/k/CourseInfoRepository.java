/*
 * A course and class with the user's roles, from the course server.
 */
package e.g.u.h0.k;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseInfo;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * One shared instance, with no state of its own; each load builds a fresh client for the study
 * server and returns the service's LiveData.
 */
public class CourseInfoRepository {
    private static final CourseInfoRepository INSTANCE = new CourseInfoRepository();

    /**
     * The service is GET course/info, with courseId and classId as query parameters; the answer is
     * wrapped in ApiResult around a DataModel.
     */
    interface Api {
        @GET("course/info")
        LiveData<ApiResult<DataModel<CourseInfo>>> loadCourseInfo(@Query("courseId") String courseId,
                                                                 @Query("classId") String classId);
    }

    public static CourseInfoRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResult<DataModel<CourseInfo>>> loadCourseInfo(String courseId, String classId) {
        // A new client and a new service object are built on every call.
        return ApiClientFactory.create("http://study-api.example/").build(Api.class).loadCourseInfo(courseId, classId);
    }
}
