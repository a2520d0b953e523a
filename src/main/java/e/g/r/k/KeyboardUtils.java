/*
 * Soft-keyboard helpers. A global layout listener infers the keyboard from how much of the decor
 * view the visible frame leaves uncovered, and show and hide go through the system
 * InputMethodManager. addKeyboardListener attaches one new listener per call, and the shown code
 * never removes it. The show and hide calls ignore a null view.
 */
package e.g.r.k;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public interface OnKeyboardChangeListener {
        boolean onKeyboardChanged(Activity activity, boolean isShown, int height);
    }

    /** Tells the listener when the soft keyboard shows or hides, from the height the window loses. */
    public static void addKeyboardListener(final Activity activity, final OnKeyboardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last state reported. It starts false, so the first layout pass reports only if the
            // keyboard is already up.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // The height is the part of the decor view below the visible frame. For example, a
                // 2000px root with frame.bottom 1200 gives 800, which exceeds 500 (a quarter of
                // the root), so the keyboard counts as shown. A frame.bottom of 1900 gives 100,
                // which counts as hidden.
                int height = root.getHeight() - frame.bottom;
                boolean isShown = height > root.getHeight() / 4;
                // Reports only changes of state, not every layout pass; the listener's boolean
                // result is ignored.
                if (isShown != shown) {
                    shown = isShown;
                    listener.onKeyboardChanged(activity, isShown, height);
                }
            }
        });
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            // Hides the keyboard through the view's window token, with no flags.
            manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(View view) {
        hideSoftInput(view);
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
