/*
 * Stand-in for the SDK's own servers at start: the config the SDK fetches at init, whether
 * to show the privacy policy, the event log, the debug log, the app-id refresh, and the user agreement and
 * privacy policy pages (fe/dealNew, fe/clauseNew) that the privacy and login screens link to.
 * State in server.store:
 *   "start.config"        JSONObject: the config's data (default {"errno":0});
 *   "start.privacy.show"  Boolean: whether players must be shown the policy (default true);
 *   "start.appid.<appID>" JSONObject: the current app ids of that game (default: the ids sent);
 *   "start.events"        List<JSONObject>: each event received, its "header" added.
 */
package com.ss.union.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartRoutes {

    public static void register(final LocalServer server) {
        server.route("/game_sdk/config", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                Object config = server.store.get("start.config");
                return config != null ? config : new JSONObject().put("errno", 0);
            }
        });
        server.route("/game_sdk/light_game/privacy", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                return new JSONObject().put("need_show", !Boolean.FALSE.equals(server.store.get("start.privacy.show")));
            }
        });
        LocalServer.Handler log = new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                JSONObject body = request.json();
                JSONArray events = body.optJSONArray("event");
                if (!"ss_app_log".equals(body.optString("magic_tag")) && !request.path.endsWith("debug_log")) {
                    throw new LocalServer.ApiError(400, "not an app log");
                }
                List<JSONObject> stored = events(server);
                for (int i = 0; events != null && i < events.length(); i++) {
                    stored.add(events.getJSONObject(i).put("header", body.optJSONObject("header")));
                }
                return LocalServer.raw(new JSONObject().put("magic_tag", "ss_app_log").put("message", "success")
                        .put("server_time", System.currentTimeMillis() / 1000));
            }
        };
        server.route("/game_sdk/log/", log);
        server.route("/game_sdk/light_game/debug_log", log);
        server.route("/game_sdk/fe/dealNew", request -> agreement(request, "用户协议"));
        server.route("/game_sdk/fe/clauseNew", request -> agreement(request, "隐私政策"));
        server.route("/game_sdk/light_game_init_param", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) throws Exception {
                String old = request.param("old");
                if (old == null || old.isEmpty()) {
                    throw new LocalServer.ApiError(400, "old app id missing");
                }
                JSONObject ids = new JSONObject(new String(Base64.getDecoder().decode(old), StandardCharsets.UTF_8));
                Object current = server.store.get("start.appid." + ids.optString("appID"));
                String json = current != null ? current.toString() : ids.toString();
                return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** A plain page of that title naming the game and the company from the query. */
    private static Object agreement(LocalServer.Request request, String title) {
        String game = request.param("game");
        return LocalServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + game + title
                + "</title></head><body><h1>" + game + title + "</h1><p>本" + title + "由" + request.param("company")
                + "（注册地址：" + request.param("register_address") + "）制定，更新日期：" + request.param("update_date")
                + "，生效日期：" + request.param("valid_date") + "。</p></body></html>");
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<JSONObject> events(LocalServer server) {
        Object events = server.store.get("start.events");
        if (events == null) {
            events = new CopyOnWriteArrayList<JSONObject>();
            server.store.put("start.events", events);
        }
        return (List<JSONObject>) events;
    }
}
