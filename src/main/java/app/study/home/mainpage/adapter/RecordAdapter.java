/*
 * Shows record entries as one flat RecyclerView list: headRecords first, then moreRecords, so a
 * position past the head list indexes into the more list. The category id of each ResourceLog,
 * checked through RecordLogs, picks one of three row kinds: category divider, edit or expand
 * button, or ordinary record. getItemViewType sets the kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class to the right bind method.
 * Taps on the clear text, a button icon and a record's action icon go to the RecordListener, if
 * one is set.
 */
package app.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.home.record.RecordLogs;
import app.home.state.IntHolder;
import app.common.util.StringUtils;
import app.common.util.DisplayUtils;
import app.client.mobile.study.record.ui.BaseRecordViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder, so the
     * three values must stay distinct.
     */
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_DIVIDER_CATEGORY = 1;
    public static final int TYPE_DIVIDER_BUTTON = 2;

    public Context context;
    public RecordListener listener;

    /**
     * Positions 0 to headRecords.size()-1 map to this list, and the positions after them map to
     * moreRecords.
     */
    public List<ResourceLog> headRecords = new ArrayList<>();
    public List<ResourceLog> moreRecords = new ArrayList<>();

    public RecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holders are recycled, so the right text is hidden on every bind and only the recent divider
     * shows it again. The click listener is set for both divider kinds, but on the other kind the
     * view is gone and cannot be tapped.
     */
    private void bindCategoryDivider(DividerViewHolder viewHolder, int position) {
        final ResourceLog resourceLog = getItem(position);
        viewHolder.rightText.setVisibility(View.GONE);

        if (RecordLogs.isRecentDivider(resourceLog.getCataid())) {
            viewHolder.leftText.setText("最近使用");
            viewHolder.rightText.setText("清空");
            viewHolder.rightText.setVisibility(View.VISIBLE);
        } else if (RecordLogs.isRecommendDivider(resourceLog.getCataid())) {
            viewHolder.leftText.setText("推荐");
        }

        viewHolder.rightText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClearClick();
            }
        });
    }

    public void clearRecords() {
        if (headRecords != null) {
            headRecords.clear();
            moreRecords.clear();

            notifyDataSetChanged();
        }
    }

    public boolean isMoreEmpty() {
        return moreRecords.isEmpty();
    }

    /**
     * Example: with 3 head and 4 more records, position 2 returns headRecords[2], position 5
     * returns moreRecords[5 - 3] = moreRecords[2], and position 7 or -1 returns null.
     */
    public ResourceLog getItem(int position) {
        if (position >= 0) {
            if (position < headRecords.size()) {
                return headRecords.get(position);
            } else if (position < headRecords.size() + moreRecords.size()) {
                return moreRecords.get(position - headRecords.size());
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return headRecords.size() + moreRecords.size();
    }

    /**
     * The divider checks run before the button checks, so a category id that passes both is
     * treated as a divider.
     */
    @Override
    public int getItemViewType(int position) {
        final ResourceLog value = getItem(position);
        if (RecordLogs.isRecentDivider(value.getCataid()) || RecordLogs.isRecommendDivider(value.getCataid())) {
            return TYPE_DIVIDER_CATEGORY;
        } else if (RecordLogs.isEditButton(value.getCataid()) || RecordLogs.isExpansionButton(value.getCataid())) {
            return TYPE_DIVIDER_BUTTON;
        } else {
            return TYPE_RECORD;
        }
    }

    /**
     * Dispatches on the holder class, which matches the view type chosen in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BaseRecordViewHolder) {
            bindRecord((BaseRecordViewHolder) viewHolder, position);
        } else if (viewHolder instanceof DividerViewHolder) {
            bindCategoryDivider((DividerViewHolder) viewHolder, position);
        } else if (viewHolder instanceof ButtonViewHolder) {
            bindButton((ButtonViewHolder) viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_DIVIDER_CATEGORY) {
            return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_category, viewGroup, false));
        } else if (viewType == TYPE_DIVIDER_BUTTON) {
            return new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_page_record_divider_button, viewGroup, false));
        } else {
            return new BaseRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, viewGroup, false));
        }
    }

    /**
     * True only for ordinary records, not for dividers or buttons.
     */
    public boolean isRecordItem(int position) {
        return getItemViewType(position) == TYPE_RECORD;
    }

    /**
     * The expand button reads its state from the log's params. An IntHolder with value 0, or
     * params that are not an IntHolder, shows the expand icon, and any other value shows the pack
     * icon. Both button kinds report through onItemExpand with the same log.
     */
    private void bindButton(ButtonViewHolder viewHolder, int position) {
        ResourceLog log = getItem(position);
        if (RecordLogs.isEditButton(log.getCataid())) {
            viewHolder.icon.setImageResource(R.drawable.ic_main_record_edit);
        } else if (RecordLogs.isExpansionButton(log.getCataid())) {
            final int expansion = (log.getParams() instanceof IntHolder) ? ((IntHolder) log.getParams()).value : 0;
            viewHolder.icon.setImageResource(expansion == 0 ? R.drawable.ic_main_record_expansion : R.drawable.ic_main_record_pack);
        }

        viewHolder.icon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemExpand(log);
            }
        });
    }

    /**
     * The holder may be recycled from another row, so its views are reset first, and the action
     * icon is made visible and clickable again each time.
     */
    private void bindRecord(BaseRecordViewHolder viewHolder, int position) {
        final ResourceLog log = getItem(position);
        viewHolder.resetViews();
        viewHolder.bind(log, position);

        bindServiceName(viewHolder, log);

        viewHolder.actionIcon.setClickable(true);
        viewHolder.actionIcon.setVisibility(View.VISIBLE);
        // A positive top sign picks the arrow icon, and only a value of exactly 2 also shows the
        // top marker.
        if (log.getTopSign() > 0) {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_home_report_right_arrow);
        } else {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_main_page_add_common);
        }

        viewHolder.topIcon.setImageResource(R.drawable.ic_main_common_record_top);
        viewHolder.topIcon.setVisibility(log.getTopSign() == 2 ? View.VISIBLE : View.GONE);

        viewHolder.actionIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemToggle(log);
            }
        });

        // Only the first row gets a top padding of 5dp. Bottom padding is always set to zero, and
        // the sides keep their layout values.
        viewHolder.itemView.setPadding(
                viewHolder.itemView.getPaddingLeft(),
                position == 0 ? DisplayUtils.dpToPx(context, 5.0f) : 0,
                viewHolder.itemView.getPaddingRight(),
                0
        );
    }

    /**
     * Only logs with one of the two listed category ids get a service name. It is read from the
     * resource content parsed as JSON at wfwUnitConfig.wfwUnitName. If the JSON is malformed, the
     * error is printed and the name stays empty.
     */
    private void bindServiceName(BaseRecordViewHolder viewHolder, ResourceLog log) {
        if (!TextUtils.equals("100000009", log.getCataid())
                && !TextUtils.equals("100000015", log.getCataid())) {
            return;
        }

        final Resource resource = log.getResource();
        if (resource == null || StringUtils.isEmpty(resource.getContent())) {
            return;
        }

        String name = "";
        try {
            final JSONObject jsonObject = new JSONObject(resource.getContent());
            final JSONObject configObject = jsonObject.optJSONObject("wfwUnitConfig");
            if (configObject != null) {
                name = configObject.optString("wfwUnitName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty name leaves the view as it is, and this method never hides it.
        if (StringUtils.isNotEmpty(name)) {
            viewHolder.serviceNameView.setText(name);
            viewHolder.serviceNameView.setVisibility(View.VISIBLE);
        }
    }

    public void setRecords(List<ResourceLog> records) {
        this.headRecords.clear();
        if (records != null) {
            this.headRecords.addAll(records);
        }

        notifyDataSetChanged();
    }

    /**
     * With wantMore false the new list replaces moreRecords, and with true it is appended.
     * Example: 2 existing plus 3 new gives 5 entries when wantMore is true and 3 when it is false.
     * A null list adds nothing.
     */
    public void setMoreRecords(List<ResourceLog> moreRecords, boolean wantMore) {
        if (!wantMore) {
            this.moreRecords.clear();
        }

        if (moreRecords != null) {
            this.moreRecords.addAll(moreRecords);
        }

        notifyDataSetChanged();
    }

    /**
     * Remove item.
     */
    public void removeRecord(ResourceLog remove) {
        // For a log that RecordLogs does not report as expanded, the first moreRecords entry with
        // the same category id and key is removed, even if it is a different object. Otherwise the
        // entry equal to the argument is removed. Only moreRecords is searched, and no change
        // notification is sent here.
        if (!RecordLogs.isExpanded(remove)) {
            // Match by category and key rather than by instance
            for (ResourceLog record : moreRecords) {
                if (Objects.equals(record.getCataid(), remove.getCataid())
                        && Objects.equals(record.getKey(), remove.getKey())) {
                    moreRecords.remove(record);
                    // Stopping right after the removal is required, because going on with a
                    // for-each over a list that was just changed would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        } else {
            moreRecords.remove(remove);
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the clear text on the recent divider, the action icon on a record row, and the
     * icon on a button row.
     */
    public interface RecordListener {
        void onClearClick();

        void onItemToggle(ResourceLog recordType);

        void onItemExpand(ResourceLog value);
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView leftText;
        public TextView rightText;

        public DividerViewHolder(View itemView) {
            super(itemView);
            leftText = itemView.findViewById(R.id.tv_divider_left);
            rightText = itemView.findViewById(R.id.tv_divider_right);
        }
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_btn);
        }
    }
}
