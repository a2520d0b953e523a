/*
 * Lists the signed-in user's groups from apis/group/myGroups, keyed by the account's puid, and
 * passes the rows the user picks to GroupSelector. loadMyGroups is static so any lifecycle owner
 * can fetch the same list; load feeds that list into the pick list's show.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.PickListFragment;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import e.g.u.v0.r0.GroupSelector;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Picks groups the user belongs to (up to "maxCount"); the pick goes to GroupSelector.
 */
public class GroupSelectFragment extends PickListFragment<Group> {

    interface Api {
        @GET("apis/group/myGroups")
        LiveData<ApiResult<DataModel<List<Group>>>> myGroups(@Query("puid") String puid);
    }

    @Override
    protected void load() {
        loadMyGroups(this, this::show);
    }

    /** Hands the user's groups to shown once the server answers with them. */
    public static void loadMyGroups(LifecycleOwner owner, Observer<List<Group>> shown) {
        ApiClientFactory.create("http://group.example/").build(Api.class)
                .myGroups(AccountManager.getInstance().getAccount().getPuid())
                .observe(owner, result -> {
                    // Only an HTTP success whose body is present and carries result 1 reaches
                    // shown; any other answer is dropped, and the list stays as it was.
                    if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                        shown.onChanged(result.data.getData());
                    }
                });
    }

    @Override
    protected String label(Group group) {
        // Rows are labelled by group name.
        return group.getName();
    }

    @Override
    protected void onPicked(ArrayList<Group> picked) {
        GroupSelector.getInstance().select(picked);
    }
}
