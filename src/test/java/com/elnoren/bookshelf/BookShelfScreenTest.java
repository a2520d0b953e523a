/*
 * Robolectric tests for the bookshelf screens. Books are seeded into the database through both
 * DAOs, and the intent an activity started is turned into the next activity. Rows are checked by
 * asking the list's adapter for views directly. The tests cover a classify shelf showing only that
 * classify's books, its leave transition and its fragment count after recreation. They also cover
 * the whole shelf opened with and without a title, and how rows look for finished and unfinished
 * books. Each test seeds its own books with shelve before building any activity.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bookshelf screens: the books of a classify or of the whole shelf, and how they leave. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfScreenTest {

    /**
     * Builds a book from AddBookTest.book and sets the three fields the screens read. It writes
     * the book to the book table, then adds it to the shelf, so it can be queried by classify. A
     * null classify, as used in the row test, leaves the book without a classify.
     */
    static void shelve(String ssid, String author, String classify, int completed) {
        Book book = AddBookTest.book(ssid);
        book.author = author;
        book.classify = classify;
        book.completed = completed;
        new SqliteBookDao(RuntimeEnvironment.getApplication()).insertIfNotExist(book);
        new SqliteShelfDao(RuntimeEnvironment.getApplication()).insertShelfAddBook(book);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each started intent is
     * used once. setup then runs the new activity through create, start and resume.
     */
    static <T extends Activity> T launched(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The list is looked up inside the view with id content, not across the whole window.
     */
    static ListView books(Activity activity) {
        View shelf = activity.findViewById(R.id.content);
        return shelf.findViewById(R.id.books);
    }

    /**
     * Asks for a fresh row (null convertView) at the position. The cast assumes the adapter
     * produces BookView1 rows.
     */
    static String author(ListView list, int position) {
        BookView1 row = (BookView1) list.getAdapter().getView(position, null, list);
        return row.authorView.getText().toString();
    }

    /**
     * Books Ann and Cy are both Novels, so the Poems book Bob must be left out of the count of 2.
     * The expected order puts Cy (b3, inserted last, completed 0) ahead of Ann (b1, completed 1).
     */
    @Test
    public void classifyShelfListsItsBooksAndLeavesWithItsAnimation() {
        shelve("b1", "Ann", "Novels", 1);
        shelve("b2", "Bob", "Poems", 1);
        shelve("b3", "Cy", "Novels", 0);
        Activity from = Robolectric.buildActivity(BookShelf.class).setup().get();
        // launch only starts an intent from the BookShelf activity, and launched builds the
        // classify shelf from that intent.
        NewBookShelfActivity.launch(from, "Novels");
        NewBookShelfActivity shelf = launched(NewBookShelfActivity.class, from);

        ListView list = books(shelf);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cy", author(list, 0));
        assertEquals("Ann", author(list, 1));
        assertEquals("Novels", ((TextView) shelf.findViewById(R.id.classify)).getText().toString());
        assertNotNull(shelf.getSupportFragmentManager().findFragmentByTag("BookShelf"));

        // finish must register the scale-in and slide-out transition, which the shadow records as
        // pending animation ids.
        shelf.finish();
        assertEquals(R.anim.scale_in_left, shadowOf(shelf).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(shelf).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void recreatedClassifyShelfHasOneShelf() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookShelfActivity.class).putExtra("classify", "Novels");
        // recreate destroys the activity and rebuilds it from saved state. A count of exactly one
        // fragment fails if the shelf fragment is added again on top of the restored one.
        NewBookShelfActivity shelf = Robolectric.buildActivity(NewBookShelfActivity.class, intent).setup().recreate().get();
        assertEquals(1, shelf.getSupportFragmentManager().getFragments().size());
        assertNotNull(shelf.getSupportFragmentManager().findFragmentByTag("BookShelf"));
    }

    @Test
    public void wholeShelfShowsTheGivenTitleOrNone() {
        shelve("b1", "Ann", "Novels", 1);
        shelve("b2", "Bob", "Poems", 1);
        ActivityController<BookShelf> controller = Robolectric.buildActivity(BookShelf.class).setup();
        // BookShelf.launch starts a second BookShelf whose title shows the download string. With
        // no classify filter it lists both seeded books, so the count is 2.
        BookShelf.launch(controller.get());
        BookShelf titled = launched(BookShelf.class, controller.get());
        TextView title = titled.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(titled.getString(R.string.download), title.getText().toString());
        assertEquals(2, books(titled).getAdapter().getCount());

        // openBookShelf starts a plain BookShelf, where both the title and the classify views are
        // hidden. Its shelf fragment is created with no arguments at all.
        BookshelfHelper.openBookShelf(titled);
        BookShelf plain = launched(BookShelf.class, titled);
        assertEquals(View.GONE, plain.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.classify).getVisibility());
        assertNull(plain.getSupportFragmentManager().findFragmentByTag("BookShelf").getArguments());
    }

    @Test
    public void rowsAlternateBackgroundsAndShowProgressWhileDownloading() {
        // Both books have no classify, so they differ only in completed. The expected rows put the
        // unfinished Bob at position 0 and the finished Ann at position 1.
        shelve("b1", "Ann", null, 1);
        shelve("b2", "Bob", null, 0);
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        ListView list = books(shelf);
        BookView1 downloading = (BookView1) list.getAdapter().getView(0, null, list);
        BookView1 done = (BookView1) list.getAdapter().getView(1, null, list);
        // Row 0 must carry list_bg1 and row 1 list_bg0. The drawable's shadow remembers the
        // resource id it was created from.
        assertEquals(R.drawable.list_bg1, shadowOf(downloading.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_bg0, shadowOf(done.getBackground()).getCreatedFromResId());
        // The unfinished row holds one more child in infoContainer than the finished row. That
        // extra child is what the reuse check below inspects.
        assertEquals(2, downloading.infoContainer.getChildCount());
        assertEquals(1, done.infoContainer.getChildCount());
        assertNotNull(done.coverView.getDrawable());

        // A reused row that now holds a finished book hides its progress area.
        list.getAdapter().getView(1, downloading, list);
        // The view bound earlier at position 0 still has its second child after being rebound to
        // position 1. That child must now be hidden rather than removed.
        assertEquals(View.GONE, downloading.infoContainer.getChildAt(1).getVisibility());
    }
}
