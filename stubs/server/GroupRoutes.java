/*
 * Stand-in routes of the group server: the labels of each topic board (bbsid), listed, saved
 * (added, or renamed by uuid) and deleted; the replies of each topic, added (numbered by floor) or
 * edited by reply id.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupRoutes {

    static void install(StubServer server) {
        installReplies(server);
        Map<String, List<String[]>> labels = new ConcurrentHashMap<>();
        server.route("/apis/label/getLabels", request -> {
            StringBuilder data = new StringBuilder();
            for (String[] label : labels.getOrDefault(request.param("bbsid"), new ArrayList<>())) {
                data.append(data.length() == 0 ? "" : ",").append(json(label));
            }
            return "{\"result\":1,\"data\":[" + data + "]}";
        });
        server.route("/apis/label/saveLabel", request -> {
            List<String[]> board = labels.computeIfAbsent(request.param("bbsid"), bbsid -> new CopyOnWriteArrayList<>());
            String name = request.param("name");
            for (String[] label : board) {
                if (label[1].equals(name)) {
                    return "{\"result\":0,\"errorMsg\":\"标签已存在\"}";
                }
            }
            String uuid = request.param("uuid");
            if (uuid == null) {
                String[] label = {UUID.randomUUID().toString(), name};
                board.add(label);
                return "{\"result\":1,\"data\":" + json(label) + "}";
            }
            for (String[] label : board) {
                if (label[0].equals(uuid)) {
                    label[1] = name;
                    return "{\"result\":1,\"data\":" + json(label) + "}";
                }
            }
            return "{\"result\":0,\"errorMsg\":\"标签不存在\"}";
        });
        server.route("/apis/label/deleteLabels", request -> {
            List<String> uuids = Arrays.asList(request.param("labelUuids").split(","));
            List<String[]> board = labels.getOrDefault(request.param("bbsid"), new ArrayList<>());
            int deleted = 0;
            for (String[] label : board) {
                if (uuids.contains(label[0])) {
                    board.remove(label);
                    deleted++;
                }
            }
            if (deleted == 0) {
                return "{\"result\":0,\"errorMsg\":\"标签不存在\"}";
            }
            return "{\"result\":1,\"msg\":\"删除成功\",\"data\":\"" + deleted + "\"}";
        });
    }

    /** Replies of each topic (by topicUUID): id, uuid, content; an edit (rid) changes the reply in place. */
    static void installReplies(StubServer server) {
        Map<String, List<String[]>> replies = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger();
        server.route("/apis/topic/reply", request -> {
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                return "{\"result\":0,\"errorMsg\":\"回复内容为空\"}";
            }
            String topic = request.param("topicUUID") != null ? request.param("topicUUID") : request.param("topicId");
            List<String[]> topicReplies = replies.computeIfAbsent(topic, key -> new CopyOnWriteArrayList<>());
            String[] reply = null;
            for (List<String[]> list : replies.values()) {
                for (String[] old : list) {
                    if (old[0].equals(request.param("rid"))) {
                        topicReplies = list;
                        reply = old;
                        reply[2] = content;
                    }
                }
            }
            if (reply == null) {
                reply = new String[]{String.valueOf(ids.incrementAndGet()), UUID.randomUUID().toString(), content};
                topicReplies.add(reply);
            }
            return "{\"result\":1,\"data\":{\"replyId\":" + reply[0] + ",\"floor\":" + (topicReplies.indexOf(reply) + 1)
                    + ",\"content\":" + new com.google.gson.Gson().toJson(content)
                    + ",\"reply\":{\"uuid\":\"" + reply[1] + "\",\"score\":0}}}";
        });
    }

    private static String json(String[] label) {
        return "{\"uuid\":\"" + label[0] + "\",\"name\":\"" + label[1].replace("\"", "\\\"") + "\"}";
    }
}
