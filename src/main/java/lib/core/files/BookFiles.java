/*
 * Where the bookshelf keeps the cover images of its books.
 */
package lib.core.files;

import com.elnoren.document.Book;

import java.io.File;

import app.common.AppDirs;

public class BookFiles {
    public static File getCoverFile(Book book) {
        return new File(AppDirs.homeDir, "covers/" + book.ssid + ".jpg");
    }
}
