/*
 * The bookshelf's manager; bound in BookShelfModule.
 */
package lib.core.shelf;

public class ShelfManager {
}
