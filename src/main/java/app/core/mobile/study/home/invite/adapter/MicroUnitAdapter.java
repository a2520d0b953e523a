/*
 * Renders a list of invite codes as one row each, showing each code's display name in the tv_unit
 * text view of the item_main_select_micro_unit layout. RecyclerView asks getItemCount for the row
 * count, builds a UnitViewHolder for each row it needs, then binds that holder to the code at the
 * same position.
 */
package app.core.mobile.study.home.invite.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;

import java.util.List;

public class MicroUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<InviteCode> inviteCodes;

    public MicroUnitAdapter(Context context, List<InviteCode> inviteCodes) {
        this.context = context;
        this.inviteCodes = inviteCodes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any codes are supplied.
        return inviteCodes == null ? 0 : inviteCodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row shares one view type and onCreateViewHolder
        // always builds a UnitViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check guards the cast; since only UnitViewHolder instances are ever created
        // here, it always passes.
        if (holder instanceof UnitViewHolder) {
            InviteCode inviteCode = inviteCodes.get(position);
            UnitViewHolder viewHolder = (UnitViewHolder) holder;
            viewHolder.bind(inviteCode);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_main_select_micro_unit, parent, false);
        return new UnitViewHolder(itemView);
    }

    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public UnitViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_unit);
        }

        public void bind(InviteCode inviteCode) {
            nameView.setText(inviteCode.getDisplayname());
        }
    }
}
