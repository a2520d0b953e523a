/*
 * The recommended list, shown as the home page of a unit in recommend mode: the resources the
 * recommendation server offers; a tap opens the resource, refresh loads them again.
 */
package lib.study.mobile.homepage.main.recommend.list;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.study.account.AccountManager;

import app.common.widget.ListPageFragment;
import app.resource.log.ResourceLogManager;
import lib.mobile.app.opener.ResourceOpener;

public class HomepageListFragment extends ListPageFragment<Resource> {

    public void refresh() {
        load();
    }

    @Override
    protected void load() {
        ResourceLogManager.getInstance()
                .loadRecommendRecords(AccountManager.getInstance().getAccount().getPuid(), 1, MainPageRecordViewModel.PAGE_SIZE)
                .observe(this, result -> {
                    if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                        show(result.data.getData().getList());
                    }
                });
    }

    @Override
    protected String label(Resource resource) {
        return ResourceSelectorFragment.nameOf(resource);
    }

    @Override
    protected void open(Resource resource) {
        new ResourceOpener().open(getActivity(), this, resource);
    }
}
