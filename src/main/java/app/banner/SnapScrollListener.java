/*
 * Turns RecyclerView scroll callbacks into ViewPager-style page events for a snapping list. On
 * each scroll it finds the view the SnapHelper would settle on and calls onPageSelected when that
 * position changes. It then calls onPageScrolled with a page index, a 0–1 fraction and a pixel
 * offset. Subclasses override these two hooks; onScrolled is final.
 */
package app.banner;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class SnapScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The default body only brackets the call with instrumentation enter and exit; subclasses
     * override it to react to a newly selected page.
     */
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    public int lastPosition = -1;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // lastPosition stays -1 until a snap view has been found once, and idle events are ignored
        // before that.
        if (lastPosition == -1){
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE){
            // When scrolling stops, reports the last page with zero offset so listeners end in a
            // settled state.
            onPageScrolled(lastPosition, 0, 0);
        }
    }

    public SnapHelper snapHelper;

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (snapHelper == null){
            // SnapHelper.attachToRecyclerView installs the helper as the fling listener, which is
            // how the helper is found here.
            RecyclerView.OnFlingListener flingListener = recyclerView.getOnFlingListener();
            if (flingListener instanceof SnapHelper){
                snapHelper = (SnapHelper) flingListener;
            }
        }


        View target = manager != null && snapHelper != null ?  snapHelper.findSnapView(manager) : null;

        int position = target != null ? manager.getPosition(target) : -1;
        if (position == -1){
            return;
        }

        if (lastPosition != position){
            lastPosition = position;
            onPageSelected(position);
        }

        // 计算当前View的偏移量，距离显示区域的偏移量和距离中心的偏移量
        int[] distances = snapHelper.calculateDistanceToFinalSnap(manager, target);
        float fraction = 0f;
        int offset = 0;
        if (distances != null){
            fraction = manager.canScrollHorizontally()
                        ? (float) distances[0] / target.getWidth() :
                            (float) distances[1] / target.getHeight();

            offset = manager.canScrollHorizontally()
                    ? (distances[0]) :
                    (distances[1]);

        }
        // A positive distance means the snap view still lies after its snap point, so the page
        // before it is the one partly in view. Offsets are then reported for position - 1.
        // Example: with 1000px pages, a previous view 700px from its snap point gives index
        // position-1, fraction 0.7 and offset 700.
        if (fraction <= 0f){
            onPageScrolled(position, Math.abs(fraction), Math.abs(offset));
        }else {
            // 偏移按前一页计算
            int index = position - 1;
            View preView = manager.findViewByPosition(index);
            fraction = 0f;
            offset = 0;
            if (preView != null){
                distances = snapHelper.calculateDistanceToFinalSnap(manager, preView);
                if (distances != null){
                    fraction = manager.canScrollHorizontally()
                            ? (float) distances[0] / target.getWidth() :
                            (float) distances[1] / target.getHeight();
                    offset = manager.canScrollHorizontally()
                            ? (distances[0]) :
                            (distances[1]);
                }
            }
            onPageScrolled(index, Math.abs(fraction), Math.abs(offset));
        }
    }
}
