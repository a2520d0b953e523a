/*
 * Stand-in for the account server and the institution (IDS) login server. It keeps in memory the
 * SMS codes it sends (the phone's inbox is /stub/sms/inbox), the failed code logins of each phone,
 * which lock the phone behind a verification after three, the accounts, and the institution users
 * with the tokens it issues.
 */
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {
    static final long RESEND_GAP_MS = 60 * 1000L;
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final int FAILURES_BEFORE_VERIFY = 3;

    private final Random random = new Random();
    private final Map<String, String> inbox = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String[]> institutionUsers = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void install(StubServer server) {
        AccountRoutes routes = new AccountRoutes();
        routes.institutionUsers.put("20260001", new String[]{"pass2026", "张三", "师范大学"});
        server.route("/api/login/sendcode", routes::sendCode);
        server.route("/api/login/bycode", routes::loginByCode);
        server.route("/api/verify/unlock", routes::unlock);
        server.route("/stub/sms/inbox", r -> new JSONObject().put("code", routes.inbox.get(r.param("phone"))).toString());
        server.route("/mobile/auth", routes::institutionAuth);
        server.route("/mobile/userProfile", routes::userProfile);
    }

    private static String answer(int result, String msg) throws Exception {
        return new JSONObject().put("result", result).put("msg", msg).toString();
    }

    private String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    String sendCode(StubServer.Request request) throws Exception {
        String phone = request.param("countryCode") + request.param("phone");
        Long last = sentAt.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last < RESEND_GAP_MS) {
            return answer(0, "请" + (RESEND_GAP_MS - (now - last) + 999) / 1000 + "秒后再获取验证码");
        }
        String code = code(6);
        codes.put(phone, code);
        sentAt.put(phone, now);
        inbox.put(request.param("phone"), code);
        return answer(1, "验证码已发送");
    }

    String loginByCode(StubServer.Request request) throws Exception {
        String phone = request.param("countryCode") + request.param("phone");
        if (failures.getOrDefault(phone, 0) >= FAILURES_BEFORE_VERIFY) {
            String captcha = code(4);
            captchas.put(phone, captcha);
            inbox.put(request.param("phone"), captcha);
            return new JSONObject().put("error", "verify_required")
                    .put("error_description", "验证码错误次数过多，请输入短信中的校验码")
                    .put("verify_png_path", "https://passport.example/api/verify/image?phone=" + phone)
                    .put("unlock_form_path", "https://passport.example/api/verify/unlock?phone=" + phone)
                    .put("unlock_form_ucodename", "ucode").toString();
        }
        String code = codes.get(phone);
        Long sent = sentAt.get(phone);
        if (code == null || !code.equals(request.param("code"))
                || System.currentTimeMillis() - sent > CODE_LIFETIME_MS) {
            failures.merge(phone, 1, Integer::sum);
            return answer(0, "验证码错误");
        }
        codes.remove(phone);
        failures.remove(phone);
        JSONObject account = accounts.get(phone);
        if (account == null) {
            String id = String.valueOf(100000 + accounts.size());
            account = new JSONObject().put("puid", id).put("uid", id).put("name", request.param("phone")).put("fid", "0");
            accounts.put(phone, account);
        }
        return new JSONObject().put("result", 1).put("msg", "登录成功").put("account", account).toString();
    }

    String unlock(StubServer.Request request) throws Exception {
        String phone = request.param("phone");
        String captcha = captchas.get(phone);
        if (captcha == null || !captcha.equals(request.param("ucode"))) {
            return answer(0, "校验码错误");
        }
        captchas.remove(phone);
        failures.remove(phone);
        return answer(1, "校验通过");
    }

    String institutionAuth(StubServer.Request request) throws Exception {
        String[] user = institutionUsers.get(String.valueOf(request.param("username")));
        if (user == null || !user[0].equals(request.param("password"))) {
            return answer(0, "用户名或密码错误");
        }
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, request.param("username") + "@" + request.param("appId"));
        return new JSONObject().put("result", 1)
                .put("redirect", "/mobile/default.html?mobile_token=" + token).toString();
    }

    String userProfile(StubServer.Request request) throws Exception {
        String owner = tokens.get(String.valueOf(request.param("token")));
        if (owner == null || !owner.endsWith("@" + request.param("appId"))) {
            return answer(0, "token无效");
        }
        String username = owner.substring(0, owner.lastIndexOf('@'));
        String[] user = institutionUsers.get(username);
        return new JSONObject().put("result", 1).put("username", username).put("name", user[1])
                .put("unit", user[2]).toString();
    }
}
