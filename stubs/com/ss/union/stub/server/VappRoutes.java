/*
 * Part of the local stand-in for the SDK's servers: the floating ball's tool platform ("vplatform"). Each
 * account (a signed-in open id, else a device id) has a number of ad coupons (store key "vapp.coupons.new",
 * 3 when unset, for a new account); consume takes one and refuses at none; bind ties a bind token to the
 * account that sends it.
 */
package com.ss.union.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VappRoutes {

    public static final String TOOL_ID = "ad_volume";

    public static void register(final LocalServer server) {
        server.route("/game_sdk/light_game/vplatform/userInfo", request -> {
            Map<String, Integer> coupons = map(server, "vapp.coupons");
            String account = account(request);
            return new JSONObject().put("tool_id", TOOL_ID)
                    .put("ad_volume_count", coupons(server, coupons, account))
                    .put("h5_url", server.url() + "/game_sdk/light_game/vplatform/h5?account=" + account)
                    .put("ball_icon_url", "");
        });
        server.route("/game_sdk/light_game/vplatform/tool/consume", request -> {
            Map<String, Integer> coupons = map(server, "vapp.coupons");
            String account = account(request);
            if (!TOOL_ID.equals(request.param("tool_id"))) {
                throw new LocalServer.ApiError(40002, "unknown tool " + request.param("tool_id"));
            }
            synchronized (coupons) {
                int left = coupons(server, coupons, account);
                if (left <= 0) {
                    throw new LocalServer.ApiError(40003, "no ad coupon left");
                }
                coupons.put(account, left - 1);
                return new JSONObject().put("tool_id", TOOL_ID).put("remaining", left - 1);
            }
        });
        server.route("/game_sdk/light_game/vplatform/bind", request -> {
            String token = request.param("bind_token");
            if (token == null || token.isEmpty()) {
                throw new LocalServer.ApiError(40004, "bind_token missing");
            }
            String account = account(request);
            String bound = VappRoutes.<String>map(server, "vapp.binds").putIfAbsent(token, account);
            if (bound != null && !bound.equals(account)) {
                throw new LocalServer.ApiError(40005, "bind_token already used");
            }
            return new JSONObject().put("bind_token", token).put("account", account);
        });
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(LocalServer server, String key) {
        return (Map<String, V>) server.store.computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    private static int coupons(LocalServer server, Map<String, Integer> coupons, String account) {
        Object initial = server.store.get("vapp.coupons.new");
        Integer left = coupons.get(account);
        if (left == null) {
            left = initial instanceof Integer ? (Integer) initial : 3;
            coupons.put(account, left);
        }
        return left;
    }

    private static String account(LocalServer.Request request) throws LocalServer.ApiError {
        if ("ACCOUNT".equals(request.param("game_account_type"))) {
            if (request.param("game_open_id") == null || request.param("game_login_token") == null) {
                throw new LocalServer.ApiError(40001, "open id and token required");
            }
            return "open:" + request.param("game_open_id");
        }
        if (request.param("device_id") == null || request.param("device_id").isEmpty()) {
            throw new LocalServer.ApiError(40001, "device_id required");
        }
        return "device:" + request.param("device_id");
    }
}
