/*
 * Loads the daily attendance lists, a page at a time, from the attendance server, and holds the
 * latest answer of each list and whether a load is running.
 */
package com.elnoren.mobile.wifi.attendance.statistics;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each load posts loading true and sends the request asynchronously; its answer goes to that
 * list's LiveData. If two loads of one list overlap, the answer that arrives last is the one kept.
 */
public class DailyStatisticsViewModel extends ViewModel {
    public static final String BASE_URL = "https://office.example/";

    /**
     * Both endpoints take the same form fields; cpage is the page number and pageSize the rows per
     * page.
     */
    interface AttendanceApi {
        @FormUrlEncoded
        @POST("apis/attendance/statistics/unpunchList")
        Call<DailyUnPunchedResponse> getUnpunchList(@Field("cpage") int page, @Field("pageSize") int size,
                @Field("date") String date, @Field("datetime") String dateTime, @Field("deptId") int deptId,
                @Field("duty") int duty, @Field("orgId") int orgId, @Field("sign") String sign,
                @Field("uid") int uid, @Field("enc") String enc);

        @FormUrlEncoded
        @POST("apis/attendance/statistics/punchList")
        Call<DailyDetailsResponse> getPunchList(@Field("cpage") int page, @Field("pageSize") int size,
                @Field("date") String date, @Field("datetime") String dateTime, @Field("deptId") int deptId,
                @Field("duty") int duty, @Field("orgId") int orgId, @Field("sign") String sign,
                @Field("uid") int uid, @Field("enc") String enc);
    }

    private final AttendanceApi api = ApiClientFactory.create(BASE_URL).create(AttendanceApi.class);
    /**
     * Null here means the request failed or the answer had no body; a body with result other than
     * 1 still arrives and fails isSuccess.
     */
    private final MutableLiveData<DailyUnPunchedResponse> unpunchedData = new MutableLiveData<>();
    private final MutableLiveData<DailyDetailsResponse> punchDetailsData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();

    public void loadUnpunchedList(int page, int size, ASQueryParams p) {
        setLoading(true);
        // sign is always the fixed "officeApp", and p must not be null.
        api.getUnpunchList(page, size, p.getDate(), p.getDateTime(), p.getDeptId(), p.getDuty(), p.getOrgId(),
                "officeApp", p.getUid(), p.getEnc()).enqueue(new Delivery<>(unpunchedData));
    }

    public void loadPunchDetails(int page, int size, ASQueryParams p) {
        setLoading(true);
        api.getPunchList(page, size, p.getDate(), p.getDateTime(), p.getDeptId(), p.getDuty(), p.getOrgId(),
                "officeApp", p.getUid(), p.getEnc()).enqueue(new Delivery<>(punchDetailsData));
    }

    public LiveData<DailyUnPunchedResponse> getUnpunchedData() {
        return unpunchedData;
    }

    public LiveData<DailyDetailsResponse> getPunchDetailsData() {
        return punchDetailsData;
    }

    public LiveData<Boolean> getLoadingData() {
        return loadingData;
    }

    /**
     * Neither load nor Delivery ever posts false, so the caller clears the flag. postValue lets
     * this be called from any thread, but if values are posted in quick succession, only the last
     * may be seen.
     */
    public void setLoading(boolean loading) {
        loadingData.postValue(loading);
    }

    /** Posts the body of an answer, or null when the request failed. */
    static class Delivery<T> implements Callback<T> {
        private final MutableLiveData<T> target;

        Delivery(MutableLiveData<T> target) {
            this.target = target;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Retrofit gives a null body for a non-2xx answer, so observers see null for it just
            // as they do for a network failure.
            target.postValue(response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            target.postValue(null);
        }
    }
}
