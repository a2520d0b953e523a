/*
 * A picker page: lists what the server holds, lets the user tick up to maxCount rows (0: any
 * number) and hands the ticked items on when the user taps done (onPicked may set the result
 * data), then closes.
 */
package app.common.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;

public abstract class PickListFragment<T> extends Fragment {
    /**
     * Filled in the same loop and order as the adapter's labels, so checked position i is
     * items.get(i).
     */
    public final List<T> items = new ArrayList<>();
    public ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_list, container, false);
        list = view.findViewById(R.id.pick_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // In multiple-choice mode the tap has already toggled the row when this runs, so the count
        // includes it: with maxCount 3, ticking a fourth row gives 4 > 3, the row is unticked
        // again and the limit is shown. Unticking never trips the check.
        list.setOnItemClickListener((parent, row, position, id) -> {
            int maxCount = maxCount();
            if (maxCount > 0 && list.getCheckedItemCount() > maxCount) {
                list.setItemChecked(position, false);
                ToastUtils.showShort(getContext(), getString(R.string.picker_max, maxCount));
            }
        });
        view.findViewById(R.id.pick_done).setOnClickListener(v -> {
            ArrayList<T> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // Positions absent from the sparse array read as false, so only ticked rows are
            // collected, in list order.
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    picked.add(items.get(i));
                }
            }
            // The result is set before onPicked so that onPicked can set it again with result data
            // before finish closes the page.
            getActivity().setResult(Activity.RESULT_OK);
            onPicked(picked);
            getActivity().finish();
        });
        load();
        return view;
    }

    /** Shows the loaded items as the rows to pick from. */
    protected void show(List<T> loaded) {
        items.clear();
        List<String> labels = new ArrayList<>();
        for (T item : loaded) {
            items.add(item);
            labels.add(label(item));
        }
        // A fresh adapter of labels on each load; its indices line up with items because both
        // lists were filled together.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels));
    }

    protected int maxCount() {
        // getInt gives 0 for a missing key, and the click handler treats 0 or less as no limit.
        return getArguments() == null ? 0 : getArguments().getInt("maxCount");
    }

    protected abstract void load();

    protected abstract String label(T item);

    protected abstract void onPicked(ArrayList<T> picked);
}
