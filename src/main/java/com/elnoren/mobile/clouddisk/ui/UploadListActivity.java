/*
 * Uploads the picked files to the cloud disk (extras "selectFile", "mode"), one row per file with its
 * progress; a failed upload shows its error and a retry button. Once every file is uploaded, its result
 * "data" lists them as CloudDiskFile1.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.util.upload.UnitListFragment;
import app.common.util.upload.Uploader;
import e.o.g.GsonProvider;

/**
 * The uploaded array, the files list and the list's child views share one index per file.
 */
public class UploadListActivity extends Activity {
    public static final String UPLOAD_URL = "https://pan.example/upload";
    private final List<File> files = new ArrayList<>();
    /**
     * A slot stays null until its file's upload succeeds. The screen returns its result once no
     * slot is null.
     */
    private CloudDiskFile1[] uploaded;
    private LinearLayout list;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        list = findViewById(R.id.upload_list);
        // The extra must hold a List<File>. The unchecked cast fails at runtime otherwise.
        files.addAll((List<File>) getIntent().getSerializableExtra("selectFile"));
        uploaded = new CloudDiskFile1[files.size()];
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            View row = getLayoutInflater().inflate(R.layout.item_upload_file, list, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(files.get(i).getName());
            row.findViewById(R.id.btn_retry).setOnClickListener(v -> upload(index));
            // The row is added before upload(i) runs, because upload finds its row with
            // list.getChildAt(index).
            list.addView(row);
            upload(i);
        }
    }

    private String tag(int index) {
        // The key for this file's upload, built from the file's path. onDestroy uses it to stop
        // the upload.
        return "upload_list:" + files.get(index).getPath();
    }

    private void upload(final int index) {
        View row = list.getChildAt(index);
        final ProgressBar bar = row.findViewById(R.id.pb_upload);
        final TextView status = row.findViewById(R.id.tv_status);
        final View retry = row.findViewById(R.id.btn_retry);
        // Resets the row, so a retry starts from hidden retry button, an empty bar and "0%".
        retry.setVisibility(View.GONE);
        bar.setProgress(0);
        status.setText("0%");
        new Uploader(this).upload(tag(index), UPLOAD_URL, null, Collections.singletonMap("file", files.get(index)), null, 0,
                new UnitListFragment() {
                    @Override
                    public void onProgress(String category, long sent, long total) {
                        // Integer percentage. For example, 512 of 2048 bytes sent gives 25.
                        bar.setProgress((int) (sent * 100 / total));
                        status.setText(bar.getProgress() + "%");
                    }

                    @Override
                    public void onComplete(String category, String response) {
                        JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
                        // A response whose result is not 1 is handled as an error, with the
                        // server's "msg" as its text.
                        if (answer.get("result").getAsInt() != 1) {
                            onError(category, new IOException(answer.get("msg").getAsString()));
                            return;
                        }
                        // Only the first element of the response's "data" array is kept for this
                        // file.
                        uploaded[index] = GsonProvider.getGson().fromJson(answer.getAsJsonArray("data").get(0), CloudDiskFile1.class);
                        status.setText(R.string.upload_done);
                        // Finishes only after the last file succeeds. For example, with three
                        // files and two uploaded, the screen stays open.
                        if (!Arrays.asList(uploaded).contains(null)) {
                            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", new ArrayList<>(Arrays.asList(uploaded))));
                            finish();
                        }
                    }

                    @Override
                    public void onError(String category, Throwable error) {
                        status.setText(getString(R.string.upload_failed, error.getMessage()));
                        // Shows the retry button, which runs upload(index) again for this row
                        // only.
                        retry.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the upload of each file by its tag when the screen goes away.
        for (int i = 0; i < files.size(); i++) {
            Uploader.stop(tag(i));
        }
        super.onDestroy();
    }
}
