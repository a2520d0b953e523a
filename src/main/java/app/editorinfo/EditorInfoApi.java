/*
 * Retrofit service for the offline editor's update check: a GET on apis/editor/getEditorInfo with
 * the current version as the version query parameter, answered as LiveData.
 */
package app.editorinfo;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;

import app.core.library.network.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The offline editor's update service. */
public interface EditorInfoApi {

    @GET("apis/editor/getEditorInfo")
    LiveData<ApiResult<Data<EditorUpdateResponse>>> getEditorInfo(@Query("version") String version);
}
