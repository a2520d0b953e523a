/*
 * The app's build-time switches.
 */
package e.o;

public class AppConfig {
    /** Whether the notes feature is on. */
    public static boolean NOTE_ENABLED = true;
}
