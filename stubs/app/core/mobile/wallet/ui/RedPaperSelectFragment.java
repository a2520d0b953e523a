/*
 * Stand-in for the wallet's red-paper picker (a payment screen, not rebuilt): an empty page.
 */
package app.core.mobile.wallet.ui;

import android.support.v4.app.Fragment;

public class RedPaperSelectFragment extends Fragment {
}
