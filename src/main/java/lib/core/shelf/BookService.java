/*
 * The bookshelf's book service; bound in BookShelfModule.
 */
package lib.core.shelf;

public class BookService {
}
