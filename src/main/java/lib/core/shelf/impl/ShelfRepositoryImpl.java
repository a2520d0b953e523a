/*
 * The shelf repository that BookShelfModule binds.
 */
package lib.core.shelf.impl;

import lib.core.dao.ShelfRepository;

public class ShelfRepositoryImpl implements ShelfRepository {
}
