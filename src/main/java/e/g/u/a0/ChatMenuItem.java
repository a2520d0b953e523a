/*
 * An entry of the chat's bottom menu: its title (a string resource, also its id) and its icon.
 */
package e.g.u.a0;

public class ChatMenuItem {
    private final int titleRes;
    private final int iconRes;

    public ChatMenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
