/*
 * The file of a shelf book and the intent that opens it for reading.
 */
package lib.core.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.document.Book;

import java.io.File;

import app.common.AppDirs;

public class BookIntents {
    public static File getBookFile(Book book) {
        return new File(AppDirs.homeDir, "books/" + book.ssid + ".pdz");
    }

    /** Views the book's file; null while the file is not on the device. */
    public static Intent createReadIntent(boolean fromShelf, Activity activity, Book book) {
        File file = book.bookPath != null ? new File(book.bookPath) : getBookFile(book);
        if (!file.exists()) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
    }
}
