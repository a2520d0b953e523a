/*
 * Stand-in routes of the course servers that the course group chat and its screens call: linked
 * courses of a chat, the task panel config, publishing tasks and resources to a class, chapters,
 * course and class info, welcome cards, unfinished activities, online teachers and the end of a
 * student-feedback session, and the verification that the chapter server may ask for first. The
 * data lives in the public maps below; each route works on them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CourseChatRoutes {
    /** Courses by id: id, name, clazzList [{id, name, chatid}], chapterList [{id, name, layer, childList}]. */
    public static final Map<String, JsonObject> COURSES = new ConcurrentHashMap<>();
    /** Links of a chat: [{courseid, clazzid}]. */
    public static final Map<String, JsonArray> LINKS = new ConcurrentHashMap<>();
    /** The tasks of a class: [{aid, title}]; publishing marks them in PUBLISHED. */
    public static final Map<String, JsonArray> CLASS_TASKS = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> PUBLISHED = new ConcurrentHashMap<>();
    /** Resources added to a class. */
    public static final Map<String, JsonArray> CLASS_RESOURCES = new ConcurrentHashMap<>();
    /** The task panel config of a course ("" for every course without its own). */
    public static final Map<String, JsonObject> PANELS = new ConcurrentHashMap<>();
    /** Course info as a class's member sees it, by class id. */
    public static final Map<String, JsonObject> COURSE_INFO = new ConcurrentHashMap<>();
    /** Welcome cards of a group. */
    public static final Map<String, JsonArray> WELCOME = new ConcurrentHashMap<>();
    /** Activities of a group: [{id, href, viewers: [puid]}]. */
    public static final Map<String, JsonArray> ACTIVITIES = new ConcurrentHashMap<>();
    /** Online teachers of a class. */
    public static final Map<String, Integer> ONLINE_TEACHERS = new ConcurrentHashMap<>();
    /** Student-feedback sessions that were ended. */
    public static final Set<String> CLOSED_SESSIONS = ConcurrentHashMap.newKeySet();
    /** The resource library of a user (by puid). */
    public static final Map<String, JsonArray> LIBRARY = new ConcurrentHashMap<>();
    /** Users (by uid) whom the chapter server asks to verify first, with the code that unlocks them. */
    public static final Map<String, String> VERIFY_CODES = new ConcurrentHashMap<>();

    private static final Gson GSON = new Gson();

    static void install(StubServer server) {
        for (Map<?, ?> map : new Map<?, ?>[]{COURSES, LINKS, CLASS_TASKS, PUBLISHED, CLASS_RESOURCES, PANELS,
                COURSE_INFO, WELCOME, ACTIVITIES, ONLINE_TEACHERS, LIBRARY, VERIFY_CODES}) {
            map.clear();
        }
        CLOSED_SESSIONS.clear();
        server.route("/chat/course/list", request -> ok(LINKS.getOrDefault(request.param("chatId"), new JsonArray())));
        server.route("/chat/course/associate", request -> {
            JsonObject course = COURSES.get(request.param("courseId"));
            if (course == null || course.getAsJsonArray("clazzList").size() == 0) {
                return "{\"result\":0,\"msg\":\"课程没有班级\"}";
            }
            JsonObject clazz = course.getAsJsonArray("clazzList").get(0).getAsJsonObject();
            JsonObject link = new JsonObject();
            link.addProperty("courseid", request.param("courseId"));
            link.addProperty("clazzid", clazz.get("id").getAsString());
            LINKS.computeIfAbsent(request.param("chatId"), k -> new JsonArray()).add(link);
            return ok(clazz);
        });
        server.route("/chat/course/bind-clazz", request -> "{\"result\":1}");
        server.route("/course/panel", request -> {
            JsonObject panel = PANELS.getOrDefault(request.param("courseId"), PANELS.get(""));
            return panel == null ? "{\"result\":0,\"msg\":\"没有配置\"}" : ok(panel);
        });
        server.route("/course/class/tasks", request -> {
            JsonArray matching = new JsonArray();
            String keyword = request.param("keyword") == null ? "" : request.param("keyword");
            for (JsonElement task : CLASS_TASKS.getOrDefault(request.param("clazzId"), new JsonArray())) {
                if (task.getAsJsonObject().get("title").getAsString().contains(keyword)) {
                    matching.add(task);
                }
            }
            return ok(matching);
        });
        server.route("/course/task/publish", request -> {
            String aids = request.param("aids");
            if (aids == null || aids.isEmpty()) {
                return "{\"result\":0,\"errorMsg\":\"没有选择任务\"}";
            }
            List<String> published = PUBLISHED.computeIfAbsent(request.param("clazzId"), k -> new ArrayList<>());
            for (String aid : aids.split(",")) {
                published.add(aid);
            }
            return "{\"result\":1,\"msg\":\"已发布" + aids.split(",").length + "个任务\"}";
        });
        server.route("/course/task/resources", request -> {
            JsonArray resources = JsonParser.parseString(request.param("resources")).getAsJsonArray();
            if (resources.size() == 0) {
                return "{\"result\":0,\"msg\":\"没有资料\"}";
            }
            CLASS_RESOURCES.computeIfAbsent(request.param("clazzId"), k -> new JsonArray()).addAll(resources);
            return ok(newTask(request.param("clazzId"), "资料" + CLASS_RESOURCES.get(request.param("clazzId")).size()));
        });
        server.route("/course/chapter/associate", request -> {
            String ids = request.param("knowledgeIds");
            if (ids == null || ids.isEmpty()) {
                return "{\"result\":0,\"msg\":\"没有选择章节\"}";
            }
            return ok(newTask(request.param("clazzId"), "章节 " + ids));
        });
        server.route("/course/info", request -> {
            JsonObject info = COURSE_INFO.get(request.param("classId"));
            return info == null ? "{\"result\":0,\"msg\":\"班级不存在\"}" : ok(info);
        });
        server.route("/course/detail", request -> {
            JsonObject course = COURSES.get(request.param("courseId"));
            return course == null ? "{\"result\":0,\"msg\":\"课程不存在\"}" : ok(course);
        });
        server.route("/course/chapters", request -> {
            String expected = md5("[uid=" + request.param("uid") + "][courseid=" + request.param("courseId") + "][key=course]");
            if (!expected.equals(request.param("enc"))) {
                throw new SecurityException("bad signature");
            }
            if (VERIFY_CODES.containsKey(request.param("uid"))) {
                return "{\"error\":\"verify_required\",\"error_description\":\"请输入验证码\",\"verify_png_path\":"
                        + "\"/course/verify/image\",\"unlock_form_path\":\"http://study-api.example/course/verify/unlock?uid="
                        + request.param("uid") + "\",\"unlock_form_ucodename\":\"ucode\"}";
            }
            JsonObject course = COURSES.get(request.param("courseId"));
            if (course == null) {
                throw new IllegalArgumentException("no such course");
            }
            return GSON.toJson(course);
        });
        server.route("/course/verify/unlock", request -> VERIFY_CODES.remove(request.param("uid"), request.param("ucode"))
                ? "{\"result\":1,\"msg\":\"校验通过\"}" : "{\"result\":0,\"msg\":\"校验码错误\"}");
        server.route("/chat/welcome", request -> ok(WELCOME.getOrDefault(request.param("groupId"), new JsonArray())));
        server.route("/chat/active/unfinished", request -> {
            JsonArray unseen = new JsonArray();
            for (JsonElement active : ACTIVITIES.getOrDefault(request.param("groupId"), new JsonArray())) {
                if (!active.getAsJsonObject().getAsJsonArray("viewers").contains(GSON.toJsonTree(request.param("puid")))) {
                    unseen.add(active);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("count", unseen.size());
            if (unseen.size() == 1) {
                info.add("href", unseen.get(0).getAsJsonObject().get("href"));
            }
            return ok(info);
        });
        server.route("/class/online-state", request ->
                "{\"result\":1,\"data\":" + ONLINE_TEACHERS.getOrDefault(request.param("classId"), 0) + "}");
        server.route("/widget/feedback/close", request -> {
            if (request.param("sessionId") == null || !CLOSED_SESSIONS.add(request.param("sessionId"))) {
                return "{\"result\":0,\"msg\":\"活动已结束\"}";
            }
            return "{\"result\":1}";
        });
        server.route("/resource/list", request -> ok(LIBRARY.getOrDefault(request.param("puid"), new JsonArray())));
    }

    private static JsonObject newTask(String clazzId, String title) {
        JsonObject task = new JsonObject();
        JsonArray tasks = CLASS_TASKS.computeIfAbsent(clazzId, k -> new JsonArray());
        task.addProperty("aid", clazzId + "-" + (tasks.size() + 1));
        task.addProperty("title", title);
        tasks.add(task);
        return task;
    }

    private static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return GSON.toJson(answer);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
