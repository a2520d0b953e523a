/*
 * Stand-in routes of the contacts server: the user's units, the departments of each unit and of
 * the user's team (fid -1), the people of each unit, who belongs to which department, and a log of
 * changes to them. Lists are paged as the app asks; the change log answers what came after the
 * time that the app last synced. Tests reach the data through ContactsRoutes.of(server).
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ContactsRoutes {
    private static final Map<StubServer, ContactsRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    public final List<Map<String, Object>> units = new ArrayList<>();
    public final List<Map<String, Object>> depts = new ArrayList<>();
    public final List<Map<String, Object>> persons = new ArrayList<>();
    public final List<Map<String, Object>> relations = new ArrayList<>();
    /** Changes in the order they happened; each has its time, "time". */
    public final List<Map<String, Object>> changes = new ArrayList<>();
    private long clock = 1;

    static void install(StubServer server) {
        ContactsRoutes routes = new ContactsRoutes();
        BY_SERVER.put(server, routes);
        server.route("/apis/contacts/units", routes::units);
        server.route("/apis/contacts/teamDepts", request -> routes.depts(request, "-1"));
        server.route("/apis/contacts/unitDepts", request -> routes.depts(request, request.param("fid")));
        server.route("/apis/contacts/persons", routes::persons);
        server.route("/apis/contacts/personDepts", routes::personDepts);
        server.route("/apis/contacts/personChanges", routes::personChanges);
    }

    public static ContactsRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public synchronized void addUnit(String fid, String name) {
        units.add(map("fid", fid, "name", name));
    }

    public synchronized void addDept(String fid, String id, String name) {
        depts.add(map("fid", fid, "id", id, "pid", "0", "name", name));
    }

    /** A person of unit fid in department deptid. */
    public synchronized void addPerson(String fid, String uid, String name, int deptid) {
        persons.add(map("fid", fid, "uid", uid, "puid", uid, "name", name));
        relations.add(map("fid", Integer.parseInt(fid), "uid", uid, "deptid", deptid));
    }

    /** A person who joins department deptid of unit fid after the app's last sync. */
    public synchronized void joinLater(String fid, String uid, String name, int deptid) {
        addPerson(fid, uid, name, deptid);
        changes.add(map("time", ++clock, "type", "1", "uid", uid, "fid", Integer.parseInt(fid), "deptid", deptid,
                "user", map("uid", uid, "puid", uid, "name", name)));
    }

    synchronized String units(StubServer.Request request) {
        return GSON.toJson(map("result", 1, "msg", units));
    }

    private static List<Map<String, Object>> of(List<Map<String, Object>> rows, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                found.add(row);
            }
        }
        return found;
    }

    synchronized String depts(StubServer.Request request, String fid) {
        List<Map<String, Object>> all = of(depts, "fid", fid);
        int size = Integer.parseInt(request.param("pageSize"));
        int page = Integer.parseInt(request.param("page"));
        int from = Math.min(all.size(), (page - 1) * size);
        String unitName = "-1".equals(fid) ? "" : String.valueOf(of(units, "fid", fid).isEmpty() ? "" : of(units, "fid", fid).get(0).get("name"));
        return GSON.toJson(map("result", 1, "data", map("unit", map("name", unitName),
                "ph", map("pageNum", Math.max(1, (all.size() + size - 1) / size)),
                "mcode", Integer.toHexString(GSON.toJson(all).hashCode()), "lastUpdateTime", clock,
                "depts", all.subList(from, Math.min(all.size(), from + size)))));
    }

    /** The rows after position lastValue, and where this page ends. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, String lastValue, int size) {
        int from = lastValue == null || lastValue.isEmpty() ? 0 : Integer.parseInt(lastValue);
        int to = Math.min(rows.size(), from + size);
        List<Map<String, Object>> list = rows.subList(Math.min(from, to), to);
        return map("lastPage", to >= rows.size() ? 1 : 0, "lastValue", to,
                "lastAuxValue", list.isEmpty() ? "" : list.get(list.size() - 1).get("uid"), "list", list);
    }

    synchronized String persons(StubServer.Request request) {
        Map<String, Object> page = page(of(persons, "fid", request.param("fid")), request.param("lastValue"),
                Integer.parseInt(request.param("pageSize")));
        return GSON.toJson(map("result", 1, "msg", map("userList", page.get("list")), "lastGetTime", clock,
                "pagesOffset", map("lastValue", page.get("lastValue"), "lastAuxValue", page.get("lastAuxValue"),
                        "lastPage", page.get("lastPage"))));
    }

    synchronized String personDepts(StubServer.Request request) {
        String lastValue = request.param("lastValue");
        return GSON.toJson(map("result", 1, "data", page(of(relations, "fid", request.param("fid")),
                "0".equals(lastValue) ? "" : lastValue, Integer.parseInt(request.param("pageSize")))));
    }

    synchronized String personChanges(StubServer.Request request) {
        long since = Long.parseLong(request.param("lastTime"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> change : of(changes, "fid", request.param("fid"))) {
            if ((Long) change.get("time") > since) {
                list.add(change);
            }
        }
        return GSON.toJson(map("result", 1, "data", map("lastPage", 1, "lastValue", clock, "lastAuxValue", "", "list", list)));
    }
}
