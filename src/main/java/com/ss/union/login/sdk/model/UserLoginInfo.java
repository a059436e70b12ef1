/*
 * Wraps a user and an auto-login flag and converts them to and from a JSON object under the keys
 * "user" and "auto_login"; fromJson reads back what toJson writes.
 */
package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user with the flag that allows logging it in again with its saved token.
 */
public class UserLoginInfo {
    public User user;
    public boolean autoLogin;

    public UserLoginInfo(User user, boolean autoLogin) {
        this.user = user;
        this.autoLogin = autoLogin;
    }

    /**
     * A missing or non-object "user" gives a null user, and a missing "auto_login" reads as false.
     */
    public static UserLoginInfo fromJson(JSONObject json) {
        JSONObject userJson = json.optJSONObject("user");
        return new UserLoginInfo(userJson == null ? null : User.parseUser(userJson), json.optBoolean("auto_login"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // With org.json, putting null removes the key, so a null user leaves no "user" entry,
        // which fromJson reads back as a null user.
        json.put("user", user == null ? null : user.toJson());
        json.put("auto_login", autoLogin);
        return json;
    }
}
