package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.study.app.StudyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.util.upload.UnitListFragment;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static class Recorder implements UnitListFragment {
        long sent;
        long total;
        String response;
        Throwable error;

        @Override
        public void onProgress(String category, long sent, long total) {
            this.sent = sent;
            this.total = total;
        }

        @Override
        public void onComplete(String category, String response) {
            this.response = response;
        }

        @Override
        public void onError(String category, Throwable error) {
            this.error = error;
        }
    }

    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.response == null && recorder.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private UploadService.UploadBinder bind() {
        UploadService service = Robolectric.setupService(UploadService.class);
        return (UploadService.UploadBinder) service.onBind(new Intent());
    }

    @Test
    public void uploadsAFileAndReportsProgressAndTheAnswer() throws Exception {
        File file = File.createTempFile("note", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello upload".getBytes("UTF-8"));
        }
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        Recorder recorder = new Recorder();
        UploadService.UploadBinder binder = bind();
        binder.upload("doc", "https://pan.example/upload", Collections.singletonMap("puid", "7"), files,
                Collections.<String, String>emptyMap(), 0, recorder);
        await(recorder);
        assertNull(recorder.error);
        JSONObject stored = new JSONObject(recorder.response).getJSONArray("data").getJSONObject(0);
        assertEquals(file.getName(), stored.getString("name"));
        assertEquals(12, stored.getInt("size"));
        assertEquals(recorder.total, recorder.sent);
        assertTrue(recorder.total > 12);
        assertFalse(binder.isRunning("doc"));
    }

    @Test
    public void aRefusedUploadReachesTheListenerAsAnError() throws Exception {
        Recorder recorder = new Recorder();
        bind().upload("doc", "https://pan.example/no-such-path", Collections.singletonMap("puid", "7"), null, null, 0, recorder);
        await(recorder);
        assertNull(recorder.response);
        assertTrue(recorder.error.getMessage().contains("404"));
    }
}
