/*
 * An eagerly created singleton that builds a HomeApiService client for each call and runs the
 * invite-code and home-config requests. fetchHomeConfig uses a Retrofit Call and maps its outcomes
 * onto ApiCallback. The other methods either observe the returned LiveData with the caller's owner
 * and observer or return the LiveData to the caller.
 */
package app.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Data1;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import framework.network.response.ApiCallback;
import util.AppVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeRepository {

    public static HomeRepository instance = new HomeRepository();

    public static HomeRepository getInstance() {
        return instance;
    }

    public void fetchHomeConfig(String uid, ApiCallback<Data<InviteCodeData>> callback) {
        // A new client and service are created on every call; nothing is cached here.
        ApiClientFactory.create("https://apps.example/", true).createService(HomeApiService.class).getHomeConfigCall(uid).enqueue(new Callback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Call<Data<InviteCodeData>> call, Response<Data<InviteCodeData>> response) {
                // Any 2xx counts as success. A null body, as from an empty response, is replaced
                // by an empty Data so the callback never receives null.
                if (response.isSuccessful()) {
                    Data<InviteCodeData> data = response.body();
                    if(data == null) {
                        data = new Data<>();
                    }
                    callback.onResponse(data);
                } else {
                    // Non-2xx responses become a ServerException carrying the HTTP status message.
                    callback.onFailure(new ServerException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<Data<InviteCodeData>> call, Throwable t) {
                // Network errors and body conversion failures arrive here and are passed on
                // unchanged.
                callback.onFailure(t);
            }
        });
    }

    public void checkInviteCode(LifecycleOwner owner, String code, Observer<ApiResult<InviteCodeResult>> callback) {
        // observe ties delivery to the owner: the observer is called only while the owner is at
        // least started, and it is removed when the owner is destroyed.
        ApiClientFactory.create().addInterceptor(new LoadMoreListener()).baseUrl("https://apps.example/").createService(HomeApiService.class)
                .checkInviteCode(code).observe(owner, callback);
    }

    public void verifyInviteCode(LifecycleOwner owner, String code, int uid, int organId, int isForce, Observer<ApiResult<InviteCodeResult>> callback) {
        // AppVersion.VERSION is sent as the version query parameter.
        ApiClientFactory.create().addInterceptor(new LoadMoreListener()).baseUrl("https://apps.example/").createService(HomeApiService.class)
                .verifyInviteCode(code, uid, organId, isForce, AppVersion.VERSION).observe(owner, callback);
    }

    public LiveData<ApiResult<InviteCodeResult>> recoverInviteCode(String code) {
        // Sends func=recovery; the caller gets the result by observing the returned LiveData.
        return ApiClientFactory.create().addInterceptor(new LoadMoreListener()).baseUrl("https://apps.example/")
                .createService(HomeApiService.class).verifyInviteCodeFunc(code, "recovery");
    }

    public void quitInviteCode(LifecycleOwner owner, String code, Observer<ApiResult<Data>> callback) {
        ApiClientFactory.create("https://apps.example/", true).createService(HomeApiService.class)
                .quitInviteCode(code).observe(owner, callback);
    }

    public LiveData<ApiResult<Data1<InviteCodeData>>> getHomeConfigLive() {
        // Always sends isDelete=1.
        return ApiClientFactory.create("https://apps.example/", true).createService(HomeApiService.class).getHomeConfig(1);
    }

}
