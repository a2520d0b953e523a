/*
 * Lazily created singleton wrapping the home API calls that fetch the invite code list and ask the
 * server to switch to a given dwcode, each returned as LiveData of an ApiResult.
 */
package app.home.invite.ui;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;

import app.api.HomeApiService;
import app.api.RequestConfig;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;
import common.network.builder.RequestBuilder;

public class InviteCodeRepository {

    public static volatile InviteCodeRepository instance;

    /**
     * Double-checked locking on the volatile instance, as in ResourceRepository.
     */
    public static InviteCodeRepository getInstance() {
        if (instance == null) {
            synchronized (InviteCodeRepository.class) {
                if (instance == null) {
                    instance = new InviteCodeRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResult<DataModel<InviteCodeData>>> fetchCodeList() {
        // A fresh service is created for each call.
        HomeApiService apiService = ApiClientFactory
                .withBaseUrl("https://apps.portal.example/")
                .create(HomeApiService.class);
        return apiService.getMsHomeConfig();
    }

    public LiveData<ApiResult<InviteCodeResult>> checkCode(String dwcode) {
        // Unlike fetchCodeList, this request goes through RequestBuilder with a RequestConfig and
        // the CUSTOM client type; InviteCodePopup observes it for its loading, success and error
        // states.
        HomeApiService apiService = new RequestBuilder()
                .setConfig(new RequestConfig())
                .build(ApiClientFactory.ClientType.CUSTOM, "https://apps.portal.example/")
                .create(HomeApiService.class);
        return apiService.changeInviteCode(dwcode);
    }
}
