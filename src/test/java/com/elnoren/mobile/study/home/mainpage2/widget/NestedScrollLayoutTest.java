/*
 * Robolectric tests for NestedScrollLayout's header placement and nested-scroll handling, plus
 * ResourceLabelView's optional content line. The layout helper builds a 150 px header over a
 * full-size content view, measures 300 by 500 and places the result 20 px right and 100 px down.
 * The scroll checks set a starting scrollY with scrollTo, call the nested-scroll callbacks
 * directly and read the resulting scrollY and consumed distance.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollLayoutTest {

    private NestedScrollLayout layout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollLayout layout = new NestedScrollLayout(activity);
        View header = new View(activity);
        header.setMinimumHeight(150);
        // -1 is MATCH_PARENT for the width; the height is fixed at 150.
        layout.addView(header, new NestedScrollLayout.LayoutParams(-1, 150));
        layout.addView(new View(activity), new NestedScrollLayout.LayoutParams(-1, -1));
        // Called by hand because the children are added in code rather than inflated; headerView
        // and contentView are read after it.
        layout.onFinishInflate();
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // Placed 20 px right and 100 px down in its parent.
        layout.layout(20, 100, 320, 600);
        return layout;
    }

    @Test
    public void headerSitsAboveAndIsPulledOutThenCollapsedFirst() {
        NestedScrollLayout layout = layout();
        // The header is laid out above the top edge, at -150, hidden until scrolled into view.
        // Child positions are relative to the layout, so the 20 px offset does not show.
        assertEquals(-150, layout.headerView.getTop());
        assertEquals(0, layout.contentView.getTop());
        assertEquals(500, layout.contentView.getBottom());
        assertEquals(0, layout.headerView.getLeft());
        assertEquals(300, layout.contentView.getRight());

        // A touch drag past the content's top reveals at most the header's height.
        layout.scrollTo(0, -100);
        layout.onNestedScroll(layout.contentView, 0, 0, 0, -80, ViewCompat.TYPE_TOUCH);
        // -100 plus the unconsumed -80 would be -180; the result is held at -150, the header's
        // height.
        assertEquals(-150, layout.getScrollY());
        // A fling does not reveal it.
        layout.scrollTo(0, 0);
        layout.onNestedScroll(layout.contentView, 0, 0, 0, -80, ViewCompat.TYPE_NON_TOUCH);
        assertEquals(0, layout.getScrollY());

        // Scrolling up collapses the header before the content moves.
        layout.scrollTo(0, -120);
        int[] consumed = new int[2];
        layout.onNestedPreScroll(layout.contentView, 0, 50, consumed, ViewCompat.TYPE_TOUCH);
        // Worked case: -120 + 50 = -70, and all 50 px go to collapsing the header.
        assertEquals(-70, layout.getScrollY());
        assertEquals(50, consumed[1]);
        consumed = new int[2];
        layout.onNestedPreScroll(layout.contentView, 0, 200, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(0, layout.getScrollY());
        // Only the remaining 70 px are consumed, stopping at 0. The other 130 px are left for the
        // content to scroll.
        assertEquals(70, consumed[1]);
    }

    @Test
    public void resourceLabelShowsContentLineOnlyWhenGiven() {
        ResourceLabelView label = new ResourceLabelView(Robolectric.buildActivity(Activity.class).get());
        label.setTitleContentAndIcon("课程", "3 门", android.R.drawable.ic_menu_agenda);
        // Passing content text shows the content line.
        assertEquals(View.VISIBLE, label.contentView.getVisibility());
        assertEquals("3 门", label.contentView.getText().toString());
        label.setTitleAndIcon("小组", android.R.drawable.ic_menu_agenda);
        // Setting only a title hides the content line again.
        assertEquals(View.GONE, label.contentView.getVisibility());
        assertEquals("小组", label.titleView.getText().toString());
    }
}
