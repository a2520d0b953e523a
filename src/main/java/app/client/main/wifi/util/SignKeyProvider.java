/*
 * The key that attendance requests are signed with. It is a setting, the app.signKey system
 * property, shared with the server that checks the signatures.
 */
package app.client.main.wifi.util;

public class SignKeyProvider {
    public static final String PROPERTY = "app.signKey";

    public static String getSignKey() {
        return System.getProperty(PROPERTY, "");
    }
}
