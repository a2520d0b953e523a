/*
 * Stand-in routes of the attendance server: the people of a unit and their clock-ins, from which
 * it pages the people who have not clocked in and the clock-in records of a day. Each request must
 * carry the enc signature that the app makes with the app.signKey setting. Tests reach the data
 * through AttendanceRoutes.of(server).
 */
package server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AttendanceRoutes {
    private static final Map<StubServer, AttendanceRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    public static class Person {
        public String uid;
        public String name;
        public String deptName;
        public int orgId;
    }

    public static class Punch {
        public String uid;
        public String date;
        public String punchTime;
        public int duty;
    }

    public final List<Person> people = new ArrayList<>();
    public final List<Punch> punches = new ArrayList<>();

    static void install(StubServer server) {
        AttendanceRoutes routes = new AttendanceRoutes();
        BY_SERVER.put(server, routes);
        server.route("/apis/attendance/statistics/unpunchList", routes::unpunchList);
        server.route("/apis/attendance/statistics/punchList", routes::punchList);
    }

    public static AttendanceRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    public synchronized void addPerson(String uid, String name, String deptName, int orgId) {
        Person person = new Person();
        person.uid = uid;
        person.name = name;
        person.deptName = deptName;
        person.orgId = orgId;
        people.add(person);
    }

    public synchronized void addPunch(String uid, String date, String punchTime, int duty) {
        Punch punch = new Punch();
        punch.uid = uid;
        punch.date = date;
        punch.punchTime = punchTime;
        punch.duty = duty;
        punches.add(punch);
    }

    private Punch punchOf(Person person, String date, int duty) {
        for (Punch punch : punches) {
            if (punch.uid.equals(person.uid) && punch.date.equals(date) && punch.duty == duty) {
                return punch;
            }
        }
        return null;
    }

    /** People of the asked unit (orgId 0: all) without a clock-in for the day and duty. */
    synchronized String unpunchList(StubServer.Request request) throws Exception {
        if (!signed(request)) {
            return "{\"result\":0,\"msg\":\"sign error\"}";
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Person person : inUnit(request)) {
            if (punchOf(person, request.param("date"), duty(request)) == null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", person.uid);
                row.put("name", person.name);
                row.put("deptName", person.deptName);
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("unpunchList", page(rows, request));
        return answer(data);
    }

    /** Clock-ins of the asked unit's people for the day and duty. */
    synchronized String punchList(StubServer.Request request) throws Exception {
        if (!signed(request)) {
            return "{\"result\":0,\"msg\":\"sign error\"}";
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Person person : inUnit(request)) {
            Punch punch = punchOf(person, request.param("date"), duty(request));
            if (punch != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", person.uid);
                row.put("name", person.name);
                row.put("punchTime", punch.punchTime);
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("punchList", page(rows, request));
        return answer(data);
    }

    private static int duty(StubServer.Request request) {
        return Integer.parseInt(request.param("duty"));
    }

    private List<Person> inUnit(StubServer.Request request) {
        int orgId = Integer.parseInt(request.param("orgId"));
        List<Person> found = new ArrayList<>();
        for (Person person : people) {
            if (orgId == 0 || person.orgId == orgId) {
                found.add(person);
            }
        }
        return found;
    }

    private static <T> List<T> page(List<T> rows, StubServer.Request request) {
        int size = Integer.parseInt(request.param("pageSize"));
        int from = Math.min(rows.size(), (Integer.parseInt(request.param("cpage")) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String answer(Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", 1);
        body.put("data", data);
        return GSON.toJson(body);
    }

    /** enc is the MD5 of the sorted fields in brackets followed by the sign key. */
    private static boolean signed(StubServer.Request request) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{"cpage", "date", "datetime", "deptId", "duty", "orgId", "pageSize", "sign", "uid"}) {
            text.append('[').append(name).append('=').append(request.param(name)).append(']');
        }
        text.append(System.getProperty("app.signKey", ""));
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(request.param("enc"));
    }
}
