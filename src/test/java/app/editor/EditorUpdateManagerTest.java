package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.base.security.Md5Utils;
import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;
import app.note.list.NoteListResultFragment;
import app.note.list.NoteListResultFragmentTest;
import app.study.prefs.SharedPrefs;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorUpdateManagerTest {

    /**
     * Page content whose MD5 the bundle declares, so a mismatch can be produced by passing another
     * checksum.
     */
    private static final String PAGE = "<html><body>editor 400</body></html>";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("app.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The md5 argument lets a test declare a right or a wrong checksum for editor.html.
     */
    private static byte[] zip(String md5) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("editor.html"));
            zip.write(PAGE.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("md5.txt"));
            zip.write(("{\"editor.html\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void theAppsStartCopiesTheAssetPagesThenInstallsAVerifiedUpdateAndTheListShowsItsVersion() throws Exception {
        // The file name carries version 400, the number later found in the preferences and in the
        // dialog title.
        server.files.put("/apis/editor/editor-400.zip", zip(Md5Utils.md5(PAGE)));
        EditorUpdateManager manager = EditorUpdateManager.getInstance(app);
        // The check that the app's start queued runs once its delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StudyApplication.EDITOR_CHECK_DELAY - 1));
        // One millisecond before the delay nothing has run yet, not even copying the asset pages.
        assertFalse(new File(app.getFilesDir(), "localEditorDir").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        File installed = new File(app.getFilesDir(), "htmlEditor/editor.html");
        // Installing runs off the main thread, so the test waits until version 400 is saved.
        NoteListResultFragmentTest.waitFor(() -> SharedPrefs.getInt(app, EditorUpdateManager.VERSION_KEY, 0) == 400);
        // The asset pages are copied into localEditorDir before the update is installed into
        // htmlEditor.
        assertTrue(new File(app.getFilesDir(), "localEditorDir/previewnew.html").isFile());
        assertTrue(installed.isFile());
        assertEquals("file://" + installed.getPath(), manager.getEditorUrl());

        // Opens the note list and searches "richtexteditor_version", which shows a dialog whose
        // title holds the installed version.
        Intent list = ActivityJumper.intentFor(app, NoteListResultFragment.class, new Bundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, list).setup().get();
        ((NoteListResultFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .search("richtexteditor_version");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("脚本版本号:400", title.getText().toString());
    }

    @Test
    public void updateWithAWrongMd5IsNotInstalled() throws Exception {
        // A declared checksum of "0123" doesn't match the page, so the URL still points into
        // localEditorDir.
        assertTrue(downloadIsNotInstalled(zip("0123")).getEditorUrl().endsWith("localEditorDir/editor.html"));
    }

    @Test
    public void aZipCutInHalfIsNotInstalled() throws Exception {
        byte[] zip = zip(Md5Utils.md5(PAGE));
        // Cutting the archive to half its length leaves it incomplete, and the check expects no
        // install.
        downloadIsNotInstalled(Arrays.copyOf(zip, zip.length / 2));
    }

    /** Serves the download as version 400 and checks that the built-in editor stays, with no version recorded. */
    private EditorUpdateManager downloadIsNotInstalled(byte[] download) throws Exception {
        // Served under the version 400 name, so only the content decides whether it gets
        // installed.
        server.files.put("/apis/editor/editor-400.zip", download);
        EditorUpdateManager manager = EditorUpdateManager.getInstance(app);
        manager.prepareEditor();
        // Waits for md5.txt to reach temp_htmlEditor, then gives the background work another 300
        // ms before checking that nothing was installed.
        NoteListResultFragmentTest.waitFor(() -> new File(app.getFilesDir(), "temp_htmlEditor/md5.txt").isFile());
        Thread.sleep(300);
        NoteListResultFragmentTest.waitFor(() -> true);
        assertEquals(0, SharedPrefs.getInt(app, EditorUpdateManager.VERSION_KEY, 0));
        // Without an install the reported version stays 391, not the served 400.
        assertEquals(391, manager.getEditorVersion());
        return manager;
    }
}
