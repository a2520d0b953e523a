/*
 * Checks that the notice editor keeps unsaved edits when rebuilt: a note is put in the shared
 * event cache under noteData before the activity is built, the form's first field is changed, the
 * activity is recreated, and then the changed text must still be there and the form's second child
 * must be enabled.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.cache.EventCache;

@RunWith(RobolectricTestRunner.class)
public class CreateNoticeEditorActivityTest {

    @Test
    public void aRecreatedScreenKeepsTheDraftAndItsEdits() {
        Note note = new Note();
        note.setContent("原稿");
        EventCache.getInstance().put("noteData", note);
        ActivityController<CreateNoticeEditorActivity> controller = Robolectric.buildActivity(CreateNoticeEditorActivity.class).setup();
        ((EditText) form(controller).getChildAt(0)).setText("改稿");
        controller.recreate();
        assertEquals("改稿", ((EditText) form(controller).getChildAt(0)).getText().toString());
        assertTrue(form(controller).getChildAt(1).isEnabled());
    }

    /**
     * Takes the form as the first child of the content frame; the cast throws if the layout root
     * is not a LinearLayout.
     */
    private static LinearLayout form(ActivityController<CreateNoticeEditorActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return (LinearLayout) content.getChildAt(0);
    }
}
