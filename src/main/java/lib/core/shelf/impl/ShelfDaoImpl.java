/*
 * The ShelfDao that BookShelfModule binds: the shelf rows in SQLite.
 */
package lib.core.shelf.impl;

import android.content.Context;

import com.elnoren.dao.SqliteShelfDao;
import com.google.inject.Inject;

public class ShelfDaoImpl extends SqliteShelfDao {
    @Inject
    public ShelfDaoImpl(Context context) {
        super(context);
    }
}
