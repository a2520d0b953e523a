/*
 * The app's one JSON provider (Gson) for code that turns stored JSON back into beans.
 */
package app.common.json;

import com.google.gson.Gson;

public class JsonProviderHolder {
    private static final Gson GSON = new Gson();

    /** The bean that the JSON holds; null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static Gson getGson() {
        return GSON;
    }
}
