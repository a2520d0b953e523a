/*
 * The contacts server's calls: the user's contact groups, a page at a time.
 */
package app.core.contacts.data.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.to.TDataList;

import app.core.library.network.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContactsApi {
    @GET("apis/contacts/getGroups")
    LiveData<ApiResult<TDataList<PersonGroup>>> getGroups(@Query("uid") String uid, @Query("puid") String puid,
                                                         @Query("page") int page, @Query("pageSize") int pageSize);
}
