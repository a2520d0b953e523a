/*
 * Stand-in routes of the rich-text editor's helper services: the active count of PPT activities
 * (widget/apis/ppt/getPptActiveNum) and the status of live broadcasts (apis/live/getStatus). The
 * server holds both in the maps below, filled by whoever runs the PPT activities and broadcasts.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorRoutes {

    /** Active count by PPT activity id. */
    public static final Map<String, Integer> PPT_ACTIVE_NUM = new ConcurrentHashMap<>();
    /** Status by live id: 0 not started, 1 live, 2 ended; and the viewers of a live one. */
    public static final Map<String, int[]> LIVE_STATUS = new ConcurrentHashMap<>();

    static void install(StubServer server) {
        server.route("/widget/apis/ppt/getPptActiveNum", request -> {
            JsonObject counts = new JsonObject();
            for (String id : request.param("activeIds").split(",")) {
                if (!id.isEmpty()) {
                    counts.addProperty(id, PPT_ACTIVE_NUM.getOrDefault(id, 0));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("data", counts.toString());
            return answer.toString();
        });
        server.route("/apis/live/getStatus", request -> {
            String liveId = request.param("liveId");
            int[] status = LIVE_STATUS.get(liveId);
            JsonObject data = new JsonObject();
            data.addProperty("liveId", liveId);
            data.addProperty("status", status == null ? 0 : status[0]);
            data.addProperty("viewerCount", status == null ? 0 : status[1]);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", status == null ? 0 : 1);
            answer.add("data", data);
            return answer.toString();
        });
    }
}
