/*
 * The base address of the study server's pages.
 */
package app.core.net.config;

public class ApiConfig {
    public static final String BASE_URL = "https://study-api.example/";
}
