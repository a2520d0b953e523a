/*
 * Rows of the invite-code popup: each unit's name, the active one marked, the tapped one
 * highlighted. Edit mode is a state the popup leaves on the next tap or dismissal.
 */
package app.home.invite.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;

import java.util.List;

/**
 * Binds each InviteCode to one row. The selection and the edit flag are plain fields that the
 * popup sets, and setting them redraws nothing, so the caller must notify the adapter before a new
 * highlight shows.
 */
public class InviteCodeAdapter extends RecyclerView.Adapter<InviteCodeAdapter.CodeViewHolder> {
    /**
     * The list is kept by reference and read on every count and bind, so the owner's later changes
     * show once the adapter is notified.
     */
    private final List<InviteCode> inviteCodes;
    /**
     * Compared by identity in onBindViewHolder: only this very object is highlighted, not an equal
     * copy. Null highlights no row.
     */
    private InviteCode selectedCode;
    /**
     * Only stored and reported here; binding never reads it.
     */
    private boolean editMode;

    public InviteCodeAdapter(List<InviteCode> inviteCodes) {
        this.inviteCodes = inviteCodes;
    }

    public InviteCode getItem(int position) {
        return inviteCodes.get(position);
    }

    public void setSelectedCode(InviteCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return inviteCodes.size();
    }

    @NonNull
    @Override
    public CodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_select_micro_unit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CodeViewHolder holder, int position) {
        InviteCode code = inviteCodes.get(position);
        holder.nameView.setText(code.getDisplayname());
        // Only getIsActive() == 1 gets the first colour; any other value, 0 included, gets the
        // second.
        holder.nameView.setTextColor(code.getIsActive() == 1 ? 0xFF0099FF : 0xFF333333);
        holder.itemView.setBackgroundColor(code == selectedCode ? 0xFFE5F4FF : 0xFFFFFFFF);
    }

    public static class CodeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CodeViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain tv_unit, or nameView is null and every bind throws.
            nameView = itemView.findViewById(R.id.tv_unit);
        }
    }
}
