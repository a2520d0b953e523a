/*
 * The book table of the bookshelf.
 */
package lib.core.dao;

import com.elnoren.document.Book;

public interface BookDao {
    boolean exist(String ssid);

    void insertIfNotExist(Book book);
}
