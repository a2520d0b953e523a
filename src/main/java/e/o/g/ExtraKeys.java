/*
 * Extra names shared by the pickers: the album's selection mode.
 */
package e.o.g;

public class ExtraKeys {
    public static final String KEY_SELECT_MODE = "selectMode";
    public static final String ALBUM_MODE = KEY_SELECT_MODE;
    public static final String KEY_MODE = KEY_SELECT_MODE;
}
