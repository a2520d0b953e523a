/*
 * Rows of the common list on the edit tab: the app's title, a remove action and a drag handle
 * that starts reordering; moveItem reorders the shared list.
 */
package app.core.mobile.study.home.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.Collections;
import java.util.List;

import app.client.mobile.study.record.ui.BaseRecordViewHolder;

public class RecordManagerAdapter extends RecyclerView.Adapter<BaseRecordViewHolder> {

    public interface ItemActionListener {
        void onAction(ResourceLog log);
    }

    public interface DragListener {
        void onDragFinished();

        void onStartDrag(BaseRecordViewHolder viewHolder);
    }

    private final Context context;
    /**
     * The caller's list is kept, not copied, so moveItem reorders that same list and getItem reads
     * from it.
     */
    private final List<ResourceLog> logs;
    private ItemActionListener itemActionListener;
    /**
     * Both listeners are read when a click or touch happens, so they may be set after rows are
     * bound.
     */
    private DragListener dragListener;

    public RecordManagerAdapter(Context context, List<ResourceLog> logs) {
        this.context = context;
        this.logs = logs;
    }

    public ResourceLog getItem(int position) {
        return logs.get(position);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void moveItem(int from, int to) {
        // Swapping two neighbouring entries gives the same order as moving one, and
        // notifyItemMoved tells the RecyclerView which row moved.
        Collections.swap(logs, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Called once per gesture that reordered rows; does nothing when no DragListener is set.
     */
    public void dragFinished() {
        if (dragListener != null) {
            dragListener.onDragFinished();
        }
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @NonNull
    @Override
    public BaseRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record_manager, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull BaseRecordViewHolder holder, int position) {
        ResourceLog log = logs.get(position);
        holder.bind(log, position);
        // The click handler captures this row's record, so the remove action gets the record bound
        // here rather than a position.
        holder.actionIcon.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onAction(log);
            }
        });
        // A drag begins as soon as a finger goes down on the handle; returning false leaves the
        // touch to the view's other handlers.
        holder.dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                dragListener.onStartDrag(holder);
            }
            return false;
        });
    }
}
