/*
 * The shelf rows: which books stand on the shelf, under which classify.
 */
package lib.core.dao;

import com.elnoren.document.Book;

import java.util.List;

public interface ShelfDao {
    boolean isExist(String ssid);

    void insertShelfAddBook(Book book);

    /** The books on the shelf, newest first; a classify of null means every book. */
    List<Book> getBooks(String classify);
}
