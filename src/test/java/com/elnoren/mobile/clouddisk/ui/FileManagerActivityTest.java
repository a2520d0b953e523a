/*
 * Runs FileManagerActivity under Robolectric over a small external-storage tree that is rebuilt
 * before each test: a docs folder holding a 2048-byte a.pdf, two empty text files and a dot-file
 * at the root. One test grants the storage permission, picks files across two folder levels
 * against a limit of two, and checks the Intent passed on to UploadListActivity. The other test
 * starts without the permission and expects a toast and a finish. The helpers poll the main looper
 * until the list shows the expected row count, then lay the list out so that rows can be clicked.
 */
package com.elnoren.mobile.clouddisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Before
    public void files() throws Exception {
        // The root listing is later expected to hold exactly three rows (docs, b.txt, c.txt), so
        // the activity must leave .hidden out of the list.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "docs").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "docs/a.pdf"))) {
            out.write(new byte[2048]);
        }
        new File(root, "b.txt").createNewFile();
        new File(root, "c.txt").createNewFile();
        new File(root, ".hidden").createNewFile();
    }

    private ListView listed(FileManagerActivity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.lvFiles);
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time so a
        // listing posted from another thread reaches the adapter. On a timeout the assertEquals
        // below fails with the row count that was shown.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getCount());
        // Without a measure and layout pass the ListView has no child views, and getChildAt in tap
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void tap(ListView list, int position) {
        // The position also serves as the row id. Idling afterwards runs any work the click
        // posted, so the selection and toolbar text are up to date when the test checks them.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksFilesAcrossFoldersAndHandsThemOn() throws Exception {
        // mode and destination are handed on unchanged to the next screen, while maxCount caps how
        // many files can be picked in total, across all folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra("mode", 2).putExtra("destination", "/Upload-Files").putExtra("maxCount", 2);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();

        // Row 0 at the root is the docs folder and rows 1 and 2 are the text files. Ticking both
        // gives two picks, and the right toolbar action shows that count in brackets.
        ListView list = listed(activity, 3);
        assertEquals("docs", ((ImportFileInfo) list.getAdapter().getItem(0)).getName());
        tap(list, 1);
        tap(list, 2);
        TextView confirm = ((CToolbar) activity.findViewById(R.id.toolBar)).getRightAction();
        assertEquals("确定(2)", confirm.getText().toString());

        // Tapping the folder row opens docs, which holds only a.pdf. Picking it would make a third
        // file over the limit of 2, so the activity refuses with a toast. Back then returns to the
        // root list with its three rows.
        tap(list, 0);
        list = listed(activity, 1);
        tap(list, 0);
        assertEquals("最多只能选择2个文件哦", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        list = listed(activity, 3);

        // Tapping confirm starts UploadListActivity with the two picks as a serializable list
        // under selectFile. The picks made at the root survive the visit to docs and back.
        confirm.performClick();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadListActivity.class.getName(), upload.getComponent().getClassName());
        List<ImportFileInfo> picked = (List<ImportFileInfo>) upload.getSerializableExtra("selectFile");
        assertEquals(2, picked.size());
        assertEquals(2, upload.getIntExtra("mode", 0));
        assertEquals("/Upload-Files", upload.getStringExtra("destination"));
    }

    @Test
    public void withoutStoragePermissionItSaysSoAndCloses() {
        // No permission is granted in this test, so setup shows the write-storage string as a
        // toast and finishes. The onBackPressed call afterwards must not throw on an activity that
        // is already finishing.
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        assertEquals(activity.getString(R.string.fz_permission_write_external_storage), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
    }
}
