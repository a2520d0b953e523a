/*
 * The app's build-time switches.
 */
package e.o;

public class AppConfig {
    /** Whether the notes feature is on. */
    public static boolean NOTE_ENABLED = true;

    /** Whether downloaded editor pages are left unused. */
    public static boolean disableCache = false;
    /** Whether uploads need the user's real-name verification first. */
    public static boolean realNameRequired = false;
    /** Whether the editor may run from the pages in AppDirs.rootDir/editor. */
    public static boolean offlineEditorEnabled = false;
    /** Non-zero: the home page requests the unit config and ads. */
    public static int homeConfigMode = 1;
    /** A fixed home page URL that replaces the invite code's one while customUrlEnabled is set. */
    public static String customUrl = "";
    public static boolean customUrlEnabled = false;
    /** Non-zero: the home title shows the invite title instead of the education. */
    public static int mode = 0;
}
