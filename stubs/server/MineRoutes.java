/*
 * Stand-in routes of the profile paths: users and their profiles, units and classes, follows,
 * blacklists, remark names, reports, frozen accounts, flower records and posts, all kept in
 * memory and changed by the requests. install() seeds a few users.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MineRoutes {
    private static final Map<StubServer, MineRoutes> INSTANCES = new WeakHashMap<>();

    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> backgrounds = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> units = new ConcurrentHashMap<>();
    public final Map<String, JsonArray> classes = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> flowers = new ConcurrentHashMap<>();
    public final Map<String, List<JsonObject>> posts = new ConcurrentHashMap<>();
    public final Map<String, String> remarks = new ConcurrentHashMap<>();
    public final Set<String> follows = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final Set<String> blacklist = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized MineRoutes of(StubServer server) {
        return INSTANCES.get(server);
    }

    static void install(StubServer server) {
        final MineRoutes data = new MineRoutes();
        synchronized (MineRoutes.class) {
            INSTANCES.put(server, data);
        }
        data.seed();
        server.route("/apis/user/profile", data::profile);
        server.route("/apis/user/background", r -> data.ok("data", new Gson().toJsonTree(data.backgrounds.get(r.param("puid")))));
        server.route("/apis/user/freeze", data::freeze);
        server.route("/apis/user/unit/classes", r -> data.ok("data", data.classes.getOrDefault(r.param("puid"), new JsonArray())));
        server.route("/apis/user/unit", r -> data.ok("data", data.units.getOrDefault(r.param("fpuid"), new JsonObject())));
        server.route("/apis/user/statistic", data::statistic);
        server.route("/apis/user/praise/count", data::praiseCount);
        server.route("/apis/user/attention", data::attention);
        server.route("/apis/user/follow", r -> data.toggle(data.follows, r, "follow"));
        server.route("/apis/user/blacklist", r -> data.toggle(data.blacklist, r, "type"));
        server.route("/apis/user/remark", data::remark);
        server.route("/apis/user/report", data::report);
        server.route("/apis/user/flower", data::flower);
        server.route("/apis/dynamic/list", data::dynamics);
    }

    public JsonObject addUser(String json) {
        JsonObject user = JsonParser.parseString(json).getAsJsonObject();
        users.put(user.get("puid").getAsString(), user);
        return user;
    }

    /** Adds count topics to puid's posts, newest first, the i-th with i praises. */
    public void addPosts(String puid, int count) {
        List<JsonObject> list = posts.computeIfAbsent(puid, k -> Collections.synchronizedList(new ArrayList<>()));
        for (int i = 0; i < count; i++) {
            int id = list.size() + 1;
            list.add(JsonParser.parseString("{\"type\":1,\"praise\":" + id + ",\"time\":" + (1000000 - id * 10L)
                    + ",\"topic\":{\"id\":" + id + ",\"title\":\"话题" + id + "\"}}").getAsJsonObject());
        }
    }

    private void seed() {
        addUser("{\"puid\":\"1001\",\"uid\":\"u1001\",\"name\":\"张三\",\"sex\":1,\"fid\":\"2001\",\"role\":1,"
                + "\"schoolname\":\"第一中学\",\"dept\":\"初二(3)班\",\"deptDesc\":[{\"fid\":\"2001\",\"deptDesc\":\"数学组\"}],"
                + "\"email\":\"zhangsan@example.com\",\"phone\":\"13800000001\"}");
        addUser("{\"puid\":\"1002\",\"uid\":\"u1002\",\"name\":\"李四\",\"sex\":0,\"fid\":\"2001\","
                + "\"schoolname\":\"第一中学\",\"dept\":\"语文老师\",\"deptDesc\":[{\"fid\":\"2001\",\"deptDesc\":\"语文组\"},"
                + "{\"fid\":\"2002\",\"deptDesc\":\"教务处\"}],\"email\":\"lisi@example.com\",\"phone\":\"13800000002\"}");
        addUser("{\"puid\":\"1003\",\"uid\":\"u1003\",\"name\":\"王五\",\"status\":-1}");
        units.put("1002", JsonParser.parseString("{\"fidList\":[2001,2002],\"configList\":["
                + "{\"fid\":2001,\"name\":\"第一中学\",\"showCollegeClass\":0},"
                + "{\"fid\":2002,\"name\":\"第二中学\",\"showCollegeClass\":1}]}").getAsJsonObject());
        classes.put("1002", JsonParser.parseString("[{\"schoolid\":\"2001\",\"group1Name\":\"初中\",\"group2Name\":\"初二\","
                + "\"group3Name\":\"3班\"},{\"schoolid\":\"2001\",\"group1Name\":\"初中\",\"group2Name\":\"初二\","
                + "\"group3Name\":\"3班\"},{\"schoolid\":\"2001\",\"group1Name\":\"初中\",\"group2Name\":\"\","
                + "\"group3Name\":\"5班\"}]").getAsJsonArray());
        flowers.put("1001", JsonParser.parseString("{\"flowers\":5,\"reads\":0}").getAsJsonObject());
        addPosts("1001", 3);
        addPosts("1002", 25);
        follows.add("1002>1001");
    }

    private String ok(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("status", true);
        answer.add(key, value);
        return answer.toString();
    }

    private static String fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("errorMsg", message);
        return answer.toString();
    }

    private JsonObject findUser(String puid, String uid) {
        if (puid != null && users.containsKey(puid)) {
            return users.get(puid);
        }
        for (JsonObject user : users.values()) {
            if (uid != null && user.has("uid") && uid.equals(user.get("uid").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private String profile(StubServer.Request r) {
        JsonObject user = findUser(r.param("fpuid"), r.param("fuid"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject profile = user.deepCopy();
        profile.addProperty("isShield", blacklist.contains(r.param("puid") + ">" + user.get("puid").getAsString()) ? 1 : 0);
        return ok("msg", profile);
    }

    private String freeze(StubServer.Request r) {
        JsonObject admin = users.get(r.param("puid"));
        JsonObject user = users.get(r.param("fpuid"));
        if (admin == null || !admin.has("role") || admin.get("role").getAsInt() != 1) {
            return fail("没有权限");
        }
        if (user == null) {
            return fail("用户不存在");
        }
        user.addProperty("sign_ban", Integer.parseInt(r.param("type")));
        return ok("data", null);
    }

    private String statistic(StubServer.Request r) {
        String puid = r.param("puid");
        long following = 0;
        long fans = 0;
        for (String pair : follows) {
            following += pair.startsWith(puid + ">") ? 1 : 0;
            fans += pair.endsWith(">" + puid) ? 1 : 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("num16", following);
        answer.addProperty("num17", fans);
        return answer.toString();
    }

    private String praiseCount(StubServer.Request r) {
        long total = 0;
        for (JsonObject post : posts.getOrDefault(r.param("fpuid"), new ArrayList<JsonObject>())) {
            total += post.get("praise").getAsLong();
        }
        JsonObject count = new JsonObject();
        count.addProperty("totalPraiseCount", total);
        return ok("data", count);
    }

    private String attention(StubServer.Request r) {
        String own = r.param("puid");
        String other = r.param("fpuid");
        JsonObject state = new JsonObject();
        state.addProperty("follower", follows.contains(own + ">" + other));
        state.addProperty("followed", follows.contains(other + ">" + own));
        return ok("data", state);
    }

    /** Adds the pair puid>fpuid to the set when the flag is 1, takes it out when it is 0. */
    private String toggle(Set<String> set, StubServer.Request r, String flag) {
        if (!users.containsKey(r.param("fpuid"))) {
            return fail("用户不存在");
        }
        String pair = r.param("puid") + ">" + r.param("fpuid");
        if ("1".equals(r.param(flag))) {
            set.add(pair);
        } else {
            set.remove(pair);
        }
        return ok("msg", null);
    }

    private String remark(StubServer.Request r) {
        if (!users.containsKey(r.param("fpuid"))) {
            return fail("用户不存在");
        }
        remarks.put(r.param("puid") + ">" + r.param("fpuid"), r.param("remark"));
        return ok("data", null);
    }

    private String report(StubServer.Request r) {
        if (!users.containsKey(r.param("id"))) {
            return fail("用户不存在");
        }
        reports.add(r.param("puid") + ">" + r.param("type") + ":" + r.param("id"));
        return ok("data", null);
    }

    private String flower(StubServer.Request r) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject count = flowers.get(r.param("fpuid"));
        if (count != null) {
            JsonObject flower = new JsonObject();
            flower.add("count", count);
            list.add(flower);
        }
        data.add("list", list);
        return ok("data", data);
    }

    /** One page of fpuid's posts, newest first, after the time given as lastValue (-1: from the top). */
    private String dynamics(StubServer.Request r) {
        long lastValue = Long.parseLong(r.param("lastValue"));
        int pageSize = Integer.parseInt(r.param("pageSize"));
        List<JsonObject> all = new ArrayList<>(posts.getOrDefault(r.param("fpuid"), new ArrayList<JsonObject>()));
        all.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray page = new JsonArray();
        int remaining = 0;
        for (JsonObject post : all) {
            if (lastValue != -1 && post.get("time").getAsLong() >= lastValue) {
                continue;
            }
            if (page.size() < pageSize) {
                page.add(post);
            } else {
                remaining++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        JsonObject last = page.size() > 0 ? page.get(page.size() - 1).getAsJsonObject() : null;
        data.addProperty("index_updateTime", remaining > 0 ? last.get("time").getAsLong() : -1);
        data.addProperty("index_Id", last != null ? last.get("topic").getAsJsonObject().get("id").getAsInt() : 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", page.size() == 0 ? "暂无动态" : "");
        answer.add("data", data);
        return answer.toString();
    }
}
