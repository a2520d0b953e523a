/*
 * The recent-records list: pinned records and recent ones, each part after its divider row. A
 * record row pins or unpins (onTopClick with the wanted top sign: 1 pins, 0 unpins), deletes, and
 * drags within its part by its handle.
 */
package app.client.mobile.study.record.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Divider rows are ResourceLogs whose cataid is DIVIDER_TOP or DIVIDER_NO_TOP, kept in the same
 * list as the record rows.
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String DIVIDER_TOP = "DIVIDER_TOP_SIGN_RECORD";
    public static final String DIVIDER_NO_TOP = "DIVIDER_NO_TOP_SIGN_RECORD";
    private static final int TYPE_RECORD = 0;
    private static final int TYPE_DIVIDER = 1;

    private final Context context;
    /**
     * Replaced by setData; record rows and divider rows are held together in this one list.
     */
    private List<ResourceLog> records = new ArrayList<>();
    private ItemActionListener itemActionListener;
    private SortListener sortListener;

    public RecordListAdapter(Context context) {
        this.context = context;
    }

    /**
     * No bounds check: a position outside the list throws IndexOutOfBoundsException.
     */
    public ResourceLog getItem(int position) {
        return records.get(position);
    }

    /** Shows the given list itself, so moves and pins change the caller's list too. */
    public void setData(List<ResourceLog> data) {
        records = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Worked case with [DT, A, DN, B, C]: pinning C finds DN at 2, removes C and inserts it at 2,
     * giving [DT, A, C, DN, B], so C becomes the last pinned record.
     */
    public void pinRecord(ResourceLog record) {
        record.setTopSign(1);
        int divider = indexOf(DIVIDER_NO_TOP);
        move(record, divider < 0 ? -1 : divider);
    }

    /**
     * The divider index is taken before removal. Unpinning A in [DT, A, DN, B] finds DN at 2;
     * removing A gives [DT, DN, B], and inserting at 2 gives [DT, DN, A, B], so A becomes the
     * first recent record.
     */
    public void unpinRecord(ResourceLog record) {
        record.setTopSign(0);
        int divider = indexOf(DIVIDER_NO_TOP);
        move(record, divider < 0 ? -1 : divider);
    }

    /** Moves a record row within its part; rows of another part or dividers stay. */
    public boolean moveItem(int from, int to) {
        // Both indices must be valid rows; get throws otherwise.
        ResourceLog moved = records.get(from);
        ResourceLog target = records.get(to);
        // A drag onto a divider, or onto a row with a different top sign, is refused, which keeps
        // each record inside its own part.
        if (isDivider(target) || moved.getTopSign() != target.getTopSign()) {
            return false;
        }
        // Swaps the two rows; for neighbouring rows this is the same as a move.
        Collections.swap(records, from, to);
        notifyItemMoved(from, to);
        if (sortListener != null) {
            // Called after each accepted move so that the listener can save the new order.
            sortListener.onOrderChanged();
        }
        return true;
    }

    private void move(ResourceLog record, int at) {
        records.remove(record);
        // An index of -1, as when there is no DIVIDER_NO_TOP row, or one past the end of the
        // shortened list puts the record last.
        records.add(at < 0 || at > records.size() ? records.size() : at, record);
        notifyDataSetChanged();
    }

    /**
     * Returns the first row whose cataid equals the given value, or -1 if there is none.
     */
    private int indexOf(String cataid) {
        for (int i = 0; i < records.size(); i++) {
            if (cataid.equals(records.get(i).getCataid())) {
                return i;
            }
        }
        return -1;
    }

    static boolean isDivider(ResourceLog log) {
        return DIVIDER_TOP.equals(log.getCataid()) || DIVIDER_NO_TOP.equals(log.getCataid());
    }

    @Override
    public int getItemViewType(int position) {
        return isDivider(records.get(position)) ? TYPE_DIVIDER : TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            // ViewHolder is abstract, so the divider layout gets an empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_main_page_record_divider_category, parent, false)) {
            };
        }
        return new RecordListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ResourceLog log = records.get(position);
        // Divider row: DIVIDER_TOP shows the pinned title and DIVIDER_NO_TOP shows the recent
        // title.
        if (!(holder instanceof RecordListViewHolder)) {
            ((TextView) holder.itemView.findViewById(R.id.tv_divider_left)).setText(
                    DIVIDER_TOP.equals(log.getCataid()) ? R.string.common_stick : R.string.string_home_recent);
            holder.itemView.findViewById(R.id.tv_divider_right).setVisibility(View.GONE);
            return;
        }
        final RecordListViewHolder row = (RecordListViewHolder) holder;
        // Holders are reused, so parts shown for an earlier record are hidden before binding.
        row.resetViews();
        row.bind(log, position);
        row.actionIcon.setImageResource(log.getTopSign() == 1 ? R.drawable.ic_main_common_record_top : R.drawable.ic_main_page_add_common);
        row.actionIcon.setOnClickListener(v -> {
            if (itemActionListener != null) {
                // Passes the wanted state, the opposite of the current one: a pinned record (1)
                // asks for 0.
                itemActionListener.onTopClick(log, log.getTopSign() == 1 ? 0 : 1);
            }
        });
        row.deleteView.setVisibility(View.VISIBLE);
        row.deleteView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onDeleteClick(log);
            }
        });
        row.dragHandle.setVisibility(View.VISIBLE);
        row.dragHandle.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && sortListener != null) {
                sortListener.startDrag(row);
            }
            // Returning false leaves the touch to other handlers; the drag starts on the press
            // itself.
            return false;
        });
    }

    public interface ItemActionListener {
        void onTopClick(ResourceLog record, int topSign);

        void onDeleteClick(ResourceLog record);
    }

    /**
     * startDrag receives the holder whose handle was pressed.
     */
    public interface SortListener {
        void onOrderChanged();

        void startDrag(RecordListViewHolder viewHolder);
    }
}
