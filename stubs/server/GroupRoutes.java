/*
 * Stand-in routes of the group server: the labels of each topic board (bbsid), listed, saved
 * (added, or renamed by uuid) and deleted; the topics, written (one per uuid), edited by uuid and
 * read back for editing; the replies of each topic, added (numbered by floor) or edited by reply id.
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
        installTopics(server);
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

    /** Topics by uuid: the fields of the form they were written with, and their id. */
    static void installTopics(StubServer server) {
        Map<String, Map<String, String>> topics = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger();
        server.route("/apis/topic/addTopic", request -> {
            if (isEmptyTopic(request)) {
                return "{\"result\":0,\"errorMsg\":\"内容不能为空\"}";
            }
            if (topics.containsKey(request.param("uuid"))) {
                return "{\"result\":0,\"errorMsg\":\"话题已发表\"}";
            }
            Map<String, String> topic = new ConcurrentHashMap<>(request.params);
            topic.put("id", String.valueOf(ids.incrementAndGet()));
            topics.put(request.param("uuid"), topic);
            return "{\"result\":1,\"msg\":\"发表成功\",\"data\":{\"topicId\":" + topic.get("id") + "}}";
        });
        server.route("/apis/topic/updateTopic", request -> {
            Map<String, String> topic = topics.get(String.valueOf(request.param("topicUUID")));
            if (topic == null) {
                return "{\"result\":0,\"errorMsg\":\"话题不存在\"}";
            }
            if (isEmptyTopic(request)) {
                return "{\"result\":0,\"errorMsg\":\"内容不能为空\"}";
            }
            topic.putAll(request.params);
            return "{\"result\":1,\"msg\":\"修改成功\",\"data\":{\"topicId\":" + topic.get("id") + "}}";
        });
        server.route("/apis/topic/getTopicBody", request -> {
            Map<String, String> topic = topics.get(String.valueOf(request.param("topicUUID")));
            if (topic == null) {
                return "{\"result\":0,\"errorMsg\":\"话题不存在\"}";
            }
            Map<String, Object> body = new java.util.HashMap<>();
            body.put("id", Long.valueOf(topic.get("id")));
            body.put("uuid", topic.get("uuid"));
            body.put("title", topic.get("topicTitle"));
            body.put("text_content", topic.get("topicContent"));
            body.put("label", topic.get("label"));
            List<Map<String, String>> images = new ArrayList<>();
            for (String url : topic.getOrDefault("files_url", "").split(";")) {
                if (!url.isEmpty()) {
                    images.add(java.util.Collections.singletonMap("imgUrl", url));
                }
            }
            body.put("img_data", images);
            return "{\"result\":1,\"data\":" + new com.google.gson.Gson().toJson(body) + "}";
        });
    }

    private static boolean isEmptyTopic(StubServer.Request request) {
        for (String field : new String[]{"topicTitle", "topicContent", "rtf_content", "attachment"}) {
            if (request.param(field) != null && !request.param(field).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String json(String[] label) {
        return "{\"uuid\":\"" + label[0] + "\",\"name\":\"" + label[1].replace("\"", "\\\"") + "\"}";
    }
}
