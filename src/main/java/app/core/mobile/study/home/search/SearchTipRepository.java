/*
 * Fetches the search suggestions for a typed text, which the caller hands in URL-encoded: the
 * suggestion address with the text appended, through HomeApiService's dynamic-URL call.
 */
package app.core.mobile.study.home.search;

import android.arch.lifecycle.LiveData;

import java.util.List;

import app.api.HomeApiService;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;

public class SearchTipRepository {
    public static final String BASE_URL = "https://m.portal.example/";
    public static final String TIPS_URL = BASE_URL + "mobile/searchTips?keyword=";

    private static final SearchTipRepository INSTANCE = new SearchTipRepository();

    public static SearchTipRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResult<List<String>>> getSearchTips(String encodedText) {
        return ApiClientFactory.withBaseUrl(BASE_URL).create(HomeApiService.class).getByDynamicUrl(TIPS_URL + encodedText);
    }
}
