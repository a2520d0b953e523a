/*
 * Group chat helpers: the local copy of a group, and the welcome cards that the server keeps for a
 * course group.
 */
package com.campus.mobile.chat.manager;

import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.List;

import app.network.ApiClientFactory;
import common.async.AsyncCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ChatGroupHelper {
    interface Api {
        @GET("chat/welcome")
        Call<DataModel<List<Attachment>>> loadWelcome(@Query("groupId") String groupId);
    }

    public ChatGroupHelper(Context context) {
    }

    public static EMGroup getGroup(String groupId) {
        return EMClient.getInstance().groupManager().getGroup(groupId);
    }

    /** Hands the group's welcome cards (a List of Attachment), or null, to the callback. */
    public void loadWelcomeAttachments(String groupId, final AsyncCallback callback) {
        ApiClientFactory.create("http://study-api.example/").build(Api.class).loadWelcome(groupId)
                .enqueue(new Callback<DataModel<List<Attachment>>>() {
                    @Override
                    public void onResponse(Call<DataModel<List<Attachment>>> call, Response<DataModel<List<Attachment>>> response) {
                        DataModel<List<Attachment>> body = response.body();
                        callback.onPostExecute(body != null && body.getResult() == 1 ? body.getData() : null);
                    }

                    @Override
                    public void onFailure(Call<DataModel<List<Attachment>>> call, Throwable t) {
                        callback.onPostExecute(null);
                    }
                });
    }
}
