// Stand-in for the SDK's sign-in server and the open platform's SMS service: plain accounts kept in
// memory (an open id and a token it issued), SMS codes it remembers, a captcha after repeated sends.
// Each user reply carries the account's real-name state as RealNameRoutes keeps it, and a Douyin account's
// reply the scopes the player granted on Douyin.
package com.ss.union.stub.server;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LoginRoutes {

    public static void register(final LocalServer server) {
        server.route("/game_sdk/light_game/guest_login", r -> of(server).guestLogin(r.form));
        server.route("/game_sdk/light_game/auto_login", r -> of(server).autoLogin(r.form));
        server.route("/game_sdk/light_game/passport_authorized_login", r -> of(server).passportAuthorizedLogin(r.form));
        server.route("/oauth/send_code/v2/", r -> of(server).sendCode(r.form));
        server.route("/oauth/sms/authorize/", r -> of(server).smsAuthorize(r.form));
        server.route("/oauth/refresh_captcha/", r -> of(server).refreshCaptcha(r.form));
    }

    /** This server's sign-in state. */
    public static LoginRoutes of(LocalServer server) {
        return (LoginRoutes) server.store.computeIfAbsent("login", k -> new LoginRoutes(server));
    }

    private LoginRoutes(LocalServer server) {
        this.server = server;
    }

    private static class Account {
        String openId;
        String token;
        String loginType;
        String deviceId;
        String mobile = "";
        String nickname;
        boolean firstLogin = true;
    }

    private final LocalServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> sendCounts = new HashMap<>();
    private final Map<String, String> authorizedMobiles = new HashMap<>();
    private final Random random = new Random();
    private String captcha = "";
    private int accountCount;

    /** The code last texted to this mobile, as the phone would show it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized Object guestLogin(Map<String, String> params) throws JSONException {
        String did = params.get("bd_did");
        if (isEmpty(did)) {
            return error(10001, "device id missing", null);
        }
        return success(userJson(account("guest", did, "")));
    }

    public synchronized Object autoLogin(Map<String, String> params) throws JSONException {
        Account account = byToken.get(params.get("login_token"));
        if (account == null) {
            return error(10000, "login token invalid", null);
        }
        // a guest token only logs in on the device it was made for
        if ("guest".equals(account.loginType) && !account.deviceId.equals(params.get("bd_did"))) {
            return error(10010, "device mismatch", null);
        }
        account.firstLogin = false;
        return success(userJson(account));
    }

    public synchronized Object passportAuthorizedLogin(Map<String, String> params) throws JSONException {
        String loginType = params.get("login_type");
        String did = params.get("device_id");
        if (isEmpty(loginType) || isEmpty(did)) {
            return error(10001, "login type or device id missing", null);
        }
        // a phone account is the mobile this device last proved by SMS
        String mobile = "cloud_phone".equals(loginType) || "phone".equals(loginType) ? authorizedMobiles.get(did) : "";
        if (mobile == null) {
            return error(10002, "phone not authorized", null);
        }
        if ("BIND".equals(params.get("type"))) {
            Account account = byToken.get(params.get("token"));
            if (account == null) {
                return error(10000, "login token invalid", null);
            }
            accounts.put(loginType + ":" + (mobile.isEmpty() ? did : mobile), account);
            account.loginType = loginType;
            account.mobile = mobile;
            return success(userJson(account));
        }
        return success(userJson(account(loginType, mobile.isEmpty() ? did : mobile, mobile)));
    }

    public synchronized Object sendCode(Map<String, String> params) throws JSONException {
        String mobile = params.get("mobile");
        if (isEmpty(mobile)) {
            return error(1001, "mobile missing", null);
        }
        Integer count = sendCounts.get(mobile);
        count = count == null ? 1 : count + 1;
        sendCounts.put(mobile, count);
        if (count > 2 && (captcha.isEmpty() || !captcha.equalsIgnoreCase(params.get("captcha")))) {
            captcha = newCaptcha();
            return error(1105, "请输入图形验证码", captcha);
        }
        captcha = "";
        smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
        return success(new JSONObject());
    }

    public synchronized Object smsAuthorize(Map<String, String> params) throws JSONException {
        String mobile = params.get("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(params.get("code"))) {
            return error(1202, "验证码错误", null);
        }
        smsCodes.remove(mobile);
        sendCounts.remove(mobile);
        authorizedMobiles.put(params.get("device_id"), mobile);
        return success(new JSONObject().put("code", "sms_" + UUID.randomUUID()));
    }

    public synchronized Object refreshCaptcha(Map<String, String> params) throws JSONException {
        captcha = newCaptcha();
        return success(new JSONObject().put("captcha", captcha));
    }

    private Account account(String loginType, String identity, String mobile) {
        String key = loginType + ":" + identity;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account();
            account.openId = "open_" + (++accountCount);
            account.loginType = loginType;
            account.deviceId = identity;
            account.mobile = mobile;
            account.nickname = loginType + accountCount;
            account.token = UUID.randomUUID().toString();
            accounts.put(key, account);
            byToken.put(account.token, account);
        } else {
            account.firstLogin = false;
        }
        return account;
    }

    private String newCaptcha() {
        String next;
        do {
            next = Integer.toString(1000 + random.nextInt(9000), 36);
        } while (next.equals(captcha));
        return next;
    }

    private JSONObject userJson(Account account) throws JSONException {
        Boolean adult = (Boolean) server.store.get("realname.verified.user:" + account.openId);
        JSONObject user = new JSONObject()
                .put("auto_login_token", account.token)
                .put("open_id", account.openId)
                .put("login_type", account.loginType)
                .put("nickname", account.nickname)
                .put("mobile", account.mobile)
                .put("first_login", account.firstLogin)
                .put("has_identify_validated", adult != null)
                .put("is_adult", Boolean.TRUE.equals(adult));
        String scope = TikTokOpenApiFactory.grantedScope();
        if ("douyin".equals(account.loginType) && !scope.isEmpty()) {
            user.put("third_party_scope", new JSONArray(scope.split(",")));
        }
        return user;
    }

    private static Object success(JSONObject data) {
        return data;
    }

    private static Object error(int code, String description, String captcha) throws JSONException {
        JSONObject data = new JSONObject().put("error_code", code).put("description", description);
        if (captcha != null) {
            data.put("captcha", captcha);
        }
        return LocalServer.raw(new JSONObject().put("message", "error").put("logid", UUID.randomUUID().toString()).put("data", data));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // the one-key pre-login and the nickname of an account

    /** A mobile this device proved another way (the carrier's one-key token). */
    public synchronized void authorizeMobile(String did, String mobile) {
        authorizedMobiles.put(did, mobile);
    }

    /** The account a token and open id name, as {open_id, nickname}; null when they don't match. */
    public synchronized JSONObject account(String token, String openId) throws JSONException {
        Account account = byToken.get(token);
        return account == null || !account.openId.equals(openId) ? null
                : new JSONObject().put("open_id", account.openId).put("nickname", account.nickname);
    }

    public synchronized void setNickname(String token, String nickname) {
        byToken.get(token).nickname = nickname;
    }
}
