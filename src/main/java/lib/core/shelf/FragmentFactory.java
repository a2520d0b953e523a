/*
 * Makes the shelf fragment from a launching intent's extras (its arguments).
 */
package lib.core.shelf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.bookshelf.BookShelfFragment;

public class FragmentFactory {
    public static Fragment create(Bundle extras) {
        Fragment fragment = new BookShelfFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}
