/*
 * Moves the picked resources of a course folder into another folder of the course: lists the
 * course's root and folders, leaving out the folder they are in and the picked folders, and a tap
 * on one moves them there on the course server and finishes with RESULT_OK. Extras: courseId,
 * selectResourceList, rootId, parentFolderId (long, -1 for the root) and unitId.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import core.common.library.activity.BaseActivity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class MoveCourseDataActivity extends BaseActivity {
    /**
     * All requests of this screen go to this base URL.
     */
    private static final String BASE_URL = "http://study-api.example/";
    /**
     * Only resources whose cataid equals this value are listed as folders.
     */
    private static final String FOLDER_CATA = "100000017";

    /**
     * Retrofit interface: one GET for the course's folders and one form POST that moves resources.
     */
    interface Api {
        @GET("course/resource/folders")
        LiveData<ApiResult<Result<List<Resource>>>> loadFolders(@Query("courseId") String courseId);

        @FormUrlEncoded
        @POST("course/resource/move")
        LiveData<ApiResult<CourseBaseResponse>> move(@Field("courseId") String courseId, @Field("ids") String ids,
                                                     @Field("folderId") long folderId, @Field("unitId") String unitId);
    }

    /** The folders shown, by row; -1 is the course's root. */
    final List<Long> folderIds = new ArrayList<>();
    /**
     * Its rows line up one for one with folderIds. Both lists are filled together in showFolders.
     */
    private ArrayAdapter<String> adapter;
    private Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.course_move_to);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // A tap moves the picked resources into the folder of that row. -1 stands for the course's
        // root.
        listView.setOnItemClickListener((parent, view, position, id) -> move(folderIds.get(position)));
        setContentView(listView);
        api = ApiClientFactory.create(BASE_URL).build(Api.class);
        api.loadFolders(getIntent().getStringExtra("courseId")).observe(this, result -> {
            // Loading states are ignored. Success also needs a body whose result is 1; everything
            // else goes to handleError.
            if (result.isLoading()) {
                return;
            }
            if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                showFolders(result.data.getData());
            } else {
                result.handleError();
            }
        });
    }

    private void showFolders(List<Resource> folders) {
        // The folder the picked resources sit in, -1 when they are at the root.
        long current = getIntent().getLongExtra("parentFolderId", -1);
        List<String> picked = new ArrayList<>();
        for (Resource resource : selected()) {
            picked.add(resource.getKey());
        }
        // The root is offered only when the resources are not already there. Example:
        // parentFolderId 12, folder keys "12" and "30", and "30" picked gives a single root row.
        if (current != -1) {
            folderIds.add(-1L);
            adapter.add(getString(R.string.course_move_root));
        }
        for (Resource folder : folders) {
            // Every folder key must be a decimal number, or parseLong throws.
            long cfid = Long.parseLong(folder.getKey());
            // Skips non-folders, the current folder, and any folder among the picked resources. A
            // folder is not offered as a move target for itself.
            if (FOLDER_CATA.equals(folder.getCataid()) && cfid != current && !picked.contains(folder.getKey())) {
                folderIds.add(cfid);
                adapter.add(ResourceClassBridge.toFolderInfo(folder).getFolderName());
            }
        }
    }

    private ArrayList<Resource> selected() {
        ArrayList<Resource> selected = getIntent().getParcelableArrayListExtra("selectResourceList");
        // An intent without the extra yields an empty list instead of null.
        return selected == null ? new ArrayList<Resource>() : selected;
    }

    private void move(long folderId) {
        StringBuilder ids = new StringBuilder();
        for (Resource resource : selected()) {
            // Joins the picked data ids with commas, for example "5,9". An empty pick sends "".
            ids.append(ids.length() == 0 ? "" : ",").append(resource.getDataId());
        }
        api.move(getIntent().getStringExtra("courseId"), ids.toString(), folderId, getIntent().getStringExtra("unitId"))
                .observe(this, result -> {
                    if (result.isLoading()) {
                        return;
                    }
                    if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                        // Only an accepted move reports RESULT_OK and closes. Failures are passed
                        // to handleError and keep the screen open.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        result.handleError();
                    }
                });
    }
}
