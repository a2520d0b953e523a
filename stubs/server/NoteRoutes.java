/*
 * Stand-in routes of the notes service (apis/note/*, apis/subject/*, apis/todo/*) and of the
 * offline editor's update service (apis/editor/*). Notes, notebooks, drafts, the recycle bin and
 * praises are kept per user (puid) in memory. Editor packages are files that the server holds
 * under /apis/editor/editor-<version>.zip; the newest one is offered.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NoteRoutes {

    /** One user's data. */
    static class Store {
        final Map<String, JsonObject> notes = new LinkedHashMap<>();
        final Map<String, JsonObject> noteBooks = new LinkedHashMap<>();
        final Map<String, JsonObject> drafts = new LinkedHashMap<>();
        final List<JsonObject> recycleBin = new ArrayList<>();
        final List<String> subject = new ArrayList<>();
        final List<String> todos = new ArrayList<>();
    }

    static void install(StubServer server) {
        Map<String, Store> stores = new ConcurrentHashMap<>();
        Map<String, Set<String>> praises = new ConcurrentHashMap<>();
        Gson gson = new Gson();
        server.route("/apis/note/syncNotes", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                for (String cid : split(request.param("deleted"))) {
                    JsonObject note = store.notes.remove(cid);
                    if (note != null) {
                        store.recycleBin.add(note);
                    }
                }
                merge(store.notes, request.param("changed"));
                return ok(gson.toJsonTree(store.notes.values()));
            }
        });
        server.route("/apis/note/syncNoteBooks", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                for (String cid : split(request.param("deleted"))) {
                    store.noteBooks.remove(cid);
                }
                merge(store.noteBooks, request.param("changed"));
                return ok(gson.toJsonTree(store.noteBooks.values()));
            }
        });
        server.route("/apis/note/syncDrafts", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                for (JsonElement draft : parseArray(request.param("drafts"))) {
                    store.drafts.put(draft.getAsJsonObject().get("cid").getAsString(), draft.getAsJsonObject());
                }
                return ok(gson.toJsonTree(store.drafts.values()));
            }
        });
        server.route("/apis/note/clearDrafts", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                int count = store.drafts.size();
                store.drafts.clear();
                return ok(gson.toJsonTree(String.valueOf(count)));
            }
        });
        server.route("/apis/note/shareNoteList", request -> {
            Store store = store(stores, request);
            String cid = "0".equals(request.param("cid")) ? "" : request.param("cid");
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonObject note : store.notes.values()) {
                    String book = note.has("notebookCid") ? note.get("notebookCid").getAsString() : "";
                    if (book.equals(cid)) {
                        JsonObject row = note.deepCopy();
                        Set<String> praised = praises.getOrDefault(note.get("cid").getAsString(), new HashSet<>());
                        row.addProperty("praise_count", praised.size());
                        row.addProperty("isPraise", praised.contains(request.param("puid")) ? 1 : 0);
                        list.add(row);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        server.route("/apis/note/praise", request -> praise(gson, praises, request, true));
        server.route("/apis/note/cancelPraise", request -> praise(gson, praises, request, false));
        server.route("/apis/note/recycleBinCount", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("count", store(stores, request).recycleBin.size());
            return ok(data);
        });
        server.route("/apis/note/recycleBin", request -> ok(gson.toJsonTree(store(stores, request).recycleBin)));
        server.route("/apis/subject/addNotes", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                store.subject.addAll(split(request.param("noteBookCids")));
                store.subject.addAll(split(request.param("noteCids")));
                return ok(gson.toJsonTree(String.valueOf(store.subject.size())));
            }
        });
        server.route("/apis/todo/create", request -> {
            Store store = store(stores, request);
            synchronized (store) {
                store.todos.add(request.param("attachment"));
                return ok(gson.toJsonTree(String.valueOf(store.todos.size())));
            }
        });
        server.route("/apis/editor/getEditorInfo", request -> {
            Pattern name = Pattern.compile("/apis/editor/editor-(\\d+)\\.zip");
            int newest = 0;
            for (String path : server.files.keySet()) {
                Matcher matcher = name.matcher(path);
                if (matcher.matches()) {
                    newest = Math.max(newest, Integer.parseInt(matcher.group(1)));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", newest);
            if (newest > 0) {
                data.addProperty("downloadUrl", "https://editor-updates.example/apis/editor/editor-" + newest + ".zip");
            }
            return ok(data);
        });
    }

    private static Store store(Map<String, Store> stores, StubServer.Request request) {
        return stores.computeIfAbsent(String.valueOf(request.param("puid")), puid -> new Store());
    }

    /** Stores each sent item as synced (edit status 0) with its version raised by one. */
    private static void merge(Map<String, JsonObject> into, String changed) {
        for (JsonElement element : parseArray(changed)) {
            JsonObject item = element.getAsJsonObject();
            String cid = item.get("cid").getAsString();
            JsonObject old = into.get(cid);
            int version = old != null && old.has("version") ? old.get("version").getAsInt() : 0;
            item.addProperty("version", version + 1);
            item.addProperty("editStatus", 0);
            into.put(cid, item);
        }
    }

    private static String praise(Gson gson, Map<String, Set<String>> praises, StubServer.Request request, boolean add) {
        Set<String> praised = praises.computeIfAbsent(request.param("cid"), cid -> ConcurrentHashMap.newKeySet());
        if (add) {
            praised.add(request.param("puid"));
        } else {
            praised.remove(request.param("puid"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("praise_count", praised.size());
        return ok(data);
    }

    private static JsonArray parseArray(String json) {
        return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) {
            for (String item : csv.split(",")) {
                if (!item.isEmpty()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return answer.toString();
    }
}
