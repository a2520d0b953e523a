/*
 * Row holder of a list's load-more footer.
 */
package app.mine.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View footerView) {
        super(footerView);
    }
}
