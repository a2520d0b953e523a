/*
 * Each test runs against a StubServer for account u1. setUp starts the server, serves COVER at the
 * path of book b1's cover, and clears both the server's shelf map and the app's home folder. It
 * then builds a BookShelf activity, and tearDown stops the server. Books come from the book
 * helper, and dialog text is read through dialogMessage. Several checks wait with waitFor or fixed
 * sleeps, because storing, syncing and cover downloads finish off the calling thread.
 */
package com.elnoren.bookshelf;

import static app.note.list.NoteListResultFragmentTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import app.common.AppDirs;
import lib.core.files.BookFiles;
import lib.core.files.BookIntents;
import server.BookshelfRoutes;
import server.StubServer;

/** Adding a book to the bookshelf: the store, the cloud sync, the dialogs and the cover. */
@RunWith(RobolectricTestRunner.class)
public class AddBookTest {
    /**
     * The four bytes the downloaded cover file must equal.
     */
    private static final byte[] COVER = {1, 2, 3, 4};
    private StubServer server;
    private BookShelf activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // Served under the path that book("b1")'s cover url ends with.
        server.files.put("/covers/b1.png", COVER);
        BookshelfRoutes.SHELVES.clear();
        clearHome(AppDirs.homeDir);
        Account account = new Account();
        account.setUid("u1");
        AccountManager.getInstance().setAccount(account);
        // Built after the account is set, so shelf work in the tests runs for u1.
        activity = Robolectric.buildActivity(BookShelf.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Books and covers of an earlier test stay in the home folder otherwise. */
    static void clearHome(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path, so the loop ends at once and
        // the path is just deleted.
        for (int i = 0; children != null && i < children.length; i++) {
            clearHome(children[i]);
        }
        // Children go first because a directory can only be deleted once empty; the folder passed
        // in is removed too.
        file.delete();
    }

    static Book book(String ssid) {
        Book book = new Book();
        book.ssid = ssid;
        book.title = "Algebra.pdf";
        book.author = "Ann";
        book.cover = "https://img.example/covers/" + ssid + ".png";
        // The extras JSON holds the ssid and is what the server stores for the book under the
        // account.
        book.extras = "{\"ssid\":\"" + ssid + "\"}";
        return book;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void addedBookIsStoredSyncedAndGetsItsCover() throws Exception {
        Book book = book("b1");
        BookshelfHelper.addBookToShelf(activity, book, null);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.already_add_to_bookshelf), dialogMessage());
        assertTrue(new SqliteBookDao(activity).exist("b1"));
        assertTrue(BookshelfHelper.isBookInShelf(activity, "b1"));
        // The shelf row's path is the book's file path, even though no file exists yet.
        assertEquals(BookIntents.getBookFile(book).getAbsolutePath(),
                new SqliteShelfDao(activity).get("b1", SqliteShelfDao.BOOK_INFO_MAPPER).bookPath);
        File cover = BookFiles.getCoverFile(book);
        waitFor(cover::exists);
        assertArrayEquals(COVER, Files.readAllBytes(cover.toPath()));
        // The server ends up holding the book's extras under u1 and b1.
        waitFor(() -> book.extras.equals(BookshelfRoutes.SHELVES.get("u1").get("b1")));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The ok button of the added dialog starts BookShelf.
        assertEquals(BookShelf.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedBookOffersReadingInsteadOfAdding() throws Exception {
        Book book = book("b1");
        // Storing the book as completed in both tables makes the next add show the
        // download-complete dialog; the title Algebra.pdf shows as Algebra.
        book.completed = 1;
        new SqliteBookDao(activity).insertIfNotExist(book);
        new SqliteShelfDao(activity).insertShelfAddBook(book);

        BookshelfHelper.addBookToShelf(activity, book("b1"), null);
        assertEquals(String.format(activity.getString(R.string.download_book_complete_message), "Algebra"),
                dialogMessage());
        // No file of the book on the device: "read" opens nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // With no book file on the device, ok starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File file = BookIntents.getBookFile(book);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Once an empty file exists, ok starts an ACTION_VIEW intent on its path.
        assertTrue(BookshelfHelper.openIfCompleted(activity, "b1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals(file.getAbsolutePath(), read.getData().getPath());
        // After a short wait the server shelf map is still empty, so re-adding the completed book
        // sent nothing.
        Thread.sleep(200);
        assertTrue(BookshelfRoutes.SHELVES.isEmpty());
    }

    @Test
    public void protocolUrlComesBeforeTheCover() throws Exception {
        MutableLiveData<String> protocol = new MutableLiveData<>();
        Book book = book("b1");
        // The provider returns the LiveData, so the cover waits on the protocol url it carries.
        BookshelfHelper.addBookToShelf(activity, book, b -> protocol);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        File cover = BookFiles.getCoverFile(book);

        // An empty value sets no pdzUrl and fetches no cover, checked after 300 ms.
        protocol.setValue("");
        Thread.sleep(300);
        assertNull(book.pdzUrl);
        assertFalse(cover.exists());

        // setValue on the main thread delivers at once, so both fields hold the url right after,
        // and the cover follows.
        protocol.setValue("https://read.example/b1.pdz");
        assertEquals("https://read.example/b1.pdz", book.bookProtocol);
        assertEquals("https://read.example/b1.pdz", book.pdzUrl);
        waitFor(cover::exists);
    }

    @Test
    public void coverIsFetchedOnlyWhenMissingAndNamed() throws Exception {
        lib.core.media.cover.CoverDownloader downloader = new lib.core.media.cover.CoverDownloader();
        downloader.bind(activity);
        Book noCover = book("b2");
        // An empty cover url is not fetched, so no file appears.
        noCover.cover = "";
        Book present = book("b1");
        File presentFile = BookFiles.getCoverFile(present);
        presentFile.getParentFile().mkdirs();
        // A cover already on disk, here one byte of 9, is left as it is and not downloaded again.
        Files.write(presentFile.toPath(), new byte[]{9});

        BookshelfHelper.prepareCover(activity, null, downloader, noCover);
        BookshelfHelper.prepareCover(activity, null, downloader, present);
        Thread.sleep(300);
        assertFalse(BookFiles.getCoverFile(noCover).exists());
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(presentFile.toPath()));
        // The empty ssid counts as in the shelf, while the unknown b9 does not.
        assertTrue(BookshelfHelper.isBookInShelf(activity, ""));
        assertFalse(BookshelfHelper.isBookInShelf(activity, "b9"));
    }

    @Test
    public void syncThatTheServerDoesNotTakeStaysQueued() throws Exception {
        // Stopping the server first makes the sync fail, so the book stays queued.
        server.stop();
        BookshelfHelper.syncBookToCloud(activity, book("b3"));
        Thread.sleep(300);
        server = StubServer.start();
        // The new server may have another url, so the property is set again before syncing.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // syncToServer sends the queued book, and the shelf then holds b3's extras.
        lib.core.shelf.BookSyncManager.getInstance().syncToServer(activity);
        Map<String, String> shelf = BookshelfRoutes.SHELVES.get("u1");
        assertEquals(book("b3").extras, shelf.get("b3"));
    }
}
