/*
 * Hosts a RecordFragment that records and uploads audio, and turns the fragment's callbacks into
 * this activity's result. onCreate forwards the launching extras to the fragment and registers
 * this activity as its listener. The callbacks then maintain the recording and uploading flags,
 * which the back key and a tap on containerView check before letting the screen close. A
 * successful upload returns RESULT_OK with the Attachment, while a cancel or a containerView tap
 * returns RESULT_CANCELED. Every path here that calls finish() also deletes the record named by
 * recordUuid when audioType is 0.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import app.common.record.manager.NoteSettings;
import app.common.record.ui.RecordFragment;

@NBSInstrumented
public class AudioRecordActivity extends BaseActivity implements RecordFragment.RecordListener,
        View.OnClickListener {
    public RecordFragment recordFragment;
    public TextView uploadingView;
    public View containerView;
    /**
     * recording and uploading start false and are reset again in onCreate; the record and upload
     * callbacks flip them, and the exit paths read them.
     */
    public boolean recording = false;
    public boolean paused = false;
    public boolean uploading = false;
    /**
     * Read from the launching extras and 0 when none are given; 1 narrows the exit guard to
     * uploads only, and 0 makes finish() delete the record.
     */
    public int audioType;
    public String recordUuid;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onRecordStarted() {
        recording = true;
        paused = false;
    }

    @Override
    public void onRecordPaused() {
        paused = true;
    }

    @Override
    public void onRecordStopped() {
        recording = false;
    }

    @Override
    public void onRecordSaved() {
    }

    @Override
    public void onRecordDeleted() {

    }

    /**
     * A cancel from the fragment closes the screen with RESULT_CANCELED without consulting the
     * guards used by the back key.
     */
    @Override
    public void onRecordCancelled() {
        recording = false;
        uploading = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStateChanged(boolean recording) {

    }

    @Override
    public void onRecordError() {

    }

    /**
     * The overlay and the flag are raised together here and cleared together in onUploadSuccess
     * and onRecordReset, which keeps back presses blocked for the whole upload.
     */
    @Override
    public void onUploadStarted() {
        uploadingView.setVisibility(View.VISIBLE);
        uploading = true;
    }

    /**
     * Packs the uploaded Attachment under the "attachment" extra so it reaches the launching
     * activity's result, then closes the screen.
     */
    @Override
    public void onUploadSuccess(Attachment attachment) {
        recording = false;
        uploading = false;
        uploadingView.setVisibility(View.GONE);
        Intent data = new Intent();
        data.putExtra("attachment", attachment);
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    public void onRecordReset() {
        recording = false;
        uploading = false;
        uploadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Example: with audioType 1, a recording in progress and no upload, the press goes through
        // and the recorder is stopped; with audioType 0 the same press is ignored until recording
        // stops.
        if (audioType == 1) {
            if (uploading) {
                return;
            }
        } else {
            if (recording || uploading) {
                return;
            }
        }
        // Before closing, the shared NoteSettings instance is told to stop recording only when its
        // state is 4 or 1; other states are left alone.
        if (NoteSettings.getInstance() != null)
            if (NoteSettings.getInstance().getState() == 4 || NoteSettings.getInstance().getState() == 1) {
                NoteSettings.getInstance().stopRecording();
            }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // A tap on containerView applies the same guards and stop step as the back key, then
        // closes with RESULT_CANCELED. The instrumentation exit call must run on every return
        // path, which is why it is repeated before each early return.
        if (v == containerView) {
            if (audioType == 1) {
                if (uploading) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            } else {
                if (recording || uploading) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            if (NoteSettings.getInstance() != null)
                if (NoteSettings.getInstance().getState() == 4 || NoteSettings.getInstance().getState() == 1) {
                    NoteSettings.getInstance().stopRecording();
                }

            setResult(RESULT_CANCELED);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AudioRecordActivity.class.getName());
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        uploadingView = findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        containerView = findViewById(R.id.rl_container);
        containerView.setOnClickListener(this);
        recordFragment = new RecordFragment();
        // With no extras, audioType stays 0, recordUuid stays null, and the fragment receives null
        // arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            audioType = bundle.getInt("from");
            recordUuid = bundle.getString("record_uuid");
        }

        recordFragment.setArguments(bundle);
        recordFragment.setRecordListener(this);
        recording = false;
        paused = false;
        uploading = false;
        // commitAllowingStateLoss lets the fragment be added even if the activity's state has
        // already been saved, at the cost of that add not being kept in the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment, recordFragment).
                commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Overriding finish() puts the deletion below on every close path in this class, including
     * cancel and upload success.
     */
    @Override
    public void finish() {
        //需要把录音界面返回的录音数据删除
        if (audioType == 0)
            NoteSettings.deleteRecord(recordUuid);
        super.finish();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AudioRecordActivity.class.getName());
 
        // Asks NoteSettings to resume recording each time the screen returns to the foreground,
        // before super.onResume runs.
        if (NoteSettings.getInstance() != null)
            NoteSettings.getInstance().resumeRecording();
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
 
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AudioRecordActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
 
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AudioRecordActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AudioRecordActivity.class.getName());
        super.onStop();
    }

    
}
