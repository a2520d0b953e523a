package app.editor;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.network.ApiResult;

import r.r.f_2;
import r.r.t_2;

public interface EditorApi {

    String BASE_URL = "https://courses.example/";

    @f_2("widget/apis/ppt/getPptActiveNum")
    LiveData<ApiResult<TData<String>>> getPptActiveNum(@t_2("activeIds") String activeIds);
}
