/*
 * Loads the URL that a newly added book is read from (its protocol); handed to
 * BookshelfHelper.addBookToShelf by the screen that adds the book.
 */
package lib.core.shelf;

import android.arch.lifecycle.LiveData;

import com.elnoren.document.Book;

public interface ProtocolProvider {
    LiveData<String> loadProtocol(Book book);
}
