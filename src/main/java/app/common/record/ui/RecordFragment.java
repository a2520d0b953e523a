/*
 * Builds its view in code: a status line above four buttons that record or pause, finish, upload
 * and cancel. Every step goes through the shared NoteSettings instance, so the clip being recorded
 * lives outside the fragment. Finishing turns on upload; the upload runs as a background task that
 * posts the file as a multipart form and turns the JSON answer into an Attachment.
 * setRecordListener must be called before any button is pressed, as each handler calls the
 * listener with no null check.
 */
package app.common.record.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

import app.base.task.TaskCallback;
import app.common.record.manager.NoteSettings;
import app.task.BackgroundTask;
import app.task.TaskExecutor;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Records a voice clip (argument "record_uuid" names it) and uploads it to the file server: record,
 * pause and resume, finish, then upload, which hands back a voice Attachment (type 26); cancel
 * throws the clip away. Each step is reported to the RecordListener.
 */
public class RecordFragment extends Fragment {

    public static final String UPLOAD_URL = "https://pan.example/upload";
    public static final int ATTACHMENT_TYPE_VOICE = 26;

    public interface RecordListener {
        void onRecordStarted();

        void onRecordPaused();

        void onRecordStopped();

        void onRecordSaved();

        void onRecordDeleted();

        void onRecordCancelled();

        void onStateChanged(boolean recording);

        void onRecordError();

        void onUploadStarted();

        void onUploadSuccess(Attachment attachment);

        void onRecordReset();
    }

    private RecordListener listener;
    private String uuid;
    public TextView statusView;
    public Button recordButton;
    public Button stopButton;
    public Button uploadButton;
    public Button cancelButton;

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the argument, a random id is made each time the view is created, so a new view
        // means a new file name.
        uuid = getArguments() == null ? null : getArguments().getString("record_uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(getContext());
        recordButton = button(layout, "录音", v -> toggleRecording());
        stopButton = button(layout, "完成", v -> stop());
        uploadButton = button(layout, "上传", v -> upload());
        cancelButton = button(layout, "取消", v -> cancel());
        // Inserted at index 0 so the status sits above the buttons that were added first.
        layout.addView(statusView, 0);
        // Finish and upload stay off until a recording has started.
        stopButton.setEnabled(false);
        uploadButton.setEnabled(false);
        return layout;
    }

    private Button button(LinearLayout layout, String text, View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        layout.addView(button);
        return button;
    }

    /**
     * One button covers three cases, chosen by the recorder's state: none or stopped starts a new
     * clip, recording pauses, paused resumes.
     */
    private void toggleRecording() {
        NoteSettings recorder = NoteSettings.getInstance();
        try {
            if (recorder == null || recorder.getState() == NoteSettings.STATE_STOPPED) {
                NoteSettings.startRecording(getContext(), uuid);
                statusView.setText("录音中");
                recordButton.setText("暂停");
                stopButton.setEnabled(true);
                listener.onRecordStarted();
                listener.onStateChanged(true);
            } else if (recorder.getState() == NoteSettings.STATE_RECORDING) {
                recorder.pauseRecording();
                statusView.setText("已暂停");
                recordButton.setText("继续");
                listener.onRecordPaused();
                listener.onStateChanged(false);
            } else {
                recorder.resumeRecording();
                statusView.setText("录音中");
                recordButton.setText("暂停");
                listener.onRecordStarted();
                listener.onStateChanged(true);
            }
        } catch (Exception e) {
            statusView.setText("录音失败");
            listener.onRecordError();
        }
    }

    private void stop() {
        NoteSettings recorder = NoteSettings.getInstance();
        if (recorder == null) {
            return;
        }
        recorder.stopRecording();
        // Whole seconds by integer division: a clip of 4999 ms shows 4.
        statusView.setText("录音 " + recorder.getDuration() / 1000 + "秒");
        // The record button is turned off so no new clip can overwrite this uuid's file; cancel
        // stays on.
        recordButton.setEnabled(false);
        stopButton.setEnabled(false);
        uploadButton.setEnabled(true);
        listener.onRecordStopped();
        listener.onStateChanged(false);
        listener.onRecordSaved();
    }

    private void upload() {
        NoteSettings recorder = NoteSettings.getInstance();
        // Only a stopped recording is sent, so the file is complete.
        if (recorder == null || recorder.getState() != NoteSettings.STATE_STOPPED) {
            return;
        }
        // File and duration are read on the main thread before the task, so the background code
        // does not touch the recorder.
        File file = recorder.getFile();
        long duration = recorder.getDuration();
        uploadButton.setEnabled(false);
        listener.onUploadStarted();
        TaskExecutor.getDefault().submit(new BackgroundTask<Attachment>() {
            @Override
            public Attachment doInBackground() throws Exception {
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/mp4"), file))
                        .build();
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
                try (Response response = client.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).execute()) {
                    JSONObject answer = new JSONObject(response.body().string());
                    // The server answers with a JSON body whose result must be 1; any other value
                    // fails the task with the server's msg.
                    if (answer.optInt("result") != 1) {
                        throw new IllegalStateException(answer.optString("msg"));
                    }
                    // Only the first entry of data is used; its objectId and name, with the local
                    // size, duration and path, form the voice attachment.
                    JSONObject stored = answer.getJSONArray("data").getJSONObject(0);
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(ATTACHMENT_TYPE_VOICE);
                    attachment.setAtt_voice(new AttVoice(stored.getString("objectId"), stored.getString("name"),
                            file.length(), duration, file.getPath()));
                    return attachment;
                }
            }
        }).observe(this, new TaskCallback<Attachment>() {
            @Override
            public void onComplete(Attachment attachment) {
                listener.onUploadSuccess(attachment);
            }

            // The upload button comes back on so the same stopped clip can be sent again;
            // onRecordReset is called before onRecordError.
            @Override
            public void onError(Throwable e) {
                statusView.setText("上传失败，请重试");
                uploadButton.setEnabled(true);
                listener.onRecordReset();
                listener.onRecordError();
            }
        });
    }

    /**
     * The recording is stopped only when the current instance has this uuid; the file is deleted
     * from the last record folder either way.
     */
    private void cancel() {
        NoteSettings.deleteRecord(uuid);
        listener.onRecordDeleted();
        listener.onRecordCancelled();
    }
}
