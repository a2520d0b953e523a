/*
 * The result page of the resource search: an automatic search (typing) lists the suggestions for
 * the text; any other search, or a tapped suggestion, opens the search page (argument
 * "search_url", else the default search box) with the keyword. A search asked for before the page
 * is created waits until it is.
 */
package app.core.mobile.study.home.search;

import android.arch.lifecycle.ViewModelProviders;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.search.SearchSourceTipViewModel;

import java.util.ArrayList;

import app.client.base.ui.BaseFragment;
import app.web.WebLauncher;

public class SearchSourceFragment extends BaseFragment {
    public static final String DEFAULT_SEARCH_URL = "https://m.portal.example/mobile/searchbox";

    /**
     * Null until onViewCreated; search uses that to tell whether the page is ready.
     */
    public SearchSourceTipViewModel tipViewModel;
    public ArrayAdapter<String> tipAdapter;
    private OnSearchTipClickListener tipClickListener;
    /**
     * Only the last search asked for before the page exists is kept; an earlier one is
     * overwritten.
     */
    private String pendingText;
    private boolean pendingAuto;

    public void setOnSearchTipClickListener(OnSearchTipClickListener listener) {
        this.tipClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_source, container, false);
        ListView tipList = view.findViewById(R.id.lv_tips);
        tipAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        tipList.setAdapter(tipAdapter);
        // A tapped suggestion is reported first and then searched as a non-automatic search, which
        // opens the search page.
        tipList.setOnItemClickListener((parent, itemView, position, id) -> {
            String tip = tipAdapter.getItem(position);
            if (tipClickListener != null) {
                tipClickListener.onTipClick(tip);
            }
            search(false, tip);
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipViewModel = ViewModelProviders.of(this).get(SearchSourceTipViewModel.class);
        // Each new result replaces the whole suggestion list; a null result or null data leaves
        // the list empty.
        tipViewModel.getTipsLiveData().observe(this, result -> {
            tipAdapter.clear();
            if (result != null && result.data != null) {
                tipAdapter.addAll(result.data);
            }
        });
        // Replays the search that was requested before the view model existed.
        if (pendingText != null) {
            search(pendingAuto, pendingText);
        }
    }

    public void search(boolean auto, String text) {
        // Before onViewCreated the request is stored, not run.
        if (tipViewModel == null) {
            pendingText = text;
            pendingAuto = auto;
            return;
        }
        // Clears the pending search so onViewCreated does not replay it a second time.
        pendingText = null;
        if (auto) {
            tipViewModel.loadTips(this, text);
            return;
        }
        String url = getArguments() == null ? null : getArguments().getString("search_url");
        // An argument that is absent or empty falls back to DEFAULT_SEARCH_URL.
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SEARCH_URL;
        }
        // appendQueryParameter encodes the keyword and adds it after any query the address already
        // has, so a typed "a b" is sent as keyword=a%20b.
        WebLauncher.launch(getActivity(), text, Uri.parse(url).buildUpon().appendQueryParameter("keyword", text).toString());
    }
}
