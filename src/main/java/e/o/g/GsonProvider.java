/*
 * The app's one Gson instance.
 */
package e.o.g;

import com.google.gson.Gson;

/**
 * getGson and get return the same Gson, built once when the class loads.
 */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson get() {
        return GSON;
    }
}
