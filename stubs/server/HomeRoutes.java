/*
 * Stand-in routes of the home tab's servers: the unit's home config, the recommended ads, the
 * reading channels and their resources, and the time the recommendations last changed. The data
 * lives in this object; tests reach it through HomeRoutes.of(server).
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
