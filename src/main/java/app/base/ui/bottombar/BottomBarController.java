/*
 * The bottom-bar state of one activity, here the listener that says whether the account state
 * intercepts leaving the screen.
 */
package app.base.ui.bottombar;

import core.common.library.activity.BaseActivity;
import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

import lib.app.base.ui.state.AccountStateListener;

public class BottomBarController {
    private static final Map<Activity, BottomBarController> CONTROLLERS = new WeakHashMap<>();

    private AccountStateListener accountStateListener;

    public static synchronized BottomBarController from(Activity activity) {
        BottomBarController controller = CONTROLLERS.get(activity);
        if (controller == null) {
            controller = new BottomBarController();
            CONTROLLERS.put(activity, controller);
        }
        return controller;
    }

    public void setAccountStateListener(AccountStateListener accountStateListener) {
        this.accountStateListener = accountStateListener;
    }

    private boolean visible = true;

    public static BottomBarController getInstance(BaseActivity activity) {
        return from(activity);
    }

    /** Pages opened over the screen's content hide the bar. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
