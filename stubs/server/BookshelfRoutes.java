/*
 * Stand-in route of the cloud bookshelf (apis/bookshelf/sync): each user's cloud shelf, by book
 * ssid, which the app's queued shelf changes update (operate 1 adds a book with its extras, 2
 * removes it).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookshelfRoutes {

    /** The cloud shelf of each uid: ssid -> extras. */
    public static final Map<String, Map<String, String>> SHELVES = new ConcurrentHashMap<>();

    static void install(StubServer server) {
        server.route("/apis/bookshelf/sync", request -> {
            JsonObject answer = new JsonObject();
            for (JsonElement element : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonObject sync = element.getAsJsonObject();
                Map<String, String> shelf = SHELVES.computeIfAbsent(sync.get("uid").getAsString(),
                        uid -> new ConcurrentHashMap<>());
                String key = sync.get("key").getAsString();
                if (sync.get("operate").getAsInt() == 1) {
                    shelf.put(key, sync.has("content") ? sync.get("content").getAsString() : "");
                } else {
                    shelf.remove(key);
                }
            }
            answer.addProperty("result", 1);
            return answer.toString();
        });
    }
}
