/*
 * Hosts of the app's servers.
 */
package e.g.j.f;

public class ServerHosts {
    public static final String MOOC_HOST = "https://mooc-api.example/";
}
