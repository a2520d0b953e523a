/*
 * The grid of channels of the channel filter screen; a tap picks the channel.
 */
package core.common.mobile.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.List;

/**
 * Keeps the list it is given, so changes the caller makes to that list show up once the adapter is
 * notified.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    private final Context context;
    private final List<ChannelItem> list;
    private OnChannelClickListener listener;

    public ChannelAdapter(Context context, List<ChannelItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but with attachToRoot false, so the row gets the parent's
        // layout params while RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mainpage_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChannelItem item = list.get(position);
        holder.name.setText(item.getChannel());
        // The item is captured at bind time, but the position is read at click time with
        // getAdapterPosition, so it reflects moves since binding; it can be
        // RecyclerView.NO_POSITION (-1) if the row was just removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnChannelClickListener {
        void onChannelClick(ChannelItem item, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            name = itemView.findViewById(R.id.tv_channel);
        }
    }
}
