/*
 * Loads the home page's recommended ads from the server.
 */
package app.core.mobile.study.home.ads;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;

import app.api.HomeApiService;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;

public class AdsRepository {
    /**
     * HomeApiService's request paths are resolved against this base URL.
     */
    public static final String BASE_URL = "https://apps.example/";
    private static final AdsRepository INSTANCE = new AdsRepository();

    public static AdsRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResult<RecommendAdsData>> loadRecommendAds() {
        // Each call builds a new client and service proxy and returns the LiveData from
        // getAdsRecommend; observers receive ApiResult values and check their status.
        return ApiClientFactory.withBaseUrl(BASE_URL).create(HomeApiService.class).getAdsRecommend();
    }
}
