/*
 * The app's version as the requests that report it send it.
 */
package util;

public class AppVersion {
    public static final String VERSION = "1.0";
}
