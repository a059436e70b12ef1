// Stand-in for the SDK server's account extras: the one-key pre-login that turns a
// carrier's token into a code for passport_authorized_login, the nickname of an account (a random
// free one, or the one the user sets, kept on the account), and the announcements with the pages
// they show, which this server serves itself (their script speaks the SDK's JS bridge).
package com.ss.union.stub.server;

import com.bytedance.sdk.account.platform.onekey.g;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AccountRoutes {

    public static void register(final LocalServer server) {
        server.route("/game_sdk/light_game/preauth_login", r -> of(server).preauthLogin(server, r.form));
        server.route("/game_sdk/light_game/gen_nickname", r -> of(server).genNickname(server, r.form));
        server.route("/game_sdk/light_game/set_nickname", r -> of(server).setNickname(server, r.form));
        server.route("/game_sdk/light_game_notices", r -> of(server).notices());
        server.route("/game_sdk/light_game_notices/page", r -> of(server).page(r.param("id")));
    }

    public static AccountRoutes of(LocalServer server) {
        return (AccountRoutes) server.store.computeIfAbsent("account", k -> new AccountRoutes(server.url()));
    }

    private final String baseUrl;
    private final List<JSONObject> notices = new ArrayList<>();
    private final Set<String> nicknames = new HashSet<>();
    private final Random random = new Random();

    private AccountRoutes(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Publishes an announcement (AnnounceInfo's type: 1 announce, 2 update, 3 agreement) and
     * returns it; fields put into it later (download_url, agree_button_text...) are served too.
     */
    public synchronized JSONObject addNotice(int type, String title, String content) throws JSONException {
        int id = notices.size() + 1;
        JSONObject notice = new JSONObject().put("id", String.valueOf(id)).put("announce_id", "announce_" + id)
                .put("notice_id", id).put("event_label", id).put("type", type).put("title", title)
                .put("content", content).put("url", baseUrl + "/game_sdk/light_game_notices/page?id=" + id);
        notices.add(notice);
        return notice;
    }

    synchronized Object preauthLogin(LocalServer server, Map<String, String> params) throws Exception {
        String mobile = g.verify(params.get("token"));
        String did = params.get("device_id");
        if (mobile == null || did == null || did.isEmpty()) {
            throw new LocalServer.ApiError(10003, "carrier token invalid");
        }
        LoginRoutes.of(server).authorizeMobile(did, "+86" + mobile);
        return new JSONObject().put("code", "preauth_" + UUID.randomUUID());
    }

    synchronized Object genNickname(LocalServer server, Map<String, String> params) throws Exception {
        checkAccount(server, params);
        String nickname;
        do {
            nickname = "玩家" + (100000 + random.nextInt(900000));
        } while (nicknames.contains(nickname));
        return new JSONObject().put("nickname", nickname);
    }

    synchronized Object setNickname(LocalServer server, Map<String, String> params) throws Exception {
        checkAccount(server, params);
        String nickname = params.get("nickname");
        if (nickname == null || nickname.isEmpty() || !nickname.matches("[a-zA-Z0-9\\u4E00-\\u9FA5]{1,14}")) {
            throw new LocalServer.ApiError(10020, "nickname invalid");
        }
        LoginRoutes.of(server).setNickname(params.get("token"), nickname);
        nicknames.add(nickname);
        return new JSONObject().put("nickname", nickname);
    }

    private static void checkAccount(LocalServer server, Map<String, String> params) throws Exception {
        if (LoginRoutes.of(server).account(params.get("token"), params.get("open_id")) == null) {
            throw new LocalServer.ApiError(10000, "login token invalid");
        }
    }

    synchronized Object notices() throws JSONException {
        return new JSONObject().put("notices", new JSONArray(notices));
    }

    synchronized Object page(String id) throws Exception {
        for (JSONObject notice : notices) {
            if (notice.getString("id").equals(id)) {
                return LocalServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + notice.getString("title") + "</title></head><body><p id=\"content\"></p>"
                        + "<button onclick=\"bridge.call('copyToClipboard',{content:document.getElementById('content').innerText})\">copy</button>"
                        + "<script>var bridge=window.ToutiaoJSBridge={queue:[],callbacks:{},seq:0,"
                        + "call:function(f,p,cb){var id='cb'+(++this.seq);this.callbacks[id]=cb;"
                        + "this.queue.push({__msg_type:'call',__callback_id:id,func:f,params:p||{}});location.href='bytedance://dispatch_message/';},"
                        + "_fetchQueue:function(){var q=btoa(unescape(encodeURIComponent(JSON.stringify(this.queue))));this.queue=[];"
                        + "location.href='bytedance://private/setresult/SCENE_FETCHQUEUE&'+q;},"
                        + "_handleMessageFromToutiao:function(m){var cb=this.callbacks[m.__callback_id];delete this.callbacks[m.__callback_id];if(cb)cb(m.__params);},"
                        + "noticeInfo:function(n){document.getElementById('content').innerText=n.content;"
                        + "bridge.call('log_event',{label:'notice_show',event_type_value:'" + id + "'});}};"
                        + "bridge.call('getAnnounceID',{},function(p){document.title=p.announce_id;});</script></body></html>");
            }
        }
        throw new LocalServer.ApiError(404, "no notice " + id);
    }
}
