package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Opens a web page from the extra "webViewerParams" (or the extras "url" and "useClientTool").
 */
public class WebAppViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params == null) {
            params = new WebViewerParams();
            params.setUrl(getIntent().getStringExtra("url"));
            params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, WebAppViewerFragment.newInstance(params))
                .commit();
    }
}
