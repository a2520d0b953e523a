package com.elnoren.router.clouddisk.services;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;

import java.util.List;

/**
 * The cloud-disk module's service, found through the router: picks files by the given rules.
 */
public interface ICloudDiskService extends IProvider {
    LiveData<List<Object>> selectFiles(Fragment fragment, CloudSelectRules rules);

    LiveData<List<Object>> selectFiles(Activity activity, CloudSelectRules rules);
}
