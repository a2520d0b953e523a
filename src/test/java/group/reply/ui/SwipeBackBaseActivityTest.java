/*
 * Drives the swipeBackLayout of SwipeBackBaseActivity with synthetic horizontal drags and checks
 * when the activity finishes. The first test covers how far a drag must go. The second covers how
 * the slide modes treat drags that start at the left edge and drags that start away from it.
 */
package group.reply.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackBaseActivityTest {

    /**
     * Lays the layout out at 1000 by 1600 and sends a down, a move to the midpoint, a move to the
     * end and an up, all at y=500 and 10 ms apart.
     */
    private static void swipe(SwipeBackBaseActivity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // A fixed 1000-pixel width gives every drag distance below a known share of the screen.
        activity.swipeBackLayout.layout(0, 0, 1000, 1600);
        activity.swipeBackLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        activity.swipeBackLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        activity.swipeBackLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 500, 0));
        activity.swipeBackLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void aLongSwipeClosesTheScreen() {
        SwipeBackBaseActivity activity = Robolectric.setupActivity(SwipeBackBaseActivity.class);
        // A 200-pixel drag (a fifth of the width) must not close the screen, while a 500-pixel
        // drag must.
        swipe(activity, 300, 500);
        assertFalse(activity.isFinishing());
        swipe(activity, 300, 800);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideModesForbidOrKeepSwipesToTheEdge() {
        SwipeBackBaseActivity activity = Robolectric.setupActivity(SwipeBackBaseActivity.class);
        // With swiping forbidden, even a drag from the very edge (x=10) to x=900 leaves the screen
        // open.
        activity.setSlideMode(SwipeBackBaseActivity.SLIDE_FORBIDDEN);
        swipe(activity, 10, 900);
        assertFalse(activity.isFinishing());
        // In edge mode, a long drag from x=300 is ignored, while the same end point reached from
        // x=10 closes the screen.
        activity.setSlideMode(SwipeBackBaseActivity.SLIDE_EDGE_ON);
        swipe(activity, 300, 900);
        assertFalse(activity.isFinishing());
        swipe(activity, 10, 900);
        assertTrue(activity.isFinishing());
    }
}
