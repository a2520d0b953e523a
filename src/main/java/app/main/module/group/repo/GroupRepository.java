/*
 * Loads a group's data from the group server by the id of its board (bbsid).
 */
package app.main.module.group.repo;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import java.util.HashMap;
import java.util.Map;

import app.ContactsApi;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Holds no state; the shared INSTANCE and getInstance only give callers one object to call
 * loadGroup on.
 */
public class GroupRepository {

    public interface GroupApi {
        @GET("apis/circle/getCircle")
        LiveData<ApiResult<TData<Group>>> loadGroup(@Query("bbsid") String bbsid, @Query("id") String id,
                                                   @Query("uid") String uid, @Query("type") int type,
                                                   @QueryMap Map<String, Object> params);
    }

    private static final GroupRepository INSTANCE = new GroupRepository();

    public static GroupRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new client and service on every call, so each request goes through a fresh
     * OkHttpClient with ServerInterceptor and the base URL ContactsApi.GROUP_HOST.
     */
    public static GroupApi api() {
        return ApiClientFactory.create(ContactsApi.GROUP_HOST).build(GroupApi.class);
    }

    public LiveData<ApiResult<TData<Group>>> loadGroup(String bbsid, int type, HashMap params) {
        // Passes null for id and uid, which Retrofit leaves out of the query string, so the
        // request carries bbsid, type and the entries of params.
        return api().loadGroup(bbsid, null, null, type, params);
    }
}
