/*
 * Grid of a unit's apps on the "add to common" tab: category rows carry the category name, app
 * cells the app's title and an action that reads "添加" (not in common) or "已添加" (in common).
 */
package app.core.mobile.study.home.record.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import org.json.JSONObject;

import java.util.List;

public class RecordSelectAdapter extends RecyclerView.Adapter<RecordSelectAdapter.CellViewHolder> {
    /**
     * Cata id that marks a category row; such rows use view type 1 and the classify layout, and
     * all others use type 0.
     */
    public static final String CLASSIFY_CATA_ID = "ID_MICRO_RECORD_CLASSIFY";

    public interface TopActionListener {
        void onTopAction(ResourceLog log, int position);
    }

    private final Context context;
    private final List<ResourceLog> logs;
    private TopActionListener actionListener;

    public RecordSelectAdapter(Context context, List<ResourceLog> logs) {
        this.context = context;
        this.logs = logs;
    }

    public void setActionListener(TopActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** The category name of a category row, else the title of the app's web page or the unit's name. */
    public static String titleOf(ResourceLog log) {
        Resource resource = log.getResource();
        // A record without a resource gets an empty title.
        if (resource == null) {
            return "";
        }
        if (CLASSIFY_CATA_ID.equals(log.getCataid())) {
            return resource.getCataName();
        }
        try {
            // The content is JSON text: resTitle wins, then displayname, then an empty string when
            // neither is present. Content that does not parse also gives an empty string, and
            // {"displayname":"Maths"} gives Maths.
            JSONObject content = new JSONObject(resource.getContent());
            return content.optString("resTitle", content.optString("displayname"));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return CLASSIFY_CATA_ID.equals(logs.get(position).getCataid()) ? 1 : 0;
    }

    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(context).inflate(
                viewType == 1 ? R.layout.item_record_classify : R.layout.item_record_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
        ResourceLog log = logs.get(position);
        holder.titleView.setText(titleOf(log));
        // findViewById gives null when the inflated layout has no tv_action view; such rows show
        // only a title.
        if (holder.actionView != null) {
            // A top sign above 0 means the record is already in the common list; 0 or below shows
            // the add label.
            holder.actionView.setText(log.getTopSign() > 0 ? "已添加" : "添加");
            holder.actionView.setOnClickListener(v -> {
                if (actionListener != null) {
                    // The position is looked up at tap time, as the index of the first equal
                    // entry, so it follows later changes to the list; it is -1 if the record is
                    // gone.
                    actionListener.onTopAction(log, logs.indexOf(log));
                }
            });
        }
    }

    public static class CellViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;

        public CellViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            titleView = itemView.findViewById(R.id.tv_title);
            actionView = itemView.findViewById(R.id.tv_action);
        }
    }
}
