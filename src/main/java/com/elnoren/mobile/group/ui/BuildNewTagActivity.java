/*
 * Lets the user name a topic label and saves it through TopicDetailViewModel.saveTopicTag. When a
 * folder extra is given, its name is filled in and its uuid goes with the request, so the same
 * screen both creates and renames. A result of 1 returns the saved label to the caller and closes
 * the screen. Any other result shows the server's or the failure message and keeps the screen
 * open; this includes a failed request, which load turns into result 0.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.fanzhou.to.TData;

import java.util.HashMap;
import java.util.Map;

import app.common.util.ToastUtils;

/**
 * Creates a label of a group's topics (extra "bbsid"), or renames the one in extra "folder"; the
 * saved label comes back as "addLableRes".
 */
public class BuildNewTagActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_new_tag);
        final TopicTagsInfo folder = getIntent().getParcelableExtra("folder");
        final EditText name = findViewById(R.id.et_tag_name);
        // Only a rename has a folder, so only then does the field start filled.
        if (folder != null) {
            name.setText(folder.getName());
        }
        findViewById(R.id.btn_tag_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or all-space name does nothing and shows no message; the trimmed text is
                // what gets sent.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("bbsid", getIntent().getStringExtra("bbsid"));
                params.put("name", name.getText().toString().trim());
                // Only a rename sends uuid; a new label is sent with bbsid and name alone.
                if (folder != null) {
                    params.put("uuid", folder.getUuid());
                }
                // Each tap starts a new request and adds a new observer to the fresh LiveData of
                // the activity-scoped ViewModel.
                ViewModelProviders.of(BuildNewTagActivity.this).get(TopicDetailViewModel.class).saveTopicTag(params)
                        .observe(BuildNewTagActivity.this, new Observer<TData<TopicTagsInfo>>() {
                            @Override
                            public void onChanged(TData<TopicTagsInfo> data) {
                                if (data.getResult() == 1) {
                                    setResult(RESULT_OK, new Intent().putExtra("addLableRes", data.getData()));
                                    finish();
                                } else {
                                    ToastUtils.showShort(BuildNewTagActivity.this, data.getErrorMsg());
                                }
                            }
                        });
            }
        });
    }
}
