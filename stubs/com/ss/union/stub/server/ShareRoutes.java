/*
 * Stand-in for the servers' video-share paths: the recorded video uploaded for sharing
 * (douyin_share_shortcut, multipart) and a server video shared by its id (quality_video_share, form).
 * Each accepted share is kept in server.store under "video_shares" with what was received.
 */
package com.ss.union.stub.server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareRoutes {

    public static void register(LocalServer server) {
        server.route("/game_sdk/light_game/douyin_share_shortcut", request -> share(server, request, "video"));
        server.route("/game_sdk/light_game/quality_video_share", request -> share(server, request, "video_id"));
    }

    @SuppressWarnings("unchecked")
    private static Object share(LocalServer server, LocalServer.Request request, String required) throws Exception {
        if (isEmpty(request.param("open_id")) || isEmpty(request.param("login_token"))) {
            throw new LocalServer.ApiError(1001, "not logged in with the third-party account");
        }
        List<LocalServer.Part> videos = request.files.get("video");
        if ("video".equals(required) ? videos == null || videos.get(0).data.length == 0 : isEmpty(request.param(required))) {
            throw new LocalServer.ApiError(1002, "missing " + required);
        }
        List<Map<String, Object>> shares = (List<Map<String, Object>>) server.store.computeIfAbsent("video_shares",
                k -> new CopyOnWriteArrayList<Map<String, Object>>());
        Map<String, Object> share = new LinkedHashMap<String, Object>(request.form);
        share.put("path", request.path);
        if (videos != null) {
            share.put("video", videos.get(0).data);
        }
        shares.add(share);
        return new JSONObject().put("share_id", shares.size());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
