/*
 * Tests the ClassifyEditor on a NewBookShelfActivity opened for Novels. A long click enters edit
 * mode and a tap makes the view focusable. IME done renames the classify in the shelf table, and
 * back leaves edit mode. setUp shelves one Novels and one Poems book, so a rename can collide with
 * an existing name. Helpers send raw touch and back-key events, and count shelf rows per classify
 * straight from the database.
 */
package com.elnoren.bookshelf;

import static com.elnoren.bookshelf.BookShelfScreenTest.author;
import static com.elnoren.bookshelf.BookShelfScreenTest.books;
import static com.elnoren.bookshelf.BookShelfScreenTest.shelve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing a classify's name on its shelf, and the edit-mode rules of the editor. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyEditorTest {
    /**
     * Both fields are rebuilt for every test in setUp.
     */
    private NewBookShelfActivity shelf;
    private ClassifyEditor editor;

    @Before
    public void setUp() {
        shelve("b1", "Ann", "Novels", 1);
        shelve("b2", "Bob", "Poems", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookShelfActivity.class)
                .putExtra("classify", "Novels");
        shelf = Robolectric.buildActivity(NewBookShelfActivity.class, intent).setup().get();
        // The classify view that BookShelfScreenTest reads as a TextView is a ClassifyEditor.
        editor = shelf.findViewById(R.id.classify);
    }

    /**
     * A click is only recognised when an up event follows a down event. Both are sent at (1,1)
     * with the same timestamp.
     */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Calls onKeyPreIme directly with an ACTION_UP back event, the way the keyboard would hand
     * back over before the window sees it.
     */
    private void back() {
        editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Queries the shelf table anew each time, so the count reflects what a commit wrote.
     */
    private int shelved(String classify) {
        return new SqliteShelfDao(shelf).getBooks(classify).size();
    }

    @Test
    public void renamedClassifyKeepsItsBooks() {
        // Long click turns on edit mode, and the tap lets the field take focus. Only then does IME
        // done commit the typed name.
        editor.performLongClick();
        tap();
        editor.setText("Fiction");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The one Novels book moved to Fiction, and none is left under Novels.
        assertEquals(1, shelved("Fiction"));
        assertEquals(0, shelved("Novels"));
        // The list still shows Ann, so the shelf now loads by the new classify name.
        assertEquals("Ann", author(books(shelf), 0));
        // With nothing left unsaved, a single back leaves edit mode, drops focusability and keeps
        // the committed text.
        back();
        assertFalse(editor.editMode);
        assertFalse(editor.isFocusable());
        assertEquals("Fiction", editor.getText().toString());
    }

    @Test
    public void rejectedNameStaysDirtyAndBackFirstOnlyCleans() {
        editor.performLongClick();
        tap();
        // Poems already exists, so this rename is expected to be refused. A single blank space is
        // refused too.
        editor.setText("Poems");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.setText(" ");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Both refusals leave the editor dirty, and the counts show that no book changed classify.
        assertTrue(editor.dirty);
        assertEquals(1, shelved("Novels"));
        assertEquals(1, shelved("Poems"));

        // The first back only clears the dirty state and stays in edit mode. The second back
        // leaves edit mode and shows the last committed name, Novels, again.
        back();
        assertTrue(editor.editMode);
        assertFalse(editor.dirty);
        back();
        assertFalse(editor.editMode);
        assertEquals("Novels", editor.getText().toString());
    }

    @Test
    public void outsideEditModeTouchAndFocusLossDoNothing() {
        Drawable normal = editor.getBackground();
        // Outside edit mode a tap neither marks the editor dirty nor makes it focusable.
        tap();
        assertFalse(editor.dirty);
        assertFalse(editor.isFocusable());

        // Entering edit mode swaps the background to editModeDrawable. The original drawable is
        // kept so that it can be restored later.
        editor.setEditMode(true);
        assertSame(editor.editModeDrawable, editor.getBackground());
        tap();
        assertTrue(editor.isFocusable());
        editor.setText("Stories");
        // onFocusChanged is called directly so the focus-loss path runs whether or not clearFocus
        // had any focus to clear. In edit mode, losing focus commits Stories and clears dirty.
        editor.clearFocus();
        editor.onFocusChanged(false, 0, null);
        assertEquals(1, shelved("Stories"));
        assertFalse(editor.dirty);

        // After leaving edit mode, losing focus commits nothing, so the one book stays under
        // Stories rather than Tales.
        editor.setEditMode(false);
        assertSame(normal, editor.getBackground());
        editor.setText("Tales");
        editor.onFocusChanged(false, 0, null);
        assertEquals(1, shelved("Stories"));
    }
}
