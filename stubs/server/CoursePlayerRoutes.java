/*
 * Stand-in routes of the course video server: player config, quiz, play info, progress reports
 * and quiz answers of a video; the single-client check; reports of content. The data lives in the
 * public maps below; each route works on them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoursePlayerRoutes {
    /**
     * Videos by object id: duration (ms), config {..}, reportTimeInterval (s),
     * quiz [{resourceId, startTime, description, options, answer, errorBack, errorBackTime}].
     */
    public static final Map<String, JsonObject> VIDEOS = new ConcurrentHashMap<>();
    /** Progress reports of a video: [{uid, clazzId, playingTime, type, seek, comeFrom}]. */
    public static final Map<String, JsonArray> REPORTS = new ConcurrentHashMap<>();
    /** The furthest position reported, by "uid/objectId". */
    public static final Map<String, Integer> PLAYED = new ConcurrentHashMap<>();
    /** Answers of a video: [{uid, clazzId, resourceId, answer, isRight}]. */
    public static final Map<String, JsonArray> ANSWERS = new ConcurrentHashMap<>();
    /** The client that each user watches on now. */
    public static final Map<String, String> ACTIVE_CLIENTS = new ConcurrentHashMap<>();
    /** Reported content: [{uid, type, sourceIdstr, sourceContent, reason}]. */
    public static final JsonArray CONTENT_REPORTS = new JsonArray();

    static void install(StubServer server) {
        for (Map<?, ?> map : new Map<?, ?>[]{VIDEOS, REPORTS, PLAYED, ANSWERS, ACTIVE_CLIENTS}) {
            map.clear();
        }
        while (CONTENT_REPORTS.size() > 0) {
            CONTENT_REPORTS.remove(0);
        }
        server.route("/richvideo/config", request -> withVideo(request, video -> ok(video.get("config"))));
        server.route("/richvideo/quiz", request -> withVideo(request, video -> {
            JsonArray quiz = new JsonArray();
            for (JsonElement item : video.getAsJsonArray("quiz")) {
                JsonObject shown = item.getAsJsonObject().deepCopy();
                shown.remove("answer");
                quiz.add(shown);
            }
            return ok(quiz);
        }));
        server.route("/richvideo/playinfo", request -> withVideo(request, video -> {
            JsonObject info = new JsonObject();
            info.add("reportTimeInterval", video.get("reportTimeInterval"));
            info.addProperty("playingTime", PLAYED.getOrDefault(played(request), 0));
            return ok(info);
        }));
        server.route("/richvideo/report", request -> withVideo(request, video -> {
            JsonObject report = new JsonObject();
            for (String name : new String[]{"uid", "clazzId", "playingTime", "type", "seek", "comeFrom"}) {
                report.addProperty(name, request.param(name));
            }
            REPORTS.computeIfAbsent(request.param("objectId"), k -> new JsonArray()).add(report);
            int max = PLAYED.merge(played(request), Integer.parseInt(request.param("playingTime")), Math::max);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("isPassed", max >= video.get("duration").getAsInt());
            return answer.toString();
        }));
        server.route("/richvideo/answer", request -> withVideo(request, video -> {
            for (JsonElement element : video.getAsJsonArray("quiz")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("resourceId").getAsString().equals(request.param("resourceId"))) {
                    JsonObject answer = new JsonObject();
                    for (String name : new String[]{"uid", "clazzId", "resourceId", "answer"}) {
                        answer.addProperty(name, request.param(name));
                    }
                    answer.addProperty("isRight", item.get("answer").getAsString().equals(request.param("answer")));
                    ANSWERS.computeIfAbsent(request.param("objectId"), k -> new JsonArray()).add(answer);
                    return ok(answer);
                }
            }
            return "{\"status\":0,\"msg\":\"没有这道题\"}";
        }));
        server.route("/client/active", request -> {
            ACTIVE_CLIENTS.put(request.param("uid"), request.param("clientId"));
            return "{\"result\":1}";
        });
        server.route("/client/check", request -> {
            boolean active = request.param("clientId").equals(ACTIVE_CLIENTS.get(request.param("uid")));
            return active ? "{\"active\":1}" : "{\"active\":0,\"msg\":\"您的账号已在其他设备上学习\"}";
        });
        server.route("/report/add", request -> {
            if (request.param("reason") == null || request.param("reason").trim().isEmpty()) {
                return "{\"result\":0,\"msg\":\"请填写举报原因\"}";
            }
            JsonObject report = new JsonObject();
            for (String name : new String[]{"uid", "type", "sourceIdstr", "sourceContent", "reason"}) {
                report.addProperty(name, request.param(name));
            }
            synchronized (CONTENT_REPORTS) {
                CONTENT_REPORTS.add(report);
            }
            return "{\"result\":1}";
        });
    }

    interface VideoRoute {
        String handle(JsonObject video) throws Exception;
    }

    private static String withVideo(StubServer.Request request, VideoRoute route) throws Exception {
        JsonObject video = VIDEOS.get(String.valueOf(request.param("objectId")));
        return video == null ? "{\"status\":0,\"msg\":\"视频不存在\"}" : route.handle(video);
    }

    private static String played(StubServer.Request request) {
        return request.param("uid") + "/" + request.param("objectId");
    }

    private static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("data", data);
        return answer.toString();
    }
}
