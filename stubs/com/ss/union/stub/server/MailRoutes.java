/*
 * Stand-in for the SDK's mail and redeem-code server. Each player (app_id + open_id) gets
 * the seed's mails once, signed the way the SDK checks them; mail/ack marks mails read so they
 * don't come again. Redeem codes come from the seed, each redeemable once per app.
 * Seed: stubs/mail-seed.json ({"mails":[{title,content}],"codes":{code:what it gives}}).
 * State in server.store (cleared by reset()):
 *   "mail.box.<app_id>.<open_id>" List<JSONObject>: that player's unread mails;
 *   "mail.redeemed.<app_id>"      Set<String>: the codes that app has redeemed;
 *   "mail.salt"                   String: the signing key (default the SDK's "YOUR_SIGN_SALT").
 */
package com.ss.union.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MailRoutes {

    private static final AtomicInteger mailIds = new AtomicInteger();

    public static void register(final LocalServer server) {
        server.route("/game_sdk/light_game/mail", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                String appId = request.param("app_id");
                String openId = player(request, "login_token");
                JSONArray mails = new JSONArray(box(server, appId, openId));
                // signed over the exact text of the mails array in the reply
                String payload = Base64.getEncoder().encodeToString(mails.toString().getBytes());
                String salt = (String) server.store.getOrDefault("mail.salt", "YOUR_SIGN_SALT");
                String key = md5("app_id=" + appId + "&" + salt + "&open_id=" + openId);
                String sign = md5("app_id=" + appId + "&" + key + "&payload=" + payload + "&open_id=" + openId).substring(0, 16);
                return new JSONObject().put("mails", mails).put("sign", sign);
            }
        });
        server.route("/game_sdk/light_game/mail/ack", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                List<JSONObject> box = box(server, request.param("app_id"), player(request, "login_token"));
                JSONArray ids = new JSONArray(request.param("mail_ids"));
                for (int i = 0; i < ids.length(); i++) {
                    int id = ids.getInt(i);
                    box.removeIf(mail -> mail.optInt("id") == id);
                }
                return new JSONObject().put("unread", box.size());
            }
        });
        server.route("/game_sdk/light_game/redemption/get_code", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                String code = request.param("code");
                return new JSONObject().put("code", code).put("code_info", codeInfo(server, request));
            }
        });
        server.route("/game_sdk/light_game/redemption/ack", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                String code = request.param("code");
                codeInfo(server, request);
                redeemed(server, request.param("app_id")).add(code);
                return new JSONObject().put("code", code);
            }
        });
    }

    private static String player(LocalServer.Request request, String tokenField) throws LocalServer.ApiError {
        String openId = request.param("open_id");
        String token = request.param(tokenField);
        if (openId == null || openId.isEmpty() || token == null || token.isEmpty()) {
            throw new LocalServer.ApiError(10000, "not logged in");
        }
        return openId;
    }

    /** What a code gives, if this app may still redeem it. */
    private static String codeInfo(LocalServer server, LocalServer.Request request) throws Exception {
        player(request, "token");
        String code = request.param("code");
        String info = seed().getJSONObject("codes").optString(code, null);
        if (info == null) {
            throw new LocalServer.ApiError(10001, "no such code");
        }
        if (redeemed(server, request.param("app_id")).contains(code)) {
            throw new LocalServer.ApiError(10002, "code already redeemed");
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> redeemed(LocalServer server, String appId) {
        return (Set<String>) server.store.computeIfAbsent("mail.redeemed." + appId, k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> box(LocalServer server, String appId, String openId) {
        return (List<JSONObject>) server.store.computeIfAbsent("mail.box." + appId + "." + openId, k -> {
            List<JSONObject> box = Collections.synchronizedList(new ArrayList<>());
            try {
                JSONArray mails = seed().getJSONArray("mails");
                for (int i = 0; i < mails.length(); i++) {
                    JSONObject mail = new JSONObject(mails.getJSONObject(i).toString());
                    box.add(mail.put("id", mailIds.incrementAndGet()).put("create_time", System.currentTimeMillis() / 1000));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return box;
        });
    }

    private static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "mail-seed.json")), StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
