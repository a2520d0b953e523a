/*
 * A list page: shows what the server holds as one row each, opens the tapped item, and shows the
 * no-data view when the server holds nothing.
 */
package app.common.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.widget.ASErrorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply load, label and open; loaded items reach the screen only through show.
 */
public abstract class ListPageFragment<T> extends Fragment {
    /**
     * The adapter built in onCreateView is given this very list and show refills it in place, so a
     * row position indexes it directly.
     */
    public final List<T> items = new ArrayList<>();
    public ListView list;
    public ASErrorLayout noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        list = view.findViewById(R.id.page_list);
        noDataView = view.findViewById(R.id.errorLayout);
        noDataView.setErrorImage(R.drawable.as_nodata_icon).setErrorText(R.string.wf_no_data);
        // The position maps straight into items because the adapter reads the same list.
        list.setOnItemClickListener((parent, row, position, id) -> open(items.get(position)));
        list.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a simple_list_item_1 TextView and fills it with
                // toString; that text is then replaced by label.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(label(getItem(position)));
                return row;
            }
        });
        // Runs last, after the adapter is set, because show casts list.getAdapter() and needs it
        // in place.
        load();
        return view;
    }

    /** Shows the loaded items, or the no-data view when there are none. */
    protected void show(List<T> loaded) {
        items.clear();
        items.addAll(loaded);
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        // The empty view is attached only once a load has answered, so it does not appear for the
        // still-empty list during loading; after that the ListView shows it whenever items is
        // empty.
        list.setEmptyView(noDataView);
    }

    protected abstract void load();

    protected abstract String label(T item);

    protected abstract void open(T item);
}
