/*
 * Exposes the cloud-disk picker through the router. Both selectFiles overloads end in the Activity
 * one, which puts the rules in a Bundle under "rules" and opens CloudFragment. The caller gets the
 * LiveData through which the fragment delivers its picks.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;

import java.util.List;

import app.core.framework.navigation.ActivityJumper;

/**
 * The cloud-disk module's service behind the router: opens the cloud-disk page as a picker; the
 * files picked there arrive in the returned LiveData.
 */
@Route(path = "/clouddisk/service")
public class CloudDiskService implements ICloudDiskService {

    @Override
    public void init(Context context) {
    }

    @Override
    public LiveData<List<Object>> selectFiles(Fragment fragment, CloudSelectRules rules) {
        return selectFiles(fragment.getActivity(), rules);
    }

    @Override
    public LiveData<List<Object>> selectFiles(Activity activity, CloudSelectRules rules) {
        // A new LiveData replaces the shared static field on each call, so only the most recent
        // caller receives the picks.
        CloudFragment.selection = new MutableLiveData<>();
        Bundle args = new Bundle();
        args.putSerializable("rules", rules);
        ActivityJumper.start(activity, CloudFragment.class, args);
        return CloudFragment.selection;
    }
}
