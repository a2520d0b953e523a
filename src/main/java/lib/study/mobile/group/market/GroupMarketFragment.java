/*
 * The group market, shown as the home page of a unit in group mode.
 */
package lib.study.mobile.group.market;

import android.support.v4.app.Fragment;

public class GroupMarketFragment extends Fragment {
}
