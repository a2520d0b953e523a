/*
 * Base of the app's fragments: a support Fragment.
 */
package app.client.base.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
