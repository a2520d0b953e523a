/*
 * The notes shared in one note group (a followed group of the home page), newest first, from the
 * server. refresh reloads them and tells the ChannelRefreshListener whether that worked.
 */
package app.note.list;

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

import com.elnoren.mobile.note.NoteGroup;
import com.fanzhou.to.TDataList;

import java.util.ArrayList;

import app.ContactsApi;
import app.core.library.network.ApiResult;
import app.home.common.listener.refresh.ChannelRefreshListener;
import app.network.ApiClientFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class NoteGroupFragment extends Fragment {

    /** A shared note as the group's list gives it. */
    public static class GroupNote {
        public String cid;
        public String title;
    }

    interface GroupNoteApi {
        @GET("apis/note/groupNotes")
        LiveData<ApiResult<TDataList<GroupNote>>> getGroupNotes(@Query("puid") String puid, @Query("id") int id,
                                                               @Query("groupId") String groupId);
    }

    private NoteGroup group;
    private ChannelRefreshListener refreshListener;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public static NoteGroupFragment newInstance(NoteGroup group, boolean showHeader) {
        NoteGroupFragment fragment = new NoteGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable("noteGroup", group);
        args.putBoolean("showHeader", showHeader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a fragment made through newInstance, since the group comes only from its
        // arguments; without them this line throws.
        group = (NoteGroup) getArguments().getSerializable("noteGroup");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(getContext());
        // The adapter starts empty; refresh fills it.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refresh();
    }

    public void setRefreshListener(ChannelRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void refresh() {
        // Before onCreateView there is no adapter, so a refresh called that early does nothing;
        // onViewCreated makes the first load.
        if (adapter == null) {
            return;
        }
        if (refreshListener != null) {
            // The listener hears onRefresh() when a load starts and onRefresh(success) when it
            // ends.
            refreshListener.onRefresh();
        }
        // Each refresh builds a new request and observes it with this fragment as owner, so
        // results arrive only while the fragment's lifecycle allows and stop once it is destroyed.
        ApiClientFactory.withBaseUrl(ContactsApi.NOTE_HOST).create(GroupNoteApi.class)
                .getGroupNotes(group.getPuid(), group.getId(), group.getGroupId())
                .observe(this, result -> {
                    // Loading and null states are skipped, so the listener hears one final outcome
                    // per request.
                    if (result == null || result.isLoading()) {
                        return;
                    }
                    // Success needs a server result of 1 and a list present; for example, result 1
                    // with an empty list counts as success and clears every row.
                    boolean success = result.isSuccess() && result.data != null && result.data.getResult() == 1
                            && result.data.getData() != null && result.data.getData().getList() != null;
                    // On failure the rows already shown stay as they were.
                    if (success) {
                        adapter.clear();
                        for (GroupNote note : result.data.getData().getList()) {
                            // Only titles reach the list, one plain text row each.
                            adapter.add(note.title);
                        }
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh(success);
                    }
                });
    }

    public void scrollToTop() {
        if (listView != null) {
            // Jumps straight to the first row; before the view exists this does nothing.
            listView.setSelection(0);
        }
    }
}
