/*
 * Sends a forward into groups to the group server and reports start, success or failure (with
 * the server's message and raw answer) and the end on the main thread.
 */
package app.main.module.forward;

import android.app.Activity;

import com.elnoren.mobile.forward.FormParams4Group;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.ContactsApi;
import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each send calls onStart first. Then, on an answer or a failure, it calls exactly one of
 * onSuccess and onFailure, and after that onFinish. setCallback must be called before send.
 */
public class ForwardSender {

    public interface Callback {
        void onSuccess(Result result);

        void onFailure(Result result);

        void onStart();

        void onFinish();
    }

    interface ForwardApi {
        @FormUrlEncoded
        @POST("apis/forward/forwardToGroups")
        Call<String> forward(@Field("params") String params);
    }

    private Callback callback;

    public ForwardSender(Activity activity) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void send(FormParams4Group params) {
        callback.onStart();
        // The params go to the server as Gson JSON in the single form field "params". The call is
        // queued, so send returns before any answer.
        ApiClientFactory.create(ContactsApi.GROUP_HOST).build(ForwardApi.class).forward(new Gson().toJson(params))
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Result result = new Result();
                        result.setRawData(response.body());
                        JSONObject answer;
                        try {
                            // String.valueOf turns a null body into "null", which is not a JSON
                            // object, so the empty object below is used and the result becomes 0,
                            // a failure.
                            answer = new JSONObject(String.valueOf(response.body()));
                        } catch (Exception e) {
                            answer = new JSONObject();
                        }
                        // optInt gives 0 when the key is missing; only 1 counts as success.
                        result.setResult(answer.optInt("result"));
                        // A success reads "msg", anything else reads "errorMsg", and a missing key
                        // gives null. For example, {"result":0,"errorMsg":"x"} reaches onFailure
                        // with message x.
                        result.setMessage(answer.optString(result.getResult() == 1 ? "msg" : "errorMsg", null));
                        if (result.getResult() == 1) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                        callback.onFinish();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Result result = new Result();
                        // A network or conversion error sets only the throwable's message; the
                        // result code and the raw data stay unset.
                        result.setMessage(t.getMessage());
                        callback.onFailure(result);
                        callback.onFinish();
                    }
                });
    }
}
