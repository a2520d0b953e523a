/*
 * Checks ToolbarPopup anchored on a 200 by 80 button that fills a bare Activity. The first test
 * gives two items and a callback that records the tapped item and dismisses the window. It then
 * checks that there is one row per item, that only the second row shows a divider, and that
 * tapping the second row reports its text and closes the popup. The second checks that
 * showAdaptive still shows the popup, using the top background drawable, when the anchor sits at
 * the top with no room above it.
 */
package app.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarPopupTest {

    @Test
    public void showsItsItemsAndReportsTheOneTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor, new FrameLayout.LayoutParams(200, 80));
        List<String> tapped = new ArrayList<>();
        ToolbarPopup popup = new ToolbarPopup().setItems(activity, Arrays.asList("复制", "粘贴"),
                (PopupWindow window, String item) -> {
                    tapped.add(item);
                    window.dismiss();
                });
        popup.showAbove(anchor);
        assertTrue(popup.getPopupWindow().isShowing());

        LinearLayout items = popup.getPopupWindow().getContentView().findViewById(R.id.llItems);
        assertEquals(2, items.getChildCount());
        // The divider is hidden on the first row and shown on the second, so it appears only
        // between rows.
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.show_divler).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.show_divler).getVisibility());
        TextView second = items.getChildAt(1).findViewById(R.id.btn1);
        // Clicking the second row's btn1 reports 粘贴, the second item, to the callback.
        second.performClick();
        assertEquals(Arrays.asList("粘贴"), tapped);
        assertTrue(!popup.getPopupWindow().isShowing());
    }

    @Test
    public void showAdaptiveDropsBelowAnAnchorWithNoRoomAbove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor, new FrameLayout.LayoutParams(200, 80));
        // A null callback is passed, since nothing is tapped here.
        ToolbarPopup popup = new ToolbarPopup().setItems(activity, Arrays.asList("复制"), null);
        popup.showAdaptive(activity, anchor);
        assertTrue(popup.getPopupWindow().isShowing());
        View content = popup.getPopupWindow().getContentView().findViewById(R.id.rlContent);
        // getCreatedFromResId gives the resource the background was loaded from, identifying the
        // top variant chosen when there is no room above.
        assertEquals(R.drawable.bg_view_selection_toolbar2_top,
                org.robolectric.Shadows.shadowOf(content.getBackground()).getCreatedFromResId());
    }
}
