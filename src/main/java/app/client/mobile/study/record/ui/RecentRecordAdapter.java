/*
 * Adapts a selectable, reorderable list in which row 0 is a sort divider and each later row shows
 * the record at index position-1. Binding hides most of the base holder's views and shows the drag
 * handle, the checkbox and, for pinned records, a tag. Selection is not stored here: each bind
 * asks the SelectionListener whether a record is selected, and every change is reported back with
 * its record index. A touch on a drag handle asks the ReorderListener to start a drag, and
 * moveItem swaps records only within one pin group before reporting the new order.
 */
package app.client.mobile.study.record.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.Collections;
import java.util.List;

public class RecentRecordAdapter extends RecyclerView.Adapter {

    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_RECORD = 2;
    public List<ResourceLog> records;
    public Context context;
    public ReorderListener reorderListener;
    public SelectionListener selectionListener;

    public RecentRecordAdapter(Context context, List<ResourceLog> records) {
        this.context = context;
        this.records = records;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first adapter position is the divider; every other position is a record row.
        return position == 0 ? VIEW_TYPE_DIVIDER : VIEW_TYPE_RECORD;
    }

    // Position 0 holds the sort divider, so records are offset by one.
    @Override
    public int getItemCount() {
        // When records is null, the count is 1, so only the divider appears.
        return records != null ? records.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Divider rows have nothing to bind.
        if (holder instanceof RecordViewHolder) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            final ResourceLog log = records.get(position - 1);
            // Every optional view is reset on each bind because holders are recycled. Without
            // this, a tag or title left visible by an earlier record would show on the next one.
            recordViewHolder.moreButton.setVisibility(View.GONE);
            recordViewHolder.downloadView.setVisibility(View.GONE);
            recordViewHolder.statusView.setVisibility(View.GONE);
            recordViewHolder.titleView.setVisibility(View.GONE);
            recordViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            recordViewHolder.subtitleView.setVisibility(View.GONE);
            recordViewHolder.favoriteView.setVisibility(View.GONE);
            recordViewHolder.dragHandle.setVisibility(View.VISIBLE);
            recordViewHolder.tagView.setVisibility(View.GONE);
            recordViewHolder.checkBox.setVisibility(View.VISIBLE);
            recordViewHolder.bindRecord(log, position);

            if (log.getTopSign() == 1) {
                recordViewHolder.tagView.setVisibility(View.VISIBLE);
            }

            // The old listener is removed before the checked state is restored, so restoring state
            // on a recycled holder does not report a change for the wrong record.
            recordViewHolder.checkBox.setOnCheckedChangeListener(null);
            // The index passed to the listener is the record index, which is one less than the
            // adapter position.
            boolean selected = selectionListener != null && selectionListener.isSelected(log, position - 1);
            recordViewHolder.checkBox.setChecked(selected);
            recordViewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(log, position - 1, isChecked);
                    }
                }
            });

            // A tap anywhere on the row toggles the checkbox, and that toggle fires the change
            // listener, so row taps and checkbox taps report selection the same way.
            recordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    CheckBox cbSelect = v.findViewById(R.id.cb_select);
                    cbSelect.setChecked(!cbSelect.isChecked());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DIVIDER) {
            return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_sort_divider, parent, false));
        } else {
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false));
        }
    }


    /**
     * Both positions are adapter positions and must be at least 1, since 0 is the divider. For
     * example, moving 2 to 3 swaps records[1] and records[2] and also swaps their order numbers:
     * if they were 5 and 7, the record now at slot 2 carries 7. Moves across the pinned and
     * unpinned groups are ignored, with no notify and no listener call.
     */
    public void moveItem(int fromPos, int toPos) {
        ResourceLog from = records.get(fromPos - 1);
        ResourceLog to = records.get(toPos - 1);
        // Items may only be swapped within the same pinned/unpinned group.
        if (from.getTopSign() == to.getTopSign()) {
            int fromOrder = from.getOrderNumber();
            from.setOrderNumber(to.getOrderNumber());
            to.setOrderNumber(fromOrder);
            Collections.swap(records, fromPos - 1, toPos - 1);
            notifyItemMoved(fromPos, toPos);
            if (reorderListener != null) {
                reorderListener.onOrderChanged();
            }
        }
    }

    public void setReorderListener(ReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public class RecordViewHolder extends BaseRecordViewHolder {

        public TextView tagView;
        public CheckBox checkBox;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(com.fanzhou.R.id.tv_tag);
            checkBox = itemView.findViewById(R.id.cb_select);

            // The drag handle gets the sort icon, and its padding is cleared.
            dragHandle.setImageResource(R.drawable.ic_sort_36dp);
            dragHandle.setPadding(0, 0, 0, 0);

            initDragHandle();
        }

        private void initDragHandle() {
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on the first touch-down instead of after a long press.
                    // Returning false leaves the event free for other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN &&
                            reorderListener != null) {
                        reorderListener.startDrag(RecordViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onItemClear() {
            // setTranslationZ exists only from Lollipop, so older devices get no lift. Elevation
            // drops back to 0 when the drag ends, after it was raised to 10 while the row was
            // held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(0f);
            }
        }

        @Override
        public void onItemSelected() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(10f);
            }
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host. startDrag begins a drag for a holder, and onOrderChanged fires
     * after each successful swap.
     */
    public interface ReorderListener {

        void startDrag(RecordViewHolder viewHolder);

        void onOrderChanged();
    }

    /**
     * index is the position in records, not the adapter position.
     */
    public interface SelectionListener {
        void onSelectionChanged(ResourceLog log, int index, boolean selected);

        boolean isSelected(ResourceLog log, int index);
    }
}
