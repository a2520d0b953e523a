/*
 * Follows a picture pick from a web editor's image tool into AlbumActivity and back to the editor.
 * The test registers Robolectric's media provider, inserts three images, and opens the editor. The
 * page then posts a panel with two image tools that differ in their camera value. The album is
 * opened from the second tool, two pictures are picked, and the result is handed to the editor,
 * which starts its next screen with their paths. Reopening from the first tool shows the earlier
 * picks ticked and refuses a further pick past that tool's limit.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import e.g.u.n2.b0.u.EditorCommonPanelProtocolTest;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Kept in fields because openAlbum sets both. started holds the request that receiveResult
     * must match, so the album's result can be delivered to the editor.
     */
    private WebAppViewerActivity editor;
    private ShadowActivity.IntentForResult started;

    /** Adds a picture to the media store; its path there. */
    private static String addPicture(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store assigns the file path on insert. Querying the DATA column of the
        // returned uri reads that path back, and the asserts later compare it against the album's
        // items.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Opens the album that the editor's image tool at this position starts. */
    private AlbumActivity openAlbum(int tool) {
        // Taps the tool at this index in the options panel inside bottom_container. The editor
        // then starts the album for a result, and that Intent is used to build the album.
        EditorCommonPanelProtocolTest.clickTool((CommonEditorBottomOptionsPanel) ((ViewGroup) editor.findViewById(R.id.bottom_container)).getChildAt(0), tool);
        started = shadowOf(editor).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
    }

    private static ListView list(AlbumActivity album) {
        // The picture list is a field of the Pictures fragment hosted in the content container.
        return ((AlbumActivity.Pictures) album.getSupportFragmentManager().findFragmentById(android.R.id.content)).list;
    }

    @Test
    public void picturesOfTheMediaStoreGoBackToTheEditorAndComeBackTickedButNotPastTheLimit() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        String a = addPicture("a.jpg");
        addPicture("b.jpg");
        String c = addPicture("c.jpg");
        editor = EditorCommonPanelProtocolTest.openEditor();
        WebAppViewerActivityTest.postFromPage(editor.findViewById(R.id.web_view), "CLIENT_OPEN_EDITOR_COMMON_PANNEL",
                "{\"show\":1,\"tools\":[{\"name\":\"cx_image\",\"info\":{\"camera\":1}},{\"name\":\"cx_image\",\"info\":{\"camera\":3}}]}");
        AlbumActivity album = openAlbum(1);
        ListView list = list(album);
        assertEquals(3, list.getAdapter().getCount());
        // The album lists the newest picture first: c, the last one inserted, is shown by file
        // name at position 0.
        assertEquals(new File(c).getName(), list.getAdapter().getItem(0));
        // Ticks positions 0 and 2, which are c and a.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        album.findViewById(R.id.pick_done).performClick();
        assertTrue(album.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The editor's next screen receives the picked paths joined by a comma in list order: c,
        // then a.
        assertEquals(c + "," + a, shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("images"));

        // The album opened from the first tool starts with the previous picks ticked.
        album = openAlbum(0);
        list = list(album);
        assertTrue(list.isItemChecked(0) && list.isItemChecked(2));
        // Row 1 would be one more pick than this tool allows. The album shows the limit toast and
        // leaves the row unchecked, and backing out finishes with RESULT_CANCELED.
        list.performItemClick(null, 1, 1);
        assertEquals("最多选择1项", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isItemChecked(1));
        album.onBackPressed();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }
}
