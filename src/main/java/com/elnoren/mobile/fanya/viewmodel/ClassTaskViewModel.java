/*
 * The course task panel's data: its default tools, and linking picked chapters to a class.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.webapp.ToolType;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.base.network.parser.BaseResponseParser;
import app.core.library.network.ApiResult;
import app.network.ApiClientFactory;
import framework.app.AppContext;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ClassTaskViewModel extends ViewModel {
    interface Api {
        @FormUrlEncoded
        @POST("course/chapter/associate")
        LiveData<ApiResult<Result>> associateChapters(@Field("courseId") String courseId, @Field("clazzId") String clazzId,
                                                      @Field("knowledgeIds") String knowledgeIds);
    }

    /**
     * The order of this array is the order of the tools in the default panel.
     */
    private static final ToolType[] DEFAULT_TOOLS = {ToolType.cx_camera, ToolType.cx_image, ToolType.cx_cloud,
            ToolType.cx_video, ToolType.cx_note, ToolType.cx_copy_link, ToolType.cx_chapter, ToolType.cx_clazz_notice,
            ToolType.cx_course_resource, ToolType.cx_class_discuss, ToolType.cx_discuss};

    /** One section with the panel's standard tools, used while no config was loaded. */
    public List<TaskItem> getDefaultTaskItems(Course course, Clazz clazz) {
        List<TaskItem> items = new ArrayList<>();
        // The label is read through AppContext, so the app context must be set up before this is
        // called.
        items.add(new TaskItem(AppContext.getInstance().getContext().getString(com.elnoren.mobile.R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), null));
        for (ToolType tool : DEFAULT_TOOLS) {
            // Each tool is named by its enum constant, for example "cx_camera", and carries no
            // ToolInfo.
            items.add(new TaskItem(tool.name(), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), null));
        }
        return items;
    }

    /** Links the chapters to the class; the result's data is the ClassTask made of them. */
    public LiveData<ApiResult<Result>> associateChapters(String courseId, String clazzId, Course course, List<Knowledge> knowledges) {
        // Ids are joined with commas and no trailing comma: ids 3, 5 and 8 give "3,5,8". An empty
        // list sends "".
        StringBuilder ids = new StringBuilder();
        for (Knowledge knowledge : knowledges) {
            ids.append(ids.length() == 0 ? "" : ",").append(knowledge.id);
        }
        // The body is read once into a fresh Result as raw data, and DataParser then fills that
        // same Result from it.
        return ApiClientFactory.create().withParser(new BaseResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                Result result = new Result();
                // A ResponseBody can be read only once, so this string is the only copy of the
                // answer.
                result.setRawData(body.string());
                DataParser.parseObject(AppContext.getInstance().getContext(), result, ClassTask.class);
                return result;
            }
        }).baseUrl("http://study-api.example/").build(Api.class).associateChapters(courseId, clazzId, ids.toString());
    }

    /**
     * Sends the same request and gives the same result as associateChapters.
     */
    public LiveData<ApiResult<Result>> addChapters(String courseId, String clazzId, Course course, List<Knowledge> knowledges) {
        return associateChapters(courseId, clazzId, course, knowledges);
    }
}
