/*
 * The group market, shown as the home page of a unit in group mode: the user's groups; a tap opens
 * the group's board.
 */
package lib.study.mobile.group.market;

import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupSelectFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.ContactsApi;
import app.common.widget.ListPageFragment;

public class GroupMarketFragment extends ListPageFragment<Group> {

    @Override
    protected void load() {
        GroupSelectFragment.loadMyGroups(this, this::show);
    }

    @Override
    protected String label(Group group) {
        return group.getName();
    }

    @Override
    protected void open(Group group) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ContactsApi.getBbsUrl(getContext(), 6, group.getBbsid(), group.getId()));
        params.setUseClientTool(1);
        startActivity(new Intent(getContext(), WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }
}
