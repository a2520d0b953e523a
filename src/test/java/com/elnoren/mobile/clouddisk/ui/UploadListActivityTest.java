/*
 * Checks that UploadListActivity uploads each picked file to a local HTTP server and shows a
 * status for each row. It should finish with the uploaded files as its result only once every row
 * has succeeded. The server's URL reaches the app through a system property, and the server is
 * started before and stopped after each test. The one test makes the third upload fail by naming a
 * file that does not exist yet, then writes that file, taps retry, and checks the returned
 * CloudDiskFile1 list.
 */
package com.elnoren.mobile.clouddisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.study.app.StudyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadListActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Requests from the app go to the URL in the StudyApplication.SERVER_PROPERTY system
        // property, so this points them at the server just started.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so
        // progress posted from upload threads reaches the rows. The test fails if the condition
        // still does not hold at the end.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ImportFileInfo write(File dir, String name, byte[] content) throws Exception {
        // ImportFileInfo is passed straight to FileOutputStream, so it is a File built from this
        // path. The file is created or overwritten with the given content.
        ImportFileInfo file = new ImportFileInfo(new File(dir, name).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void uploadsEachFileAndReturnsThemOnceAFailedOneIsRetried() throws Exception {
        File dir = Files.createTempDirectory("picked").toFile();
        ArrayList<ImportFileInfo> picked = new ArrayList<>();
        // The UTF-8 size is 12 bytes: six for "first " plus three for each of the two CJK
        // characters. The result list is later asserted to report exactly this size.
        picked.add(write(dir, "plan.doc", "first 文件".getBytes("UTF-8")));
        // A non-ASCII file name with eight bytes of content; the returned size must be 8.
        picked.add(write(dir, "备忘.pdf", new byte[]{'%', 'P', 'D', 'F', (byte) 0xE2, (byte) 0xFF, 0, (byte) 0x80}));
        // late.txt is only given a path here and is not written yet, so its upload fails and its
        // row shows the retry button.
        picked.add(new ImportFileInfo(new File(dir, "late.txt").getPath()));
        // The Intent that FileManagerActivity's confirm and the course chat build.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class)
                .putExtra("selectFile", picked).putExtra("mode", 2);
        UploadListActivity activity = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
        LinearLayout rows = activity.findViewById(R.id.upload_list);
        // Rows follow the picked order, so child 2 is the row for late.txt.
        View failed = rows.getChildAt(2);
        await(() -> failed.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE
                && "已上传".equals(status(rows.getChildAt(0))) && "已上传".equals(status(rows.getChildAt(1))));
        assertEquals(100, ((ProgressBar) rows.getChildAt(1).findViewById(R.id.pb_upload)).getProgress());
        assertTrue(status(failed).startsWith("上传失败："));
        // With one row still failed, the activity stays open and returns nothing.
        assertFalse(activity.isFinishing());

        // The file is written before retry is tapped, so the second attempt succeeds. With all
        // three rows done, the activity finishes with RESULT_OK.
        write(dir, "late.txt", "third".getBytes("UTF-8"));
        failed.findViewById(R.id.btn_retry).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The data list keeps the picked order. Each entry carries the file name, its extension as
        // the suffix, its byte size and a resource id that is unique to that upload.
        ArrayList<CloudDiskFile1> data = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(3, data.size());
        assertEquals("plan.doc", data.get(0).name);
        assertEquals("doc", data.get(0).suffix);
        assertEquals(12, data.get(0).size);
        assertEquals("备忘.pdf", data.get(1).name);
        assertEquals(8, data.get(1).size);
        assertEquals("late.txt", data.get(2).name);
        assertTrue(data.get(2).resid != null && !data.get(2).resid.equals(data.get(1).resid));
    }
}
