/*
 * Shows a popup right below its anchor view.
 */
package base.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupPositioner {

    public static void show(Activity activity, View anchor, PopupWindow popupWindow) {
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(anchor);
    }
}
