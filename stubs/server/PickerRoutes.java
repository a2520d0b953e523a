/*
 * Stand-in routes that the editor panel's pickers list from: the files of each user's cloud disk
 * (pan) and the groups each user belongs to, both by puid. The data lives in the public maps below.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PickerRoutes {
    /** The files of a user's cloud disk: [{resid, name, suffix, size, objectId}]. */
    public static final Map<String, JsonArray> DISK = new ConcurrentHashMap<>();
    /** The groups of a user: [{id, name, bbsid, mem_count}]. */
    public static final Map<String, JsonArray> GROUPS = new ConcurrentHashMap<>();

    static void install(StubServer server) {
        DISK.clear();
        GROUPS.clear();
        server.route("/pan/list", request -> ok(DISK.getOrDefault(request.param("puid"), new JsonArray())));
        server.route("/apis/group/myGroups", request -> ok(GROUPS.getOrDefault(request.param("puid"), new JsonArray())));
    }

    private static String ok(JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return answer.toString();
    }
}
