/*
 * Stand-in route of the recommendation server for the native activity page: the resources it
 * recommends, each under its category id, listed by category ("-1": all of them). Tests reach
 * the data through ActiveRoutes.of(server).
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActiveRoutes {
    private static final Map<StubServer, ActiveRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    /** The recommended resources in their order: cataid, key and content (JSON text). */
    public final List<Map<String, String>> resources = new ArrayList<>();

    static void install(StubServer server) {
        ActiveRoutes routes = new ActiveRoutes();
        BY_SERVER.put(server, routes);
        server.route("/apis/home/getIdxSourceWfwRecommend.jspx", routes::recommend);
    }

    public static ActiveRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    public synchronized void add(String cataid, String key, Object content) {
        Map<String, String> resource = new LinkedHashMap<>();
        resource.put("cataid", cataid);
        resource.put("key", key);
        resource.put("content", GSON.toJson(content));
        resources.add(resource);
    }

    synchronized String recommend(StubServer.Request request) {
        String cataid = request.param("cataid");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> resource : resources) {
            if ("-1".equals(cataid) || resource.get("cataid").equals(cataid)) {
                found.add(resource);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", 1);
        body.put("data", found);
        return GSON.toJson(body);
    }
}
