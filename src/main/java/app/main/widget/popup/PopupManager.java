package app.main.widget.popup;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/** Keeps the popups that screens open; closed ones are dropped at the next add. */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void add(PopupWindow popup) {
        for (int index = popups.size() - 1; index >= 0; index--) {
            if (!popups.get(index).isShowing()) {
                popups.remove(index);
            }
        }
        popups.add(popup);
    }
}
