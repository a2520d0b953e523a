/*
 * Turns a response body into the object that a request's caller receives. The network layer calls
 * parse; a parser overrides parse, or parseResponse, to which parse hands the body by default.
 */
package app.core.base.network.parser;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class BaseResponseParser<T> {
    public T parse(ResponseBody body) throws IOException {
        return parseResponse(body);
    }

    public T parseResponse(ResponseBody body) throws IOException {
        throw new UnsupportedOperationException(getClass().getName() + " parses no body");
    }
}
