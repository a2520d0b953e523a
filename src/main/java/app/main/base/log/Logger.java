/*
 * Thin wrappers over android.util.Log at the info, debug and error levels. Both log methods and
 * debug write debug-level lines, and the tagless log uses the tag "Logger".
 */
package app.main.base.log;

import android.util.Log;

/** The app's log lines, tagged. */
public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String message) {
        log("Logger", message);
    }
}
