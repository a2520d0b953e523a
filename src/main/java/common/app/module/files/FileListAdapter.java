/*
 * Rows of a folder listing: a folder's name, or a file's name, size and a check box that picks it.
 */
package common.app.module.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
    public interface SelectionListener {
        boolean isSelected(ImportFileInfo info);

        void onSelectionChanged(boolean checked, ImportFileInfo info);
    }

    private final Context context;
    private final List<ImportFileInfo> files;
    private SelectionListener selectionListener;

    public FileListAdapter(Context context, List<ImportFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public ImportFileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its file when the list changes.
        return position;
    }

    /**
     * Reuses convertView when one is given. Folders show no size and no check box, so only files
     * can be picked.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false);
        ImportFileInfo file = files.get(position);
        ((TextView) row.findViewById(R.id.tv_file_name)).setText(file.getName());
        ((TextView) row.findViewById(R.id.tv_file_size)).setText(file.isFile() ? FileSizeUtils.format(file.length()) : "");
        CheckBox box = row.findViewById(R.id.cb_selector);
        // A recycled box may still hold the previous row's listener; clearing it first stops the
        // next setChecked from reporting a change for the wrong file.
        box.setOnCheckedChangeListener(null);
        box.setVisibility(file.isFile() ? View.VISIBLE : View.GONE);
        // The checked state comes from the listener each time rather than from the view, so it
        // stays right when rows are reused; with no listener every box shows unchecked.
        box.setChecked(selectionListener != null && selectionListener.isSelected(file));
        // The lambda captures this row's file, so a tap reports the file bound now, not an older
        // one.
        box.setOnCheckedChangeListener((button, checked) -> {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(checked, file);
            }
        });
        return row;
    }
}
