/*
 * Shows a list of Resource items in a RecyclerView. Each row is inflated from one layout and
 * filled by ActiveViewHolder, which picks its content from the resource's type. setResources
 * replaces the whole list and redraws it.
 */
package app.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.study.home.mainpage.adapter.active.ActiveViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends RecyclerView.Adapter<ActiveViewHolder> {
    public List<Resource> resources = new ArrayList<>();
    public Context context;

    public ActiveListAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public ActiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActiveViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_active_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveViewHolder holder, int position) {
        holder.bind(resources.get(position), position);
    }

    /**
     * Returns null for a position out of range instead of throwing, while onBindViewHolder indexes
     * the list directly.
     */
    public Resource getItem(int position) {
        if (position >= 0 && position < resources.size()) {
            return resources.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    /**
     * The argument is copied into the adapter's own list, and a null argument just empties it.
     */
    public void setResources(List<Resource> resources) {
        this.resources.clear();
        if (resources != null) {
            this.resources.addAll(resources);
        }

        notifyDataSetChanged();
    }
}
