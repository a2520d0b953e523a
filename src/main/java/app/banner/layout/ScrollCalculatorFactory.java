/*
 * Supplies the horizontal scroll math for HLayoutManager through the ScrollCalculator interface.
 * create always returns DefaultScrollCalculator, in which most hooks are identity or constant:
 * offsets pass through, snapping is always on and never skipped, and the start offset is 0. Only
 * point shifting, the range test and the hidden-items check do real work on x coordinates; y is
 * always kept as it is.
 */
package app.banner.layout;

import android.graphics.Point;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.view.horizontal.HLayoutManager;

public class ScrollCalculatorFactory {

    public static ScrollCalculator create(){
        return new DefaultScrollCalculator();
    }

    /**
     * 滚动计算接口
     */
    public interface ScrollCalculator {
        // 计算点偏移后的新点
        void offsetPoint(Point point, int delta, Point result);
        // 移动点（修改点的坐标）
        void shiftPoint(int delta, Point point);
        // 判断点是否在范围内
        boolean isPointInRange(Point point, int distance, int padding, int width, int offset);

        /**
         * The methods below have no comments of their own; their meaning follows from the default
         * implementation.
         */
        boolean isSnapEnabled();

        int computeFlingOffset(int velocityX, int flingVelocity);
        boolean shouldSkipSnap();
        float distanceToPosition(Point point, int itemLeft, int scrollOffset);
        boolean hasHiddenItems(HLayoutManager layoutManager);
        int toScrollOffset(int distance);
        int adjustOffset(int scrollOffset, int offset);
        int getStartOffset(int scrollOffset);
        int adjustPosition(int itemLeft, int left);
    }



    public static class DefaultScrollCalculator implements ScrollCalculator {

        @Override
        public void offsetPoint(Point point, int delta,Point result) {
            // Writes into result rather than point, so the input point is left unchanged.
            result.set(point.x - delta, point.y);
        }

        @Override
        public void shiftPoint(int delta, Point point) {
            // Mutates point in place, moving it right by delta.
            point.set(delta + point.x, point.y);
        }

        @Override
        public boolean isPointInRange(Point point, int distance, int padding, int width, int offset) {
            // True when the span [x - distance, x + distance] overlaps the widened window
            // (-offset, width + offset). Example: width 1000, offset 0, distance 100, x = -50
            // gives -150 < 1000 and 50 > 0, so true.
            return point.x - distance < width + offset && point.x + distance > - offset;
        }

        @Override
        public boolean isSnapEnabled() {
            return true;
        }

        @Override
        public int computeFlingOffset(int velocityX, int flingVelocity) {
            // Uses the raw x velocity and ignores flingVelocity.
            return velocityX;
        }

        @Override
        public boolean shouldSkipSnap() {
            return false;
        }

        @Override
        public float distanceToPosition(Point point, int itemLeft, int scrollOffset) {
            // Signed distance from the point to the item's left edge; positive means the item
            // starts to the right of the point.
            return itemLeft - point.x;
        }

        @Override
        public boolean hasHiddenItems(HLayoutManager layoutManager) {
            View startView = layoutManager.getStartView();
            View endView = layoutManager.getEndView();
            // The frame is widened by getFrameOffset on both sides, so items just outside the
            // visible width still count as laid out.
            int containerFrameMin = -layoutManager.getFrameOffset();
            int containerFrameMax =  layoutManager.getWidth() + layoutManager.getFrameOffset();
            // 首项之前或末项之后仍有未布局的项
            boolean preLayoutRequire = layoutManager.getDecoratedLeft(startView) > containerFrameMin
                    && layoutManager.getPosition(startView) > 0;
            boolean appendLayoutRequire = layoutManager.getDecoratedRight(endView) < containerFrameMax
                    && layoutManager.getPosition(endView) < layoutManager.getItemCount() - 1;
            return preLayoutRequire || appendLayoutRequire;
        }

        @Override
        public int toScrollOffset(int distance) {
            // The remaining hooks pass their first argument through or return 0.
            return distance;
        }

        @Override
        public int adjustOffset(int scrollOffset, int offset) {
            return scrollOffset;
        }

        @Override
        public int getStartOffset(int scrollOffset) {
            return 0;
        }

        @Override
        public int adjustPosition(int itemLeft, int left) {
            return itemLeft;
        }
    }
}
