/*
 * Tests UploadService's binder, ImageUploader and the editor's video upload, all answered by a
 * StubServer whose address is set as the server system property. The tests expect the stub's
 * answers even for pan.example addresses, and a 404 for an unknown path. Callbacks are observed by
 * polling while the main looper is idled. Recorder keeps the latest progress and the final answer
 * or error, and the two await helpers bound the wait at about 5 seconds.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.mobile.study.app.StudyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.util.upload.UnitListFragment;
import app.webapp.protocol.ProtocolBase;
import e.g.u.n2.b0.EditorUploadController;
import lib.base.mobile.util.ImageUploader;
import okio.Okio;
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

    /**
     * Keeps only the latest sent and total pair and the final answer or error; the category is
     * ignored.
     */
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

    /**
     * Polls up to 500 times at 10 ms each, running main-looper tasks each time, until an answer or
     * error arrives. It returns quietly on timeout and leaves the failure to the assertions.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.response == null && recorder.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The service goes through Robolectric's lifecycle, and its binder is called directly in the
     * same process.
     */
    private UploadService.UploadBinder bind() {
        UploadService service = Robolectric.setupService(UploadService.class);
        return (UploadService.UploadBinder) service.onBind(new Intent());
    }

    @Test
    public void uploadsAFileAndReportsProgressAndTheAnswer() throws Exception {
        // "hello upload" is 12 bytes in UTF-8, the size the server must echo back.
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
        // When the upload finishes, sent equals total, and total is larger than the 12 file bytes,
        // so it counts more of the request than the file alone.
        assertEquals(recorder.total, recorder.sent);
        assertTrue(recorder.total > 12);
        assertFalse(binder.isRunning("doc"));
    }

    @Test
    public void aSecondUploadOfTheSameTagReportsItsOwnAnswer() throws Exception {
        // The /upload/second route blocks on this latch for up to 5 seconds, holding the second
        // upload open until the test releases it.
        final CountDownLatch release = new CountDownLatch(1);
        server.route("/upload/second", request -> {
            release.await(5, TimeUnit.SECONDS);
            return "{\"result\":1,\"data\":[{\"name\":\"second\"}]}";
        });
        UploadService.UploadBinder binder = bind();
        Map<String, String> params = Collections.singletonMap("puid", "7");
        // The first upload sends no files. The loop below waits until the binder no longer reports
        // the tag as running.
        binder.upload("doc", "https://pan.example/upload", params, null, null, 0, new Recorder());
        for (int i = 0; i < 500 && binder.isRunning("doc"); i++) {
            Thread.sleep(10);
        }
        // the first answer has not reached the main thread yet when the second upload starts
        Recorder second = new Recorder();
        binder.upload("doc", "https://pan.example/upload/second", params, null, null, 0, second);
        // Idling here delivers the first upload's pending answer while the second is still blocked
        // at the server; the second recorder must still get its own answer.
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        await(second);
        // The response is the failure message, so a wrong answer shows what actually arrived.
        assertTrue(second.response, second.response.contains("second"));
    }

    @Test
    public void aRefusedUploadReachesTheListenerAsAnError() throws Exception {
        Recorder recorder = new Recorder();
        // An address the stub does not serve must come back through onError with 404 in its
        // message and no response.
        bind().upload("doc", "https://pan.example/no-such-path", Collections.singletonMap("puid", "7"), null, null, 0, recorder);
        await(recorder);
        assertNull(recorder.response);
        assertTrue(recorder.error.getMessage().contains("404"));
    }

    /**
     * Same polling as above, but it asserts the count itself, so a timeout fails here.
     */
    private static void await(List<?> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    /**
     * A bitmap width pixels wide and 4 high, filled with one color.
     */
    private static Bitmap bitmap(int width, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * openConnection does not connect yet; the request is sent when the stream or response code is
     * read.
     */
    private static HttpURLConnection fetch(String address) throws Exception {
        return (HttpURLConnection) new URL(address).openConnection();
    }

    @Test
    public void uploadedImagesAreServedAtTheAddressesHandedOut() throws Exception {
        final List<String> addresses = new ArrayList<>();
        // A failure is added as a "failed: " entry, so the count still advances and the prefix
        // check fails instead of timing out.
        ImageUploader.UploadCallback callback = new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(List<String> resultList) {
                addresses.addAll(resultList);
            }

            @Override
            public void onFailure(String message) {
                addresses.add("failed: " + message);
            }
        };
        Bitmap[] bitmaps = {bitmap(6, Color.RED), bitmap(9, Color.BLUE)};
        // Each bitmap is uploaded and awaited before the next, so the addresses line up with the
        // bitmaps by index.
        for (int i = 0; i < bitmaps.length; i++) {
            ImageUploader.upload(RuntimeEnvironment.getApplication(), bitmaps[i], callback);
            await(addresses, i + 1);
        }
        for (int i = 0; i < bitmaps.length; i++) {
            assertTrue(addresses.get(i).startsWith(server.url() + "/upload/files/"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The served bytes must equal a PNG encoding of the same bitmap at quality 100.
            bitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, png);
            try (InputStream in = fetch(addresses.get(i)).getInputStream()) {
                assertTrue(Arrays.equals(png.toByteArray(), Okio.buffer(Okio.source(in)).readByteArray()));
            }
        }
        // A path that was never handed out gets 404.
        assertEquals(404, fetch(server.url() + "/upload/files/999999.png").getResponseCode());
    }

    @Test
    public void twoUploadsFromTheEditorInARowReportOnceEach() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Registers the bound binder for this intent, so the controller's bindService to
        // UploadService connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity.getApplicationContext(), UploadService.class),
                new ComponentName(activity, UploadService.class), bind());
        final List<String> reports = new ArrayList<>();
        // Collects every JSON report the controller sends back to the page.
        ProtocolBase page = new ProtocolBase(activity, null) {
            @Override
            public void sendProtocol(String name, String json) {
                reports.add(json);
            }
        };
        for (int i = 0; i < 2; i++) {
            // Two empty temp files are uploaded in turn, and each report must name its own file.
            File video = File.createTempFile("clip" + i, ".mp4");
            new EditorUploadController().uploadVideo(activity, Uri.fromFile(video), page);
            await(reports, i + 1);
            assertTrue(reports.get(i).contains(video.getName()));
        }
        // Two connections end up unbound, one for each upload.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
