/*
 * The cloud disk's page, opened as a picker: lists the files of the user's disk whose type the
 * rules support and hands up to the rules' maxCount of them to the caller of
 * ICloudDiskService.selectFiles.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.PickListFragment;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reads its rules from the "rules" argument put there by CloudDiskService. Its picks go into the
 * static selection LiveData, which the caller of selectFiles is watching.
 */
public class CloudFragment extends PickListFragment<CloudDiskFile1> {
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD
    }

    /** Where the open picker hands its picks; set by CloudDiskService.selectFiles. */
    public static MutableLiveData<List<Object>> selection = new MutableLiveData<>();

    interface Api {
        @GET("pan/list")
        LiveData<ApiResult<DataModel<List<CloudDiskFile1>>>> listFiles(@Query("puid") String puid);
    }

    private CloudSelectRules rules() {
        // Needs the arguments set by CloudDiskService.selectFiles.
        return (CloudSelectRules) getArguments().getSerializable("rules");
    }

    @Override
    protected void load() {
        ApiClientFactory.create("http://pan.example/").build(Api.class)
                .listFiles(AccountManager.getInstance().getAccount().getPuid())
                .observe(this, result -> {
                    // The list is shown only when the call succeeds, the data is present and the
                    // result is 1. In any other case nothing is shown.
                    if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                        List<CloudDiskFile1> supported = new ArrayList<>();
                        for (CloudDiskFile1 file : result.data.getData()) {
                            // The match is an exact, case-sensitive List.contains. For example,
                            // rules ["pdf"] keep a file with suffix "pdf" but drop one with suffix
                            // "PDF".
                            if (rules().supportExp == null || rules().supportExp.contains(file.suffix)) {
                                supported.add(file);
                            }
                        }
                        show(supported);
                    }
                });
    }

    @Override
    protected int maxCount() {
        return rules().maxCount;
    }

    @Override
    protected String label(CloudDiskFile1 file) {
        return file.name;
    }

    @Override
    protected void onPicked(ArrayList<CloudDiskFile1> picked) {
        // The picks are copied into a List<Object>. LiveData.setValue must be called on the main
        // thread.
        selection.setValue(new ArrayList<Object>(picked));
    }
}
