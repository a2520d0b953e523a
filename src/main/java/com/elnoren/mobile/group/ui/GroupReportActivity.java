/*
 * Builds the screen in code: the reported content, then a reason field, then a send button. It
 * posts the report as a form to report/add. The five identifying values come unchanged from the
 * args bundle; only the reason is typed. The answer body is parsed as JSON. Result 1 shows a
 * success toast and closes the screen. Another result shows the server's msg and leaves the form
 * for another try. A body that will not parse, or a failed request, shows the failure toast.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.common.util.ToastUtils;
import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports a piece of content to the server: the extra "args" names it (uid, puid, type,
 * sourceIdstr, sourceContent); the user writes the reason and sends it.
 */
public class GroupReportActivity extends AppCompatActivity {
    private static final String BASE_URL = "http://study-api.example/";

    interface Api {
        @FormUrlEncoded
        @POST("report/add")
        Call<String> report(@Field("uid") String uid, @Field("puid") String puid, @Field("type") String type,
                            @Field("sourceIdstr") String sourceId, @Field("sourceContent") String sourceContent,
                            @Field("reason") String reason);
    }

    public EditText reasonView;
    public Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read once here and captured by the click handler, so every send reuses the
        // same identifying values.
        final Bundle args = getIntent().getBundleExtra("args");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView sourceView = new TextView(this);
        sourceView.setText(args.getString("sourceContent"));
        reasonView = new EditText(this);
        reasonView.setHint("举报原因");
        sendButton = new Button(this);
        sendButton.setText("举报");
        sendButton.setOnClickListener(v -> send(args));
        layout.addView(sourceView);
        layout.addView(reasonView);
        layout.addView(sendButton);
        setContentView(layout);
    }

    private void send(Bundle args) {
        // A fresh client is built on each send, and each tap enqueues its own request.
        ApiClientFactory.create(BASE_URL).build(Api.class)
                .report(args.getString("uid"), args.getString("puid"), args.getString("type"),
                        args.getString("sourceIdstr"), args.getString("sourceContent"),
                        reasonView.getText().toString())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject answer = new JSONObject(response.body());
                            // optInt gives 0 for a missing result, so such an answer takes the msg
                            // branch; optString gives an empty string for a missing msg.
                            if (answer.optInt("result") == 1) {
                                ToastUtils.showShort(GroupReportActivity.this, "举报成功");
                                finish();
                                return;
                            }
                            ToastUtils.showShort(GroupReportActivity.this, answer.optString("msg"));
                        } catch (Exception e) {
                            // Parse errors reuse onFailure, so they show the same message as a
                            // network failure.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ToastUtils.showShort(GroupReportActivity.this, "举报失败");
                    }
                });
    }
}
