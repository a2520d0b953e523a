/*
 * A group's data for a screen, loaded from the group server by the group's id.
 */
package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import java.util.HashMap;
import java.util.Map;

import app.core.library.network.ApiResult;
import app.main.module.group.repo.GroupRepository;

public class GroupModel extends ViewModel {

    public LiveData<ApiResult<TData<Group>>> getGroupInfo(String uid, String groupId, int type, Map<String, Object> params) {
        return GroupRepository.api().loadGroup(null, groupId, uid, type, params == null ? new HashMap<>() : params);
    }
}
