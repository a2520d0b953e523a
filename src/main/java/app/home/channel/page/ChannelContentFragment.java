/*
 * One reading channel's page: the channel's recommended resources from the server. A refresh
 * reloads them and tells the ChannelRefreshListener; a page marked invalid reloads when the app
 * comes back to the foreground.
 */
package app.home.channel.page;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPage2ViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.library.network.ApiResult;
import app.home.channel.content.callback.ChannelRefreshListener;

public class ChannelContentFragment extends Fragment {
    /**
     * Number of resources asked for per page and the threshold for noMore: a load that returns
     * fewer than 20 has reached the end.
     */
    public static final int PAGE_SIZE = 20;

    private ChannelItem channel;
    private ChannelRefreshListener refreshListener;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Starts valid and is set back to true by every refresh, so an invalid page reloads only once,
     * on the next foreground.
     */
    private boolean contentValid = true;

    public static ChannelContentFragment newInstance(ChannelItem channel) {
        ChannelContentFragment fragment = new ChannelContentFragment();
        Bundle args = new Bundle();
        // The channel travels in the arguments, so a fragment the system recreates still finds it
        // in onCreate.
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the channel stored by newInstance.
        channel = (ChannelItem) getArguments().getSerializable("channel");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The first load runs once the list view exists, since onRefresh does nothing without the
        // adapter.
        onRefresh();
    }

    public ChannelItem getChannel() {
        return channel;
    }

    public void setRefreshListener(ChannelRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Reloads the channel's first page. */
    public void onRefresh() {
        // Before onCreateView there is no adapter to fill, so the refresh is dropped.
        if (adapter == null) {
            return;
        }
        contentValid = true;
        if (refreshListener != null) {
            refreshListener.onLoadStarted();
        }
        // Asks for page 1 with PAGE_SIZE items of this channel for the signed-in user, passing the
        // current time in milliseconds.
        final LiveData<ApiResult<RecommendResponse>> source = MainPage2ViewModel.api().getChannelResources(
                AccountManager.getInstance().getAccount().getPuid(), 1, PAGE_SIZE, channel.getId(), null,
                MainPage2ViewModel.SOURCE, System.currentTimeMillis(), null);
        // Every refresh observes its own LiveData, tied to this fragment's lifecycle.
        source.observe(this, result -> {
            // Loading states are skipped; only a final success or failure is handled.
            if (result == null || result.isLoading()) {
                return;
            }
            List<Resource> resources = null;
            if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                resources = result.data.getData();
            }
            // On failure the old rows stay on screen; only a successful answer replaces them.
            if (resources != null) {
                adapter.clear();
                for (Resource resource : resources) {
                    adapter.add(resource.getContent());
                }
            }
            if (refreshListener != null) {
                // A failure counts as no more, as does a short page: 20 items gives false, 7 gives
                // true.
                refreshListener.onLoadFinished(resources == null || resources.size() < PAGE_SIZE);
            }
        });
    }

    /** An invalid page reloads when the app next comes to the foreground. */
    public void setContentValid(boolean contentValid) {
        this.contentValid = contentValid;
    }

    public void onAppForeground(Activity activity) {
        // A valid page is left alone when the app returns.
        if (!contentValid) {
            onRefresh();
        }
    }

    public void onAppBackground(Activity activity) {
    }

    public void scrollToTop(boolean smooth) {
        // There is nothing to scroll before the view is created.
        if (listView == null) {
            return;
        }
        if (smooth) {
            // Smooth scrolling animates to the first row; otherwise setSelection jumps there at
            // once.
            listView.smoothScrollToPosition(0);
        } else {
            listView.setSelection(0);
        }
    }
}
