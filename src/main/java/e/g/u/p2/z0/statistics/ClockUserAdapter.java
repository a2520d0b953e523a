/*
 * Rows of the people who have not clocked in: name and department.
 */
package e.g.u.p2.z0.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.ClockUser;

import java.util.List;

public class ClockUserAdapter extends RecyclerView.Adapter<ClockUserAdapter.RowHolder> {
    private final List<ClockUser> users;

    public ClockUserAdapter(List<ClockUser> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_punch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ClockUser user = users.get(position);
        holder.nameView.setText(user.name);
        holder.infoView.setText(user.deptName);
    }

    @Override
    public int getItemCount() {
        return users.size();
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
