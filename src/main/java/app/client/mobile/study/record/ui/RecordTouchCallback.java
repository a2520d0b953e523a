/*
 * Drags record rows of the recent-records list up and down within their part.
 */
package app.client.mobile.study.record.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Rows are dragged up or down and never swiped; rows of other view types stay where they are.
 */
public class RecordTouchCallback extends ItemTouchHelper.Callback {
    private final RecordListAdapter adapter;

    public RecordTouchCallback(RecordListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags make ItemTouchHelper ignore the row, so only RecordListViewHolder rows can be
        // picked up.
        if (!(viewHolder instanceof RecordListViewHolder)) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only when startDrag is called on the ItemTouchHelper.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        // Its result tells ItemTouchHelper whether the adapter accepted the move between these two
        // positions.
        return adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // super runs first so ItemTouchHelper's default handling is kept before the row is raised.
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder instanceof RecordListViewHolder && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ((RecordListViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs when a drag ends or is cancelled, putting the row back to its resting elevation
        // after the default reset.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecordListViewHolder) {
            ((RecordListViewHolder) viewHolder).onItemClear();
        }
    }
}
