/*
 * Logged-in user record moved between server JSON, local JSON and Android Parcels. parseUser
 * builds it from a response body, and toJson writes it back with the same keys plus is_login.
 * writeToParcel and the Parcel constructor carry it between components, with nick_name and avatar
 * inherited from BaseUser. parseUser also saves the whole body to shared preferences when a
 * DY-type login carries third-party scopes.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.module.user.model.BaseUser;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseUser implements Parcelable {
    /**
     * These keys serve both parseUser and toJson, so the two JSON shapes match except that only
     * toJson writes is_login.
     */
    public static final String KEY_LOGIN_TOKEN = "auto_login_token";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_THIRD_PARTY_OPEN_ID = "third_party_open_id";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_IS_LOGIN = "is_login";
    public static final String KEY_IS_IDENTIFY_VALIDATED = "has_identify_validated";
    public static final String KEY_IS_ADULT = "is_adult";
    public static final String KEY_IS_FIRST_LOGIN = "first_login";

    public static final String KEY_THIRD_PARTY_SCOPE = "third_party_scope";

    public String open_id;
    public String third_party_open_id;
    public String token;//auto_login_token
    public String login_type;
    public String mobile;
    public boolean is_identify_validated;
    public boolean is_adult;
    public boolean isFirstLogin;
    /**
     * parseUser never sets this field, so a freshly parsed user has mIsLogin false, while toJson
     * and the parcel do carry it.
     */
    public boolean mIsLogin;


    public static User parseUser(JSONObject body) {
        User user = new User();
        user.token = body.optString(KEY_LOGIN_TOKEN, "");
        // open_id and login_type use optString without a fallback, so a missing key gives
        // org.json's default empty string rather than null.
        user.open_id = body.optString(KEY_OPEN_ID);
        user.third_party_open_id = body.optString(KEY_THIRD_PARTY_OPEN_ID, "");
        user.login_type = body.optString(KEY_LOGIN_TYPE);
        user.nick_name = body.optString(KEY_NICK_NAME, "");
        user.avatar = body.optString(KEY_AVATAR, "");
        user.mobile = body.optString(KEY_MOBILE, "");
        user.is_adult = body.optBoolean(KEY_IS_ADULT, false);
        user.is_identify_validated = body.optBoolean(KEY_IS_IDENTIFY_VALIDATED, false);
        user.isFirstLogin = body.optBoolean(KEY_IS_FIRST_LOGIN, false);
        JSONArray scopes = body.optJSONArray(KEY_THIRD_PARTY_SCOPE);
        // The full body, not just the scope array, is stored under third_party_scope. This happens
        // only when login_type equals the DY value and the array has at least one entry. An absent
        // or empty array leaves the stored value unchanged.
        if (LoginConstants.LoginType.LOGIN_TYPE_DY.getValue().equals(user.login_type) && scopes != null && scopes.length() > 0) {
            GameSdk.getInstance().getSharedPreferences().edit().putString(KEY_THIRD_PARTY_SCOPE, body.toString()).apply();
        }
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException skips the remaining puts, so the returned object may hold only the
        // fields written before the failure. The exception is logged and not rethrown.
        try {
            json.put(KEY_IS_LOGIN, mIsLogin);
            json.put(KEY_OPEN_ID, this.open_id);
            json.put(KEY_THIRD_PARTY_OPEN_ID, this.third_party_open_id);
            json.put(KEY_LOGIN_TOKEN, this.token);
            json.put(KEY_LOGIN_TYPE, this.login_type);
            json.put(KEY_NICK_NAME, this.nick_name);
            json.put(KEY_AVATAR, this.avatar);
            json.put(KEY_MOBILE, this.mobile);
            json.put(KEY_IS_ADULT, this.is_adult);
            json.put(KEY_IS_IDENTIFY_VALIDATED, this.is_identify_validated);
            json.put(KEY_IS_FIRST_LOGIN, this.isFirstLogin);
        } catch (JSONException ex) {
            DebugLog.logInfo("LightGameLog", "toJson JSONException:" + Log.getStackTraceString(ex));
        }
        return json;
    }

    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. mIsLogin sits between avatar
        // and mobile in both, and each boolean travels as a single byte.
        dest.writeString(this.token);
        dest.writeString(this.open_id);
        dest.writeString(this.third_party_open_id);
        dest.writeString(this.login_type);
        dest.writeString(this.nick_name);
        dest.writeString(this.avatar);
        dest.writeByte(this.mIsLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobile);
        dest.writeByte(this.is_identify_validated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_adult ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirstLogin ? (byte) 1 : (byte) 0);
    }

    protected User(Parcel in) {
        this.token = in.readString();
        this.open_id = in.readString();
        this.third_party_open_id = in.readString();
        this.login_type = in.readString();
        this.nick_name = in.readString();
        this.avatar = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.mIsLogin = in.readByte() != 0;
        this.mobile = in.readString();
        this.is_identify_validated = in.readByte() != 0;
        this.is_adult = in.readByte() != 0;
        this.isFirstLogin = in.readByte() != 0;
    }

    /**
     * Parcelable requires this creator so Android can rebuild User objects and User arrays from a
     * Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field in the same order as the parcel, including the inherited nick_name and
        // avatar.
        return "User{" +
                "token='" + token + '\'' +
                ", open_id='" + open_id + '\'' +
                ", third_party_open_id='" + third_party_open_id + '\'' +
                ", login_type='" + login_type + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mIsLogin=" + mIsLogin +
                ", mobile='" + mobile + '\'' +
                ", is_identify_validated=" + is_identify_validated +
                ", is_adult=" + is_adult +
                ", isFirstLogin=" + isFirstLogin +
                '}';
    }
}
