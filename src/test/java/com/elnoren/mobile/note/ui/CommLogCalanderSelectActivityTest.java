/*
 * Tests the date-range screen that opens the group's log list. collect gathers the latest dialog's
 * views, and pick sets the year, month and day wheels found there and then confirms. The test sets
 * the start date first and the end date second. It checks that the OK button stays unclickable
 * until both dates are set, and that the end picker's year wheel cannot go below the start year.
 * Last, it checks that OK starts ShareCommonLogListActivity with the group id and both dates.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommLogCalanderSelectActivityTest {

    /**
     * Walks the tree depth-first with each parent added before its children, so pickers and
     * buttons appear in layout order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks year, month and day in the open picker and confirms; returns its wheels. */
    private static List<NumberPicker> pick(int year, int month, int day) {
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        Button confirm = null;
        for (View view : views) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            } else if (view instanceof Button) {
                // Only the last Button in tree order is kept, and that is the one clicked as
                // confirm.
                confirm = (Button) view;
            }
        }
        // The first three pickers in tree order are taken as year, month and day; with fewer than
        // three, get throws.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        confirm.performClick();
        // Idling the main looper runs the callbacks posted by the confirm click, so the activity's
        // text views are updated before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return wheels;
    }

    @Test
    public void pickedRangeOpensTheLogListAndTheEndCannotPrecedeTheStart() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("groupId", "g1");
        CommLogCalanderSelectActivity activity = Robolectric.buildActivity(CommLogCalanderSelectActivity.class, intent).setup().get();
        // With neither date set, OK cannot be clicked.
        assertFalse(activity.okButton.isClickable());
        activity.startLayout.performClick();
        pick(2020, 3, 10);
        assertEquals("2020年03月10日", activity.startTimeView.getText().toString());
        // A start date alone is not enough to enable OK.
        assertFalse(activity.okButton.isClickable());

        activity.endLayout.performClick();
        List<NumberPicker> wheels = pick(2020, 5, 1);
        // The end picker's year wheel starts at the chosen start year, 2020, which is how the end
        // is kept from coming before the start.
        assertEquals(2020, wheels.get(0).getMinValue());
        assertEquals("2020年05月01日", activity.endTimeView.getText().toString());
        assertTrue(activity.okButton.isClickable());

        activity.okButton.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareCommonLogListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("g1", list.getStringExtra("groupId"));
        // Only the yyyyMMdd part is compared, so the time of day stored in the Date extras is
        // ignored.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        assertEquals("20200310", day.format((Date) list.getSerializableExtra("startTime")));
        assertEquals("20200501", day.format((Date) list.getSerializableExtra("endTime")));
        // The OK click starts exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
