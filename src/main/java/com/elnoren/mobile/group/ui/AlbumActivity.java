/*
 * Picks images from the album (extras select mode, "imgMaxSize"); its result "selectedBmp" lists them.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.widget.PickListFragment;

public class AlbumActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Added only on a first start: after a restore the fragment manager brings back the
            // existing fragment, and adding another would stack a second list over it. commitNow
            // makes the fragment present before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Pictures()).commitNow();
        }
    }

    /** The pictures of the media store, newest first; those of "selectedBmp" start ticked. */
    public static class Pictures extends PickListFragment<AlbumItem> {

        @Override
        protected void load() {
            List<AlbumItem> pictures = new ArrayList<>();
            // Only the file path column is read. DATE_ADDED DESC puts the newest first, and _ID
            // DESC orders pictures added in the same second.
            try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
                // query may return null, and a null cursor simply yields an empty list;
                // try-with-resources closes the cursor when there is one.
                while (cursor != null && cursor.moveToNext()) {
                    AlbumItem picture = new AlbumItem();
                    picture.setMediaPath(cursor.getString(0));
                    pictures.add(picture);
                }
            }
            show(pictures);
            List<AlbumItem> selected = (List<AlbumItem>) getActivity().getIntent().getSerializableExtra("selectedBmp");
            // Rows are matched to the earlier pick by media path, not by object, and a missing
            // extra makes the loop run zero times. For example, an earlier pick of one path ticks
            // the single row whose path equals it.
            for (int i = 0; selected != null && i < items.size(); i++) {
                for (AlbumItem item : selected) {
                    if (items.get(i).getMediaPath().equals(item.getMediaPath())) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        }

        @Override
        protected int maxCount() {
            // Without the extra, at most 9 pictures can be picked.
            return getActivity().getIntent().getIntExtra("imgMaxSize", 9);
        }

        @Override
        protected String label(AlbumItem item) {
            // The row text is the file name alone, so /sdcard/DCIM/a.jpg shows as a.jpg.
            return new File(item.getMediaPath()).getName();
        }

        @Override
        protected void onPicked(ArrayList<AlbumItem> picked) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        }
    }
}
