/*
 * Stand-in routes of the home tab's servers: the account's unit invite codes and education, the
 * unit's home config, the recommended ads, the reading channels and their resources, and the time
 * the recommendations last changed. The data lives in this object; tests reach it through
 * HomeRoutes.of(server).
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HomeRoutes {
    private static final Map<StubServer, HomeRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    public static class Channel {
        public int id;
        public String channel;

        Channel(int id, String channel) {
            this.id = id;
            this.channel = channel;
        }
    }

    public static class Resource {
        public String cataid;
        public String key;
        public String content;
    }

    /** Ads: whether the header shows search, and the search page's address. */
    public int isSearch = 1;
    public String searchUrl;
    /** Unit (fid) to its micro-service entry. */
    public final Map<String, String> weiServers = new LinkedHashMap<>();
    /** The subscribed channels, in order. */
    public final List<Channel> channels = new ArrayList<>();
    public final Map<Integer, List<Resource>> resources = new LinkedHashMap<>();
    /** Each account's (uid's) unit invite codes, as the home-config call lists them. */
    public final Map<String, List<Map<String, Object>>> inviteCodes = new LinkedHashMap<>();
    /** Each account's (puid's) stage of education. */
    public final Map<String, String> educations = new LinkedHashMap<>();
    /** Each account's (uid's) contact groups: id and name. */
    public final Map<String, List<Map<String, Object>>> contactGroups = new LinkedHashMap<>();
    /** Notes shared in a note group, by "id/groupId" (groupId empty for the fixed groups). */
    public final Map<String, List<Map<String, Object>>> groupNotes = new LinkedHashMap<>();
    /** When a resource was last added; 0 before any. */
    public long lastChange;

    static void install(StubServer server) {
        HomeRoutes home = new HomeRoutes();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, home);
        }
        server.route("/apis/data/getAdsRecommend", home::ads);
        server.route("/siteInter/getSiteType", home::siteType);
        server.route("/api/v1/recommend/channel/list", home::channelList);
        server.route("/api/v1/recommend/timestamp", home::timestamp);
        server.route("/api/v1/channel/getResources", home::channelResources);
        server.route("/apis/right/getHomeConfigByUid.jspx", home::homeConfig);
        server.route("/apis/user/getEducation", home::education);
        server.route("/apis/contacts/getGroups", home::contactGroups);
        server.route("/apis/note/groupNotes", home::groupNotes);
    }

    public static HomeRoutes of(StubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    public synchronized void addChannel(int id, String name) {
        channels.add(new Channel(id, name));
    }

    public synchronized void addResource(int channelId, String key, String content) {
        Resource resource = new Resource();
        resource.cataid = "100000001";
        resource.key = key;
        resource.content = content;
        List<Resource> list = resources.get(channelId);
        if (list == null) {
            list = new ArrayList<>();
            resources.put(channelId, list);
        }
        list.add(0, resource);
        lastChange = Math.max(lastChange + 1, System.currentTimeMillis());
    }

    /** Adds a unit to the account's invite codes; an active one makes the others inactive. */
    public synchronized void addInviteCode(String uid, String dwcode, String name, long fid, boolean active, String weburl) {
        List<Map<String, Object>> codes = inviteCodes.get(uid);
        if (codes == null) {
            codes = new ArrayList<>();
            inviteCodes.put(uid, codes);
        }
        if (active) {
            for (Map<String, Object> code : codes) {
                code.put("isActive", 0);
            }
        }
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("dwcode", dwcode);
        code.put("displayname", name);
        code.put("fid", fid);
        code.put("isActive", active ? 1 : 0);
        code.put("weburl", weburl);
        codes.add(code);
    }

    private synchronized String homeConfig(StubServer.Request request) {
        List<Map<String, Object>> codes = inviteCodes.get(request.param("uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", codes == null ? new ArrayList<>() : codes);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("data", data);
        return GSON.toJson(answer);
    }

    public synchronized void addContactGroup(String uid, long id, String name) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", id);
        group.put("name", name);
        listOf(contactGroups, uid).add(group);
    }

    /** Shares a note in a note group (id 1 all, 13 same unit, 3 a contact group with its groupId). */
    public synchronized void shareNote(int groupType, String groupId, String title) {
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("cid", String.valueOf(groupNotes.size() + 1));
        note.put("title", title);
        listOf(groupNotes, groupType + "/" + (groupId == null ? "" : groupId)).add(0, note);
    }

    private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> lists, String key) {
        List<Map<String, Object>> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    private synchronized String contactGroups(StubServer.Request request) {
        List<Map<String, Object>> groups = listOf(contactGroups, request.param("uid"));
        int size = Integer.parseInt(request.param("pageSize"));
        int from = Math.min(groups.size(), (Integer.parseInt(request.param("page")) - 1) * size);
        return list(new ArrayList<>(groups.subList(from, Math.min(groups.size(), from + size))));
    }

    private synchronized String groupNotes(StubServer.Request request) {
        String groupId = request.param("groupId");
        return list(new ArrayList<>(listOf(groupNotes, request.param("id") + "/" + (groupId == null ? "" : groupId))));
    }

    private static String list(List<?> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("data", data);
        return GSON.toJson(answer);
    }

    private synchronized String education(StubServer.Request request) {
        String education = educations.get(request.param("puid"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", education == null ? 0 : 1);
        if (education != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("educationName", education);
            answer.put("data", data);
        }
        return GSON.toJson(answer);
    }

    private synchronized String ads(StubServer.Request request) {
        Map<String, Object> ads = new LinkedHashMap<>();
        ads.put("isSearch", isSearch);
        ads.put("searchUrl", searchUrl);
        return GSON.toJson(ads);
    }

    private synchronized String siteType(StubServer.Request request) {
        String weiServer = weiServers.get(request.param("fid"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", weiServer == null ? 0 : 1);
        if (weiServer != null) {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("weiSever", weiServer);
            answer.put("data", config);
        }
        return GSON.toJson(answer);
    }

    private synchronized String channelList(StubServer.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("subscribed", channels);
        return answer(true, data);
    }

    private synchronized String timestamp(StubServer.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("timestamp", lastChange);
        return answer(true, data);
    }

    private synchronized String channelResources(StubServer.Request request) {
        List<Resource> list = resources.get(Integer.parseInt(request.param("channelId")));
        List<Resource> all = list == null ? new ArrayList<Resource>() : list;
        int size = Integer.parseInt(request.param("size"));
        int from = Math.min(all.size(), (Integer.parseInt(request.param("page")) - 1) * size);
        return answer(true, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private static String answer(boolean status, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("data", data);
        return GSON.toJson(answer);
    }
}
