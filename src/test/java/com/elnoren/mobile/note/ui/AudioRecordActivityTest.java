/*
 * Tests AudioRecordActivity against a StubServer that is started fresh for each test and stopped
 * after it. The recording fragment's record, stop and upload buttons are clicked in that order.
 * The shared NoteSettings singleton shows the recording state and the clip file, and the
 * activity's result code and result intent show the outcome.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.common.record.manager.NoteSettings;
import app.note.list.NoteListResultFragmentTest;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // This must be set before open() builds the activity so that the upload goes to this
        // test's stub server.
        System.setProperty("app.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each activity is opened with from set to 0 and record uuid r1, the only extras these tests
     * supply.
     */
    private static AudioRecordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("record_uuid", "r1");
        return Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
    }

    @Test
    public void recordsUploadsAndReturnsAVoiceAttachment() throws Exception {
        AudioRecordActivity activity = open();
        activity.recordFragment.recordButton.performClick();
        // The record click moves the shared NoteSettings instance into recording, and its file is
        // the clip checked at the end.
        assertEquals(NoteSettings.STATE_RECORDING, NoteSettings.getInstance().getState());
        File clip = NoteSettings.getInstance().getFile();
        // Pressing back while a recording is running must not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.recordFragment.stopButton.performClick();
        activity.recordFragment.uploadButton.performClick();
        // The upload finishes off the test thread, so waitFor polls until the activity starts
        // finishing.
        NoteListResultFragmentTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Attachment attachment = shadowOf(activity).getResultIntent().getParcelableExtra("attachment");
        // The returned attachment has type 26 and its voice object id is "1".
        assertEquals(26, attachment.getAttachmentType());
        assertEquals("1", attachment.getAtt_voice().getObjectId());
        // After a successful upload the local clip file has been deleted.
        assertFalse(clip.exists());
    }

    @Test
    public void failedUploadKeepsTheScreenAndATapOutsideCancels() throws Exception {
        AudioRecordActivity activity = open();
        activity.recordFragment.recordButton.performClick();
        activity.recordFragment.stopButton.performClick();
        // Stopping the server makes the upload fail.
        server.stop();
        activity.recordFragment.uploadButton.performClick();
        // The upload button becomes enabled again once the failed attempt has been handled, so the
        // test waits on that.
        NoteListResultFragmentTest.waitFor(() -> activity.recordFragment.uploadButton.isEnabled());
        assertEquals("上传失败，请重试", activity.recordFragment.statusView.getText().toString());
        assertFalse(activity.isFinishing());
        // A tap on the outer container closes the screen and returns a cancelled result, even
        // after a failed upload.
        activity.findViewById(R.id.rl_container).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The server is restarted so that tearDown has a running server to stop.
        server = StubServer.start();
    }
}
