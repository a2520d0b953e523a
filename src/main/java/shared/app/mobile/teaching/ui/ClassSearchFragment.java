/*
 * Searches the classes handed in as "classInfos": a search lists those whose name holds the
 * keyword.
 */
package shared.app.mobile.teaching.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class ClassSearchFragment extends Fragment {
    private LinearLayout results;

    /**
     * The arguments must hold "classInfos", a parcelable list whose elements are Clazz; search
     * casts each one and fails on any other type.
     */
    public static ClassSearchFragment newInstance(Bundle args) {
        ClassSearchFragment fragment = new ClassSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        results = new LinearLayout(getContext());
        results.setOrientation(LinearLayout.VERTICAL);
        return results;
    }

    /**
     * Callable only after onCreateView has made the results layout; each call clears the rows of
     * the previous search.
     */
    public void search(String keyword) {
        results.removeAllViews();
        ArrayList<Parcelable> classInfos = getArguments().getParcelableArrayList("classInfos");
        if (classInfos != null) {
            for (Parcelable info : classInfos) {
                Clazz clazz = (Clazz) info;
                // The match is case sensitive, and an empty keyword matches every class that has a
                // name, since contains("") is true; classes without a name never match.
                if (clazz.name != null && clazz.name.contains(keyword)) {
                    TextView row = new TextView(getContext());
                    row.setText(clazz.name);
                    row.setPadding(24, 24, 24, 24);
                    results.addView(row);
                }
            }
        }
        // The empty message also covers arguments with no class list.
        if (results.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.search_no_class);
            results.addView(empty);
        }
    }
}
