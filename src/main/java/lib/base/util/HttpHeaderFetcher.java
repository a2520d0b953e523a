/*
 * Reads a URL's query parameters: each name with its decoded values, in order.
 */
package lib.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpHeaderFetcher {

    /**
     * LinkedHashMap keeps names in the order they first appear. Repeated names collect their
     * values: "a=1&b&a=x%20y" gives {a=[1, x y], b=[""]}.
     */
    public static Map<String, List<String>> getParams(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String query = url.getQuery();
        // Without a query the result is an empty map, never null.
        if (query == null || query.isEmpty()) {
            return params;
        }
        // An empty pair, as in "a=1&&b", yields the name "" with the value "".
        for (String pair : query.split("&")) {
            // Only the first '=' splits, so "k=a=b" gives k the value "a=b".
            int eq = pair.indexOf('=');
            // URLDecoder also turns '+' into a space.
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
        return params;
    }
}
