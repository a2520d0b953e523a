/*
 * A PagerSnapHelper that, when looping is on, wraps a fling target past the last item back to item
 * 0, so flinging forward from the last page returns to the first.
 */
package app.banner;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

public class LoopPagerSnapHelper extends PagerSnapHelper {

    public boolean loopEnabled = true;

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (loopEnabled) {
            // Only indices at or beyond the item count are wrapped; negative targets pass through
            // unchanged.
            if (position >= layoutManager.getItemCount()) {
                position = 0;
            }
        }
        return position;
    }

}
