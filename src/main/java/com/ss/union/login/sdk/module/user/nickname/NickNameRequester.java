/*
 * Calls the nickname endpoints to fetch a random nickname and to set the user's nickname, and
 * returns results through LGSimpleHttpRequestCallback. Both requests send the same four parameters
 * from buildParams: app id, package, token and open id. The set request adds the new name to
 * these. Responses are parsed in a task passed to TaskExecutor, not in the network callback
 * itself. The callback gets the nickname when the JSON has a "data" object, and otherwise code
 * -202 with the server's "message". After a successful set, the new name is written to the cached
 * AppData user.
 */
package com.ss.union.login.sdk.module.user.nickname;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.ResponseError;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.model.BaseUser;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.network.ApiResponseHandler;
import com.ss.union.sdk.base.ui.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameRequester extends ApiResponseHandler {

    /**
     * Does nothing further when the inherited checkSdkInitialized returns true, so no request is
     * sent.
     */
    public void fetchNickName(String pkgName, final LGSimpleHttpRequestCallback<String> callback) {
        if (checkSdkInitialized(callback)) {
            return;
        }
        List<NameValuePair> params = buildParams(GameSdk.getInstance().getAppId(), pkgName,
                AppData.getInstance().getToken(), AppData.getInstance().getOpenId());
        try {
            HttpManager.getInstance().postAsync(
                    LoginUrls.genNickname,
                    params,
                    new ResultCallback() {
                        @Override
                        public void onFailure(ResponseError error) {
                            // Network failures go to the inherited onFailure handler together with
                            // the caller's callback, not straight to callback.onError.
                            NickNameRequester.this.onFailure(error, callback);
                        }

                        @Override
                        public void onSuccess(final String response) {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject responseJo = new JSONObject(response);
                                        // optString gives "" when "message" is absent, so onError
                                        // can receive an empty message.
                                        String msg = responseJo.optString("message");
                                        JSONObject dataJo = responseJo.optJSONObject("data");
                                        if (dataJo != null) {
                                            // If "data" exists but has no "nickname", this passes
                                            // "" as a success, not an error.
                                            callback.onSuccess(dataJo.optString("nickname"));
                                        } else {
                                            callback.onError(-202, msg);
                                        }
                                    } catch (JSONException e) {
                                        callback.onError(-202, e.getMessage());
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    /**
     * Works like fetchNickName but adds a "nickname" parameter. Failures are passed on here with
     * the server's own code and message through TaskExecutor, not through the inherited handler.
     */
    public void updateNickName(String pkgName, final String nickName, final LGSimpleHttpRequestCallback<BaseUser> callback) {
        if (checkSdkInitialized(callback)) {
            return;
        }
        List<NameValuePair> params = buildParams(GameSdk.getInstance().getAppId(), pkgName,
                AppData.getInstance().getToken(), AppData.getInstance().getOpenId());
        params.add(new NameValuePair("nickname", nickName));
        try {
            HttpManager.getInstance().postAsync(
                    LoginUrls.setNickname,
                    params,
                    new ResultCallback() {
                        @Override
                        public void onFailure(final ResponseError error) {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error.getCode(), error.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String response) {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject responseJo = new JSONObject(response);
                                        String msg = responseJo.optString("message");
                                        JSONObject dataJo = responseJo.optJSONObject("data");
                                        if (dataJo != null) {
                                            BaseUser newBaseUser = new BaseUser();
                                            // The BaseUser passed to the caller holds the name the
                                            // server echoed back.
                                            newBaseUser.nick_name = dataJo.optString("nickname");
                                            callback.onSuccess(newBaseUser);
                                            // Runs after callback.onSuccess returns, so the
                                            // callback still sees the old cached user. It also
                                            // stores the name that was submitted, not the one in
                                            // the response.
                                            saveNickName(nickName);
                                        } else {
                                            callback.onError(-202, msg);
                                        }
                                    } catch (JSONException e) {
                                        callback.onError(-202, e.getMessage());
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    /**
     * Does nothing when no user is cached. Any exception is swallowed, so a failed local save
     * cannot turn a successful update into an error.
     */
    private void saveNickName(String nickName) {
        try {
            User user = AppData.getInstance().getUser();
            if (user != null) {
                user.nick_name = nickName;
                AppData.getInstance().updateUser(user, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a mutable ArrayList so updateNickName can append the nickname after the four shared
     * pairs.
     */
    private List<NameValuePair> buildParams(String appId, String pkgName, String token, String openId) {
        List<NameValuePair> params = new ArrayList();
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("package", pkgName));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("open_id", openId));
        return params;
    }
}
