/*
 * Adds horizontal gaps between RecyclerView items: a leading space before the first item, a
 * trailing space after the last, and spacing after every other item.
 */
package app.banner.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int firstSpace;// 首项占用空间的宽度
    public int lastSpace;// 末项占用空间的宽度
    public int spacing; // 间距


    public SpaceItemDecoration(int firstSpace, int spacing, int lastSpace) {
        this.firstSpace = firstSpace;
        this.spacing = spacing;
        this.lastSpace = lastSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        // The first item gets firstSpace on its left and spacing on its right. The last item gets
        // only lastSpace on its right. With a single item, the pos == 0 branch wins, so lastSpace
        // is not applied. Example: (16, 8, 24) with three items gives 16|A|8 B|8 C|24.
        if (pos == 0){
            outRect.set(firstSpace, 0, spacing, 0);
        }else if(parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == pos){
            outRect.set(0, 0, lastSpace, 0);
        }else {
            outRect.set(0, 0, spacing, 0);
        }
    }
}
