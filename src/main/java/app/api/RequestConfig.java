/*
 * Settings of a request built through RequestBuilder; the defaults serve every caller.
 */
package app.api;

public class RequestConfig {
}
