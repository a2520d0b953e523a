/*
 * Rows of an attendance list: a name line and an info line for each item.
 */
package e.g.u.p2.z0.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * Subclasses supply only the two text getters; inflating, binding and counting rows happen here.
 */
public abstract class PunchRowAdapter<T> extends RecyclerView.Adapter<PunchRowAdapter.RowHolder> {
    /**
     * The list is kept as given, so changes the caller makes appear only after the adapter is
     * notified of them.
     */
    private final List<T> items;

    PunchRowAdapter(List<T> items) {
        this.items = items;
    }

    abstract String nameOf(T item);

    abstract String infoOf(T item);

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies layout params.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_punch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // The position indexes the list directly, which holds because getItemCount returns its
        // size.
        T item = items.get(position);
        holder.nameView.setText(nameOf(item));
        holder.infoView.setText(infoOf(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView infoView;

        RowHolder(View itemView) {
            super(itemView);
            // The two TextViews are looked up once per holder and reused each time the holder is
            // rebound.
            nameView = itemView.findViewById(R.id.tv_name);
            infoView = itemView.findViewById(R.id.tv_info);
        }
    }
}
