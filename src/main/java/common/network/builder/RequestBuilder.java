/*
 * Builds an ApiClientFactory for a base URL from a RequestConfig and a client type.
 */
package common.network.builder;

import app.api.RequestConfig;
import app.network.ApiClientFactory;

public class RequestBuilder {
    public RequestBuilder setConfig(RequestConfig config) {
        return this;
    }

    public ApiClientFactory build(ApiClientFactory.ClientType type, String baseUrl) {
        return ApiClientFactory.withBaseUrl(baseUrl);
    }
}
