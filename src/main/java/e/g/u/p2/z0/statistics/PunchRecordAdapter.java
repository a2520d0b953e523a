/*
 * Rows of the clock-in records: name and time.
 */
package e.g.u.p2.z0.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

public class PunchRecordAdapter extends RecyclerView.Adapter<PunchRecordAdapter.RowHolder> {
    private final List<PunchRecord> records;

    public PunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_punch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        PunchRecord record = records.get(position);
        holder.nameView.setText(record.name);
        holder.infoView.setText(record.punchTime);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView infoView;

        RowHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            infoView = itemView.findViewById(R.id.tv_info);
        }
    }
}
