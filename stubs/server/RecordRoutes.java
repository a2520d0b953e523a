/*
 * Stand-in routes of the record and recommendation servers: the user's common records (add, pin,
 * delete, reorder, batch delete), the recommended resources paged for the records tab, the history
 * of viewed recommendations and the tree of all channels. The data lives in this
 * object; tests reach it through RecordRoutes.of(server).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecordRoutes {
    private static final Map<StubServer, RecordRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    public static class Record {
        public String cataid;
        public String key;
        public String content;
        public int top;
    }

    /** The user's common records in their order. */
    public final List<Record> records = new ArrayList<>();
    /** The resources that the recommendation server offers, in its order. */
    public final List<Map<String, String>> recommended = new ArrayList<>();
    /** The recommended resources that the user viewed, latest first. */
    public final List<Map<String, String>> history = new ArrayList<>();
    /** Every channel that the channel screen offers: id and channel (its name). */
    public final List<Map<String, Object>> channels = new ArrayList<>();

    static void install(StubServer server) {
        RecordRoutes routes = new RecordRoutes();
        BY_SERVER.put(server, routes);
        server.route("/apis/recent/addCommonUse.jspx", routes::addCommonUse);
        server.route("/apis/recent/delRecord.jspx", routes::delRecord);
        server.route("/apis/recent/batchDelRecords.jspx", routes::batchDelRecords);
        server.route("/apis/recent/orderRecord.jspx", routes::orderRecord);
        server.route("/apis/data/getIdxSourceFromRecElnoRen", routes::recommend);
        server.route("/api/v1/recommend/resource/history", routes::history);
        server.route("/api/v1/channel/treeDatas", routes::channelTree);
    }

    public static RecordRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    public synchronized Record find(String cataid, String key) {
        for (Record record : records) {
            if (record.cataid.equals(cataid) && record.key.equals(key)) {
                return record;
            }
        }
        return null;
    }

    /** Adds a resource to the common records, or changes its top sign (field top, default 1). */
    synchronized String addCommonUse(StubServer.Request request) {
        String cataid = request.param("cataid");
        String key = request.param("key");
        if (cataid == null || key == null) {
            return "{\"result\":0,\"msg\":\"cataid and key are needed\"}";
        }
        Record record = find(cataid, key);
        if (record == null) {
            record = new Record();
            record.cataid = cataid;
            record.key = key;
            records.add(record);
        }
        if (request.param("content") != null) {
            record.content = request.param("content");
        }
        record.top = request.param("top") == null ? 1 : Integer.parseInt(request.param("top"));
        return "{\"result\":1,\"msg\":\"ok\"}";
    }

    synchronized String delRecord(StubServer.Request request) {
        Record record = find(request.param("cataid"), request.param("key"));
        if (record == null) {
            return "{\"result\":0,\"msg\":\"no such record\"}";
        }
        records.remove(record);
        return "{\"result\":1,\"msg\":\"ok\"}";
    }

    synchronized String batchDelRecords(StubServer.Request request) {
        int deleted = 0;
        for (JsonElement item : list(request.param("delList"))) {
            Record record = find(field(item, "cataid"), field(item, "key"));
            if (record != null) {
                records.remove(record);
                deleted++;
            }
        }
        return "{\"result\":1,\"msg\":\"" + deleted + " deleted\"}";
    }

    /** Puts the listed records first, in the listed order; the others follow as they were. */
    synchronized String orderRecord(StubServer.Request request) {
        List<Record> ordered = new ArrayList<>();
        for (JsonElement item : list(request.param("channelList"))) {
            Record record = find(field(item, "cataid"), field(item, "key"));
            if (record != null && !ordered.contains(record)) {
                ordered.add(record);
            }
        }
        records.removeAll(ordered);
        records.addAll(0, ordered);
        return "{\"result\":1}";
    }

    /** Page cpage (from 1) of size recommended resources, with the page count. */
    synchronized String recommend(StubServer.Request request) {
        int page = Integer.parseInt(request.param("cpage"));
        int size = Integer.parseInt(request.param("size"));
        int pageCount = (recommended.size() + size - 1) / size;
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, recommended.size()); i++) {
            list.add(recommended.get(i));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageCount", pageCount);
        data.put("list", list);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("data", data);
        return GSON.toJson(answer);
    }

    /** Page page (from 1) of size entries of the history. */
    synchronized String history(StubServer.Request request) {
        int size = Integer.parseInt(request.param("size"));
        int from = Math.min(history.size(), (Integer.parseInt(request.param("page")) - 1) * size);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", true);
        answer.put("data", new ArrayList<>(history.subList(from, Math.min(history.size(), from + size))));
        return GSON.toJson(answer);
    }

    synchronized String channelTree(StubServer.Request request) {
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("list", channels);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", true);
        answer.put("data", tree);
        return GSON.toJson(answer);
    }

    private static JsonArray list(String json) {
        return json == null ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
    }

    private static String field(JsonElement item, String name) {
        JsonObject object = item.getAsJsonObject();
        return object.has(name) ? object.get(name).getAsString() : null;
    }
}
