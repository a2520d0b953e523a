/*
 * Stand-in route of the search server's suggestions: the words it knows that contain the typed
 * keyword (case aside), in the order they were added. Tests reach the words through
 * SearchRoutes.of(server).
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class SearchRoutes {
    private static final Map<StubServer, SearchRoutes> BY_SERVER = new WeakHashMap<>();

    /** The words that suggestions are taken from. */
    public final List<String> words = new ArrayList<>();

    static void install(StubServer server) {
        SearchRoutes routes = new SearchRoutes();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, routes);
        }
        server.route("/mobile/searchTips", routes::tips);
    }

    public static SearchRoutes of(StubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    synchronized String tips(StubServer.Request request) {
        String keyword = request.param("keyword") == null ? "" : request.param("keyword").toLowerCase(Locale.ROOT);
        List<String> tips = new ArrayList<>();
        for (String word : words) {
            if (word.toLowerCase(Locale.ROOT).contains(keyword)) {
                tips.add(word);
            }
        }
        return new Gson().toJson(tips);
    }
}
