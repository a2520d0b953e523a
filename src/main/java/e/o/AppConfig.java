/*
 * The app's build-time switches.
 */
package e.o;

public class AppConfig {
    /** Whether the notes feature is on. */
    public static boolean NOTE_ENABLED = true;

    /** Whether downloaded editor pages are left unused. */
    public static boolean disableCache = false;
    /** Whether the editor may run from the pages in AppDirs.rootDir/editor. */
    public static boolean offlineEditorEnabled = false;
}
