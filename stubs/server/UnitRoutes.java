/*
 * Stand-in routes of the unit (invite-code) servers: the account's invite codes, switching the
 * active one, checking, joining, quitting and recovering a code, each unit's apps by category
 * (signed requests only), and adding apps to the common records that RecordRoutes keeps. The data lives in this object; tests reach it through
 * UnitRoutes.of(server).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UnitRoutes {
    private static final Map<StubServer, UnitRoutes> BY_SERVER = new WeakHashMap<>();
    private static final Gson GSON = new Gson();
    /** The salt of the app's request signature, as the app gives it. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    public static class Code {
        public String dwcode;
        public String displayname;
        public long fid;
        public int isActive;
        public int sort;
        public int source;
        public String weburl;
    }

    public static class Category {
        public String classifyId;
        public String classifyName;
        public List<Map<String, String>> appList = new ArrayList<>();
    }

    /** The account's invite codes. */
    public final List<Code> codes = new ArrayList<>();
    /** Every unit that an invite code names, by dwcode; joining one adds it to codes. */
    public final Map<String, Code> units = new LinkedHashMap<>();
    /** The codes that the account quit, which it can recover. */
    public final List<Code> quitCodes = new ArrayList<>();
    /** Each unit's app categories, by fid. */
    public final Map<String, List<Category>> apps = new LinkedHashMap<>();

    static void install(StubServer server) {
        UnitRoutes routes = new UnitRoutes();
        BY_SERVER.put(server, routes);
        server.route("/apis/right/getMSHomeConfigByUid.jspx", request -> routes.codeList());
        server.route("/apis/right/changeMSIncode.jspx", routes::changeCode);
        server.route("/apis/right/verifyIncode.jspx", routes::verifyCode);
        server.route("/apis/right/quitIncode.jspx", routes::quitCode);
        server.route("/appInter/getFidApps", routes::fidApps);
        server.route("/apis/recent/batchAddCommonUse.jspx", request -> batchAddCommonUse(RecordRoutes.of(server), request));
    }

    public static UnitRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    synchronized String codeList() {
        return "{\"result\":1,\"data\":{\"list\":" + GSON.toJson(codes) + "}}";
    }

    /** Makes the code the active one; result 2 carries its home config. */
    synchronized String changeCode(StubServer.Request request) {
        Code found = null;
        for (Code code : codes) {
            if (code.dwcode.equals(request.param("invitecode"))) {
                found = code;
            }
        }
        if (found == null) {
            return "{\"result\":0,\"msg\":\"邀请码不存在\"}";
        }
        for (Code code : codes) {
            code.isActive = code == found ? 1 : 0;
        }
        return "{\"result\":2,\"data\":{\"homeConfig\":" + GSON.toJson(found) + "}}";
    }

    private static Code find(List<Code> list, String dwcode) {
        for (Code code : list) {
            if (code.dwcode.equals(dwcode)) {
                return code;
            }
        }
        return null;
    }

    /**
     * With func=recovery, brings a quit code back; with a loginId, joins the unit and makes it the
     * active one (result 2); with the code alone, answers the unit it names (result 1).
     */
    synchronized String verifyCode(StubServer.Request request) {
        String dwcode = request.param("invitecode");
        if ("recovery".equals(request.param("func"))) {
            Code quit = find(quitCodes, dwcode);
            if (quit == null) {
                return "{\"result\":0,\"msg\":\"没有退出该单位\"}";
            }
            quitCodes.remove(quit);
            codes.add(quit);
            return "{\"result\":1,\"data\":{\"homeConfig\":" + GSON.toJson(quit) + "}}";
        }
        Code unit = units.get(dwcode);
        if (unit == null) {
            return "{\"result\":0,\"msg\":\"邀请码不存在\"}";
        }
        if (request.param("loginId") == null) {
            return "{\"result\":1,\"data\":{\"homeConfig\":" + GSON.toJson(unit) + "}}";
        }
        Code joined = find(codes, dwcode);
        if (joined == null) {
            joined = GSON.fromJson(GSON.toJson(unit), Code.class);
            codes.add(joined);
        }
        for (Code code : codes) {
            code.isActive = code == joined ? 1 : 0;
        }
        return "{\"result\":2,\"data\":{\"homeConfig\":" + GSON.toJson(joined) + "}}";
    }

    /** Takes the code out of the account's codes. */
    synchronized String quitCode(StubServer.Request request) {
        Code code = find(codes, request.param("invitecode"));
        if (code == null) {
            return "{\"result\":0,\"msg\":\"未加入该单位\"}";
        }
        codes.remove(code);
        code.isActive = 0;
        quitCodes.add(code);
        return "{\"result\":1,\"msg\":\"已退出\"}";
    }

    /** The unit's apps, when enc is the request's signature of fid, uid and today's date. */
    synchronized String fidApps(StubServer.Request request) throws Exception {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sign = request.param("fid") + request.param("uid") + date + SIGN_SALT;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8));
        String expected = String.format("%032x", new BigInteger(1, md5)).toUpperCase();
        if (!expected.equals(request.param("enc"))) {
            return "{\"result\":0,\"errorMsg\":\"签名错误\"}";
        }
        List<Category> list = apps.get(request.param("fid"));
        return "{\"result\":1,\"data\":{\"list\":" + GSON.toJson(list == null ? Collections.emptyList() : list) + "}}";
    }

    /** Adds the listed apps (cataid, key, content) to the common records as pinned. */
    static String batchAddCommonUse(RecordRoutes records, StubServer.Request request) {
        JsonArray list = request.param("addList") == null ? new JsonArray()
                : new JsonParser().parse(request.param("addList")).getAsJsonArray();
        synchronized (records) {
            for (JsonElement item : list) {
                JsonObject app = item.getAsJsonObject();
                RecordRoutes.Record record = records.find(app.get("cataid").getAsString(), app.get("key").getAsString());
                if (record == null) {
                    record = new RecordRoutes.Record();
                    record.cataid = app.get("cataid").getAsString();
                    record.key = app.get("key").getAsString();
                    records.records.add(record);
                }
                record.content = app.has("content") ? app.get("content").getAsString() : record.content;
                record.top = 1;
            }
        }
        return "{\"result\":1,\"msg\":\"" + list.size() + " added\"}";
    }
}
