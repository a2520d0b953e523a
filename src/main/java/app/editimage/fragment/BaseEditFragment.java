/*
 * Base of the image editor's tool fragments: the editor they work on.
 */
package app.editimage.fragment;

import android.support.v4.app.Fragment;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

public class BaseEditFragment extends Fragment {
    protected EditImageActivity editActivity;
}
