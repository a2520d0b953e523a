/*
 * Tests how CPermissions.request and PermissionPromptDialog work together. When some requested
 * permissions are missing, request returns false and shows the dialog listing only those, each as
 * a bold title followed by its description. Confirming closes the dialog and asks the system for
 * the missing permissions under the caller's request code. The second test drives the dialog's
 * callback directly.
 */
package ui.permission.prompt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.permissions.CPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptDialogTest {

    @Test
    public void explainsTheMissingPermissionsBeforeAskingForThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Camera is already granted, so of the three permissions asked for only location and
        // microphone are missing, which gives the two rows checked below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(CPermissions.request(activity, 7, CPermissions.CAMERA, CPermissions.LOCATION, CPermissions.MICROPHONE));

        PermissionPromptDialog dialog = (PermissionPromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.contentLayout.getChildCount());
        TextView first = (TextView) dialog.contentLayout.getChildAt(0);
        String title = activity.getString(R.string.permission_location);
        assertEquals(title + activity.getString(R.string.permission_location_desc), first.getText().toString());
        Spanned text = (Spanned) first.getText();
        // The single bold span ends where the title ends, so only the title part of the row is
        // bold.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(title.length(), text.getSpanEnd(bold));

        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        // Only the missing permissions are asked for, in the order given to request.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO},
                asked.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once location is also granted, a request for camera and location returns true and shows
        // no dialog.
        assertTrue(CPermissions.request(activity, 8, CPermissions.CAMERA, CPermissions.LOCATION));
    }

    @Test
    public void dismissingTellsTheCallbackOnceAndConfirmLeavesItOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionPromptDialog dialog = new PermissionPromptDialog(activity);
        // calls[0] counts onConfirm and calls[1] counts onDismiss.
        int[] calls = new int[2];
        dialog.setCallback(new PermissionPromptDialog.PromptCallback() {
            @Override
            public void onConfirm() {
                calls[0]++;
            }

            @Override
            public void onDismiss() {
                calls[1]++;
            }
        });
        dialog.showPermissions(Collections.singletonList(CPermissions.STORAGE));
        // Confirming calls onConfirm but leaves this directly built dialog showing.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Android delivers a dialog's dismiss listener through a main-looper message, so the
        // looper is run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing and dismissing a second time adds no onDismiss call, so the callback hears of
        // dismissal only once.
        assertArrayEquals(new int[]{1, 1}, calls);
    }
}
