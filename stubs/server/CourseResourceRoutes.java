/*
 * Stand-in routes of the course server for a teacher's course resources: a folder's resources a
 * page at a time, saving their order, deleting, moving into another folder, and the course's
 * folders. The data lives in RESOURCES, in display order: {dataId, courseId, folderId ("-1" for
 * the root), cataid, cataName, key, content}; a folder's key is its id.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseResourceRoutes {
    public static final List<JsonObject> RESOURCES = Collections.synchronizedList(new ArrayList<>());
    private static final String FOLDER_CATA = "100000017";

    static void install(StubServer server) {
        RESOURCES.clear();
        server.route("/course/resource/list", request -> {
            List<JsonObject> rows = select(request.param("courseId"), folder(request.param("rootId")));
            int size = Integer.parseInt(request.param("pageSize"));
            int from = Math.min(rows.size(), (Integer.parseInt(request.param("page")) - 1) * size);
            return ok(rows.subList(from, Math.min(rows.size(), from + size)));
        });
        server.route("/course/resource/folders", request -> {
            List<JsonObject> folders = new ArrayList<>();
            for (JsonObject row : select(request.param("courseId"), null)) {
                if (FOLDER_CATA.equals(row.get("cataid").getAsString())) {
                    folders.add(row);
                }
            }
            return ok(folders);
        });
        server.route("/course/resource/sort", request -> {
            synchronized (RESOURCES) {
                List<JsonObject> sorted = byIds(null, request.param("ids"));
                if (sorted == null) {
                    return fail("资料不存在");
                }
                List<Integer> places = new ArrayList<>();
                for (JsonObject row : sorted) {
                    places.add(RESOURCES.indexOf(row));
                }
                Collections.sort(places);
                for (int i = 0; i < places.size(); i++) {
                    RESOURCES.set(places.get(i), sorted.get(i));
                }
            }
            return "{\"result\":1,\"msg\":\"排序成功\"}";
        });
        server.route("/course/resource/delete", request -> {
            synchronized (RESOURCES) {
                List<JsonObject> rows = byIds(request.param("courseId"), request.param("ids"));
                if (rows == null) {
                    return fail("资料不存在");
                }
                RESOURCES.removeAll(rows);
            }
            return "{\"result\":1,\"msg\":\"删除成功\"}";
        });
        server.route("/course/resource/move", request -> {
            String courseId = request.param("courseId");
            String target = folder(request.param("folderId"));
            synchronized (RESOURCES) {
                List<JsonObject> rows = byIds(courseId, request.param("ids"));
                if (rows == null) {
                    return fail("资料不存在");
                }
                JsonObject targetFolder = byKey(courseId, target);
                if (!target.equals("-1") && (targetFolder == null || rows.contains(targetFolder))) {
                    return fail("目标文件夹不存在");
                }
                for (JsonObject row : rows) {
                    row.addProperty("folderId", target);
                }
            }
            return "{\"result\":1,\"msg\":\"移动成功\"}";
        });
    }

    private static String folder(String id) {
        return id == null || id.isEmpty() ? "-1" : id;
    }

    /** The rows of a course, in order; with a folder, only those in it. */
    private static List<JsonObject> select(String courseId, String folderId) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (RESOURCES) {
            for (JsonObject row : RESOURCES) {
                if (row.get("courseId").getAsString().equals(courseId)
                        && (folderId == null || row.get("folderId").getAsString().equals(folderId))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The rows with the given comma-separated data ids, in that order (of one course, if given); null if one is missing. */
    private static List<JsonObject> byIds(String courseId, String ids) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject found = null;
            for (JsonObject row : RESOURCES) {
                if (row.get("dataId").getAsString().equals(id)
                        && (courseId == null || row.get("courseId").getAsString().equals(courseId))) {
                    found = row;
                }
            }
            if (found == null) {
                return null;
            }
            rows.add(found);
        }
        return rows.isEmpty() ? null : rows;
    }

    private static JsonObject byKey(String courseId, String key) {
        for (JsonObject row : select(courseId, null)) {
            if (FOLDER_CATA.equals(row.get("cataid").getAsString()) && row.get("key").getAsString().equals(key)) {
                return row;
            }
        }
        return null;
    }

    private static String ok(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return answer.toString();
    }

    private static String fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("errorMsg", message);
        return answer.toString();
    }
}
