/*
 * Empty row holder for an institution entry; it only keeps the item view.
 */
package app.mine.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 机构信息
 * <p>
 */
public class UnitViewHolder extends RecyclerView.ViewHolder {


    public UnitViewHolder(View itemView) {
        super(itemView);

    }
}
