/*
 * The shelf's repository; bound in BookShelfModule.
 */
package lib.core.dao;

public interface ShelfRepository {
}
