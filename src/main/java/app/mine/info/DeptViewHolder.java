/*
 * Empty row holder for a class entry under an institution; it keeps only the item view.
 */
package app.mine.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: 机构下班级信息
 * <p>
 */
public class DeptViewHolder extends RecyclerView.ViewHolder {

    public DeptViewHolder(View itemView) {
        super(itemView);
    }
}
