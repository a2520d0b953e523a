/*
 * JSON to and from objects with the app's Gson.
 */
package e.g.r.j;

import e.o.g.GsonProvider;

public class JsonUtils {
    public static String toJson(Object object) {
        return GsonProvider.getGson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
