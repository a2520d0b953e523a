/*
 * Lazily created singleton that fetches recommended resources for a leaf id, returned as LiveData
 * of an API result.
 */
package app.home.resource;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.Data1;

import app.api.HomeApiService;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;

import java.util.List;

public class ResourceRepository {

    public static volatile ResourceRepository instance;

    public static ResourceRepository getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check skip
        // synchronization once built, and the second check stops two threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (ResourceRepository.class) {
                if (instance == null) {
                    instance = new ResourceRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResult<Data1<List<Resource>>>> getResources(String leafId) {
        // A new service client is built on every call; nothing is cached between requests.
        HomeApiService apiService = ApiClientFactory
                .withBaseUrl("https://apps.portal.example/")
                .create(HomeApiService.class);
        return apiService.getWfwRecommend(leafId);
    }
}
