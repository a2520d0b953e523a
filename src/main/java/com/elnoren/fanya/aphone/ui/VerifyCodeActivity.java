/*
 * The native verify screen that a server asks for: it shows the server's description, takes the
 * code and sends it as the form field "name" to the unlock "path". When the server accepts it, the
 * requests waiting in VerificationHelper are repeated and the screen closes.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;

import org.json.JSONObject;

import java.io.IOException;

import app.common.util.ToastUtils;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VerifyCodeActivity extends Activity {
    /**
     * OkHttp runs callbacks off the main thread, so results are posted through this handler before
     * they touch the UI.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
        final EditText codeInput = findViewById(R.id.et_code);
        // The typed code is trimmed before it is sent.
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit(codeInput.getText().toString().trim()));
    }

    private void submit(String code) {
        // Posts a form with one field, named by the "name" extra and holding the code. Each submit
        // builds a new client carrying ServerInterceptor.
        Request request = new Request.Builder().url(getIntent().getStringExtra("path"))
                .post(new FormBody.Builder().add(getIntent().getStringExtra("name"), code).build()).build();
        new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, on the callback thread, and only the resulting
                        // string is passed to the main thread.
                        String body = response.body().string();
                        mainHandler.post(() -> onAnswer(body));
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure shows the exception message and leaves the screen open
                        // for another try.
                        mainHandler.post(() -> ToastUtils.show(VerifyCodeActivity.this, e.getMessage()));
                    }
                });
    }

    private void onAnswer(String body) {
        JSONObject answer;
        try {
            // A reply that is not JSON is shown as it stands.
            answer = new JSONObject(body);
        } catch (Exception e) {
            ToastUtils.show(this, body);
            return;
        }
        // Only result 1 counts as accepted. The screen closes, and then VerificationHelper repeats
        // the waiting requests. Any other result shows the server's msg and keeps the screen open.
        if (answer.optInt("result") == 1) {
            finish();
            VerificationHelper.getInstance().onVerified();
        } else {
            ToastUtils.show(this, answer.optString("msg"));
        }
    }
}
