/*
 * Drag-to-reorder of the common list. headerCount is the number of header rows above the records
 * (the divider), which neither move nor take a record's place; a finished drag is reported once.
 */
package app.core.mobile.study.home.record.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecordItemTouchCallback extends ItemTouchHelper.Callback {
    private final RecordManagerAdapter adapter;
    private final int headerCount;
    /**
     * Set by a successful onMove and cleared in clearView, so the end of a gesture is reported
     * only when it reordered something, and only once.
     */
    private boolean moved;

    public RecordItemTouchCallback(RecordManagerAdapter adapter, int headerCount) {
        this.adapter = adapter;
        this.headerCount = headerCount;
    }

    /**
     * Limits positions to record rows: with headerCount 1 and three records, positions 1 to 3 are
     * records, while 0 (the divider) and RecyclerView.NO_POSITION (-1) are not.
     */
    private boolean isRecord(int position) {
        return position >= headerCount && position < headerCount + adapter.getItemCount();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only record rows get vertical drag flags; swipe flags are always 0, so onSwiped has
        // nothing to handle.
        return isRecord(viewHolder.getAdapterPosition())
                ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag; a drag starts only through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!isRecord(from) || !isRecord(to)) {
            return false;
        }
        // Adapter positions include the headers and the shared list does not: with headerCount 1,
        // dragging from 2 onto 3 moves list index 1 to 2.
        adapter.moveItem(from - headerCount, to - headerCount);
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            adapter.dragFinished();
        }
    }
}
