/*
 * Reads a web link for a note: the typed address is fetched and the page's title, description
 * ("text") and first image ("img") come back with "linker_url".
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.elnoren.mobile.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.util.ToastUtils;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NoteLinkerActivity extends Activity {
    /**
     * Static, so every instance of the screen shares one client, and each request passes through
     * ServerInterceptor.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_linker);
        final EditText address = findViewById(R.id.et_linker_url);
        findViewById(R.id.btn_linker_ok).setOnClickListener(v -> fetch(address.getText().toString().trim()));
    }

    private void fetch(final String url) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, such
        // as a bare host without a scheme. Empty input gets its own message.
        final HttpUrl page = HttpUrl.parse(url);
        if (page == null) {
            ToastUtils.showShort(this, getString(url.isEmpty() ? R.string.linker_empty : R.string.linker_malformed));
            return;
        }
        // enqueue runs the call on OkHttp's worker threads, and its callbacks arrive off the main
        // thread. That is why toasts and results go through runOnUiThread.
        CLIENT.newCall(new Request.Builder().url(page).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> ToastUtils.showShort(NoteLinkerActivity.this, getString(R.string.linker_failed)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() blocks, so the body is read here on the worker thread. A non-2xx
                // response gives null and ends in the failure toast.
                final String html = response.isSuccessful() ? response.body().string() : null;
                response.close();
                runOnUiThread(() -> {
                    if (html == null) {
                        ToastUtils.showShort(NoteLinkerActivity.this, getString(R.string.linker_failed));
                        return;
                    }
                    // Takes the first img src and resolves it against the page URL, so a relative
                    // "/a.png" becomes absolute. A missing or unresolvable src gives "".
                    String img = find(html, "<img[^>]+src=\"([^\"]+)\"");
                    // The title and text come from find, so a page without those tags yields empty
                    // strings, never nulls.
                    setResult(RESULT_OK, new Intent().putExtra("linker_url", url)
                            .putExtra("title", find(html, "<title[^>]*>(.*?)</title>"))
                            .putExtra("text", find(html, "<meta[^>]+name=\"description\"[^>]+content=\"([^\"]*)\""))
                            .putExtra("img", img.isEmpty() || page.resolve(img) == null ? "" : page.resolve(img).toString()));
                    finish();
                });
            }
        });
    }

    /** The first group of the pattern in the page, as plain text; empty when it is not there. */
    private static String find(String html, String pattern) {
        // CASE_INSENSITIVE also matches uppercase tags, and DOTALL lets .*? span line breaks
        // inside a title. Only the first match counts, for example the first img on the page.
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        // Html.fromHtml decodes entities, so "&amp;" in a title comes back as "&".
        return matcher.find() ? Html.fromHtml(matcher.group(1)).toString().trim() : "";
    }
}
