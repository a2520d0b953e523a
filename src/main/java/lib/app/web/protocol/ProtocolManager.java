/*
 * Hands out the app's web helpers, such as the launcher that opens a web link in the web viewer.
 */
package lib.app.web.protocol;

import app.web.WebLauncher;

public class ProtocolManager {
    private static final ProtocolManager INSTANCE = new ProtocolManager();

    private final WebLauncher webLauncher = new WebLauncher();

    public static ProtocolManager getInstance() {
        return INSTANCE;
    }

    public WebLauncher getWebLauncher() {
        return webLauncher;
    }
}
