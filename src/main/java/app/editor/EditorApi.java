/*
 * Declares the HTTP endpoint, relative to BASE_URL, that returns the PPT active number for the
 * given activeIds, wrapped in LiveData.
 */
package app.editor;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.core.library.network.ApiResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditorApi {

    String BASE_URL = "https://courses.example/";

    @GET("widget/apis/ppt/getPptActiveNum")
    LiveData<ApiResult<TData<String>>> getPptActiveNum(@Query("activeIds") String activeIds);
}
