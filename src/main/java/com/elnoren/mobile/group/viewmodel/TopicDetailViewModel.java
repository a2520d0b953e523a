/*
 * Wraps the group server's label and topic endpoints. Each public method enqueues one Retrofit
 * call on the shared TopicApi and returns its own new LiveData, which receives one value. Nothing
 * is cached, so calling a method twice sends two requests. Through load, each answer is either the
 * server's parsed body or an object of the same class with result 0 and the failure text as
 * errorMsg. Observers such as BuildNewTagActivity therefore only need to check the result.
 */
package com.elnoren.mobile.group.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * A group's topics (written, edited, read for editing) and their labels on the group server.
 */
public class TopicDetailViewModel extends ViewModel {

    interface TopicApi {
        @GET("apis/label/getLabels")
        Call<TDataListNew<TopicTagsInfo>> getTopicTags(@Query("bbsid") String bbsid);

        /**
         * Retrofit sends each FieldMap value as its string form and rejects a null key or value.
         */
        @FormUrlEncoded
        @POST("apis/label/deleteLabels")
        Call<TData<String>> deleteTopicTags(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("apis/label/saveLabel")
        Call<TData<TopicTagsInfo>> saveTopicTag(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("apis/topic/addTopic")
        Call<TData<TopicEditResult>> createTopic(@FieldMap Map<String, Object> params);

        /**
         * The topic's uuid travels in the query string, while the other fields go in the form
         * body.
         */
        @FormUrlEncoded
        @POST("apis/topic/updateTopic")
        Call<TData<TopicEditResult>> updateTopic(@Query("topicUUID") String uuid, @FieldMap Map<String, Object> params);

        /**
         * maxW carries the width the caller gives; params adds any further query pairs.
         */
        @GET("apis/topic/getTopicBody")
        Call<TData<TopicBody>> getTopicBody(@Query("topicId") String id, @Query("topicUUID") String uuid,
                                            @Query("maxW") int width, @QueryMap Map<String, Object> params);
    }

    /**
     * Built once per ViewModel and shared by every method.
     */
    private final TopicApi api = ApiClientFactory.create("https://groupyd.example/").build(TopicApi.class);

    public LiveData<TDataListNew<TopicTagsInfo>> getTopicTags(String bbsid) {
        // The raw class only tells Gson which type to build when the call fails.
        return load(api.getTopicTags(bbsid), TDataListNew.class);
    }

    public LiveData<TData<String>> deleteTopicTags(Map<String, Object> params) {
        return load(api.deleteTopicTags(params), TData.class);
    }

    public LiveData<TData<TopicTagsInfo>> saveTopicTag(Map<String, Object> params) {
        return load(api.saveTopicTag(params), TData.class);
    }

    public LiveData<TData<TopicEditResult>> createTopic(Map<String, Object> params) {
        return load(api.createTopic(params), TData.class);
    }

    public LiveData<TData<TopicEditResult>> updateTopic(String uuid, Map<String, Object> params) {
        return load(api.updateTopic(uuid, params), TData.class);
    }

    public LiveData<TData<TopicBody>> getTopicBody(String id, String uuid, int width, HashMap<String, Object> params) {
        return load(api.getTopicBody(id, uuid, width, params), TData.class);
    }

    /** The server's answer; a failed call answers result 0 with the failure as errorMsg. */
    private static <T> LiveData<T> load(Call<T> call, final Class<?> type) {
        final MutableLiveData<T> data = new MutableLiveData<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit leaves the body null for error statuses and for empty answers; these
                // become a failure whose message is, for example, HTTP 500.
                if (response.body() != null) {
                    data.postValue(response.body());
                } else {
                    onFailure(call, new Exception("HTTP " + response.code()));
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailure(Call<T> call, Throwable t) {
                // Builds {"result":0,"errorMsg":...} and parses it into the raw class passed in,
                // so only those two fields are set and data stays null. toJson quotes and escapes
                // the message, and a null message becomes the text null. For example, a 500 reply
                // yields result 0 with errorMsg HTTP 500.
                data.postValue((T) new Gson().fromJson("{\"result\":0,\"errorMsg\":" + new Gson().toJson(String.valueOf(t.getMessage())) + "}", type));
            }
        });
        return data;
    }
}
