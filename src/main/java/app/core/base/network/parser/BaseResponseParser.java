/*
 * Turns a response body into the object that a request's caller receives.
 */
package app.core.base.network.parser;

import java.io.IOException;

import okhttp3.ResponseBody;

public interface BaseResponseParser<T> {
    T parse(ResponseBody body) throws IOException;
}
