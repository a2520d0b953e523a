/*
 * Shows short toasts; the boolean forms show a long one when it is true.
 */
package app.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(Context context, String text, boolean longDuration) {
        // Null context, null text and empty text show nothing.
        if (context != null && text != null && !text.isEmpty()) {
            Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text, false);
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showShort(Context context, String text) {
        show(context, text, false);
    }

    public static void showLong(Context context, String text) {
        show(context, text, true);
    }

    /**
     * getString runs before show's checks, so the resource-id forms need a non-null context.
     */
    public static void showMessage(Context context, int resId) {
        show(context, context.getString(resId), false);
    }

    public static void showText(Context context, String text) {
        show(context, text, false);
    }

    public static void showRes(Context context, int resId) {
        show(context, context.getString(resId), false);
    }

    /**
     * Like showMessage(Context, int), this resolves the text first and then shows it short.
     */
    public static void show(Context context, int textId) {
        show(context, context.getString(textId));
    }

    /**
     * With showLong, the only forms here that show the long toast unconditionally.
     */
    public static void showLongText(Context context, String text) {
        show(context, text, true);
    }

    public static void showTip(Context context, String text) {
        show(context, text, false);
    }

    /**
     * Failures show short like any other message.
     */
    public static void showFailure(Context context, String text) {
        show(context, text, false);
    }

    public static void showMessage(Context context, String text) {
        show(context, text, false);
    }

    public static void showResource(Context context, int resId) {
        show(context, context.getString(resId), false);
    }
}
