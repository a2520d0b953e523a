package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

    /** Results of pickers that a page's protocol started from this activity go to the page's fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
