/*
 * Runs the SDK's login-related server calls (guest, auto, passport-backed normal login, account
 * bind and captcha refresh) as queued PriorityTask subclasses that report back through a
 * SafeHandler. Each task supplies its own parameters and response parser. SignedApiTask drops
 * empty parameters and sends the rest through NetworkUtils.request. HttpApiTask checks context and
 * network, reads the JSON envelope, fills error fields on the request object and posts message 10
 * or 11 with that object as msg.obj. loginNormal and bindAccount first call an account SDK
 * authorization and queue their task only when the response's field a is true; otherwise they send
 * 11 at once.
 */
package com.ss.union.login.sdk.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.entity.AutoLoginRequest;
import com.ss.union.login.sdk.entity.BindRequest;
import com.ss.union.login.sdk.entity.CaptchaRequest;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.constants.LoginConstants.LoginType;
import com.ss.union.login.sdk.entity.LoginResponse;
import com.ss.union.login.sdk.entity.NormalLoginRequest;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LoginController {

    /**
     * Held weakly so that a pending login does not keep the application context alive; every get()
     * may return null.
     */
    private WeakReference<Context> context;

    /**
     * Stores the application context rather than the one passed, so a passed Activity is not
     * retained; a null argument throws here.
     */
    public LoginController(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * context.get() may already be null; the task still queues, then fails in performRequest with
     * errorCode -18.
     */
    public void requestCaptcha(SafeHandler handler, int operationToken) {
        new CaptchaTask(this.context.get(), handler, operationToken).enqueue();
    }

    /**
     * Static, and the caller's context is passed as-is and then held weakly by the task; the
     * result arrives as message 10 or 11 carrying a LoginResponse.
     */
    public static void guestLogin(Context context, SafeHandler handler) {
        new GuestLoginTask(context, handler).enqueue();
    }

    /**
     * All three strings go into an AutoLoginRequest, but AutoLoginTask.buildParams sends only
     * loginToken and deviceId.
     */
    public static void autoLogin(Context context, SafeHandler handler, String loginToken, String
            userLoginType, String deviceId) {
        new AutoLoginTask(context, handler, loginToken, userLoginType, deviceId).enqueue();
    }

    /**
     * authCode is used only for the account SDK call; the later server request sends the shared
     * buildParams set with type NORMAL, not the code.
     */
    public void loginNormal(final SafeHandler handler, String authCode, final LoginType
            loginType) {
        callAccountApi(authCode, new com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e>() {
            @Override
            public void a(com.bytedance.sdk.account.a.a.e _response) {
                final NormalLoginRequest loginRequest = new NormalLoginRequest(loginType);
                // When field a of the account SDK response is true, the passport login is queued;
                // otherwise its c and d are copied into errorCode and errorMsg, and 11 is sent
                // with no server request.
                if (_response.a) {
                    new NormalLoginTask(context.get(), handler,
                            LoginUrls.passportAuthorizedLogin, loginRequest).enqueue();
                }
                else {
                    loginRequest.errorCode = _response.c;
                    loginRequest.errorMsg = _response.d;
                    // 11: 请求失败
                    Message msg = handler.obtainMessage(11);
                    msg.obj = loginRequest;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Works like loginNormal, but the queued BindTask posts to LoginUrls.passportAuthorizedLogin
     * with type BIND.
     */
    public void bindAccount(final SafeHandler handler, final LoginType loginType, String bindGatewayUrl,
                            String authCode) {
        callAccountApi(authCode, new com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e>() {
            @Override
            public void a(com.bytedance.sdk.account.a.a.e _response) {
                final BindRequest bindRequest = new BindRequest(loginType);
                if (_response.a) {
                    new BindTask(context.get(), handler, LoginUrls.passportAuthorizedLogin,
                            bindRequest).enqueue();
                }
                else {
                    bindRequest.errorCode = _response.c;
                    bindRequest.errorMsg = _response.d;
                    // 11: 请求失败
                    Message msg = handler.obtainMessage(11);
                    msg.obj = bindRequest;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 调用账号 SDK 的 aweme_v2 授权接口
     *
     * @param authCode 传给账号 SDK 的参数
     * @param callback 账号 SDK 的回调
     */
    private void callAccountApi(String authCode, com.bytedance.sdk.account.a.a.a_2<com.bytedance.sdk.account.a.a.e> callback) {
        // The platform app id from GameSdk goes first, and the caller's authCode is passed as the
        // third argument.
        com.bytedance.sdk.account.d.d.d(context.get()).a(GameSdk.getInstance().getPlatformAppId(),
                "aweme_v2", authCode, 0L, null, callback);
    }

    /**
     * Builds the shared form for NORMAL and BIND requests, turning the two booleans into the
     * strings true or false by string concatenation. Null or empty values, such as a token not yet
     * set, stay in the map; SignedApiTask.executeRequest drops them later, but buildParamList does
     * not.
     */
    public static Map<String, String> buildParams(String buildParamsType, LoginType _loginType) {
        Map<String, String> params = new HashMap<>();
        params.put("type", buildParamsType);
        params.put("login_type", _loginType.getValue());
        params.put("app_id", GameSdk.getInstance().getAppId());
        params.put("device_id", AppLog.getDid());
        params.put("token", AppData.getInstance().getToken());
        params.put("open_id", AppData.getInstance().getOpenId());
        params.put("need_ohayoo_logo", GameSdk.getInstance().getConfig().isShowDefaultLogo() + "");
        params.put("need_ohayoo_nickname", GameSdk.getInstance().getConfig().isRequestNickSystem() + "");
        return params;
    }

    /**
     * Copies buildParams into one NameValuePair per entry; the order follows HashMap iteration and
     * is unspecified, and empty values are kept.
     */
    public static List<NameValuePair> buildParamList(String buildParamsType, LoginType _loginType) {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : buildParams(buildParamsType, _loginType).entrySet()) {
            list.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * On success, the parsed user lands in the user field of the BindRequest the handler receives.
     */
    private static class BindTask extends SignedApiTask<BindRequest> {
        BindTask(Context context, SafeHandler handler, String bindGatewayUrl, BindRequest
                loginRequest) {
            super(context, handler, bindGatewayUrl, loginRequest);
        }

        @Override
        protected Map<String, String> buildParams(BindRequest _request) {
            return LoginController.buildParams("BIND", _request.loginType);
        }

        @Override
        protected void parseResponse(JSONObject _data, BindRequest _request) {
            // A parse failure sets errorCode and is rethrown, so run sends 11.
            try {
                _request.user = User.parseUser(_data);
            } catch (Exception e) {
                _request.errorCode = AppVersionUtils.mapExceptionToErrorCode(context.get(), e);
                throw e;
            }
        }
    }

    /**
     * Sends only app_id and bd_did, with no login_type or token; the LoginResponse created here
     * carries both the parsed user and any error fields.
     */
    private static class GuestLoginTask extends SignedApiTask<LoginResponse> {
        GuestLoginTask(Context context, SafeHandler handler) {
            super(context, handler, LoginUrls.guestLogin, new LoginResponse());
        }

        @Override
        protected Map<String, String> buildParams(LoginResponse _response) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("app_id", GameSdk.getInstance().getAppId());
            paramMap.put("bd_did", AppLog.getDid());
            return paramMap;
        }

        @Override
        protected void parseResponse(JSONObject _data, LoginResponse _response) {
            try {
                _response.user = User.parseUser(_data);
            } catch (Exception e) {
                _response.errorCode = AppVersionUtils.mapExceptionToErrorCode(context.get(),
                        e);
                // After this rethrow, run's catch overwrites errorCode with the same mapping of
                // this exception, using whatever context.get() returns then.
                throw e;
            }
        }
    }

    private static class CaptchaTask extends SignedApiTask<CaptchaRequest> {
        CaptchaTask(Context context, SafeHandler handler, int _operationToken) {
            super(context, handler, LoginUrls.refreshCaptcha, new CaptchaRequest(_operationToken));
        }

        @Override
        protected Map<String, String> buildParams(CaptchaRequest _request) {
            // The type value is the request's captchaType as decimal text, set by CaptchaRequest
            // from the operation token.
            Map<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("type", String.valueOf(_request.captchaType));
            return nameValuePairs;
        }

        @Override
        protected void parseResponse(JSONObject _data, CaptchaRequest _request) {
            // optString yields an empty string when captcha is absent, so this never throws, and
            // the task still reports 10.
            _request.newCaptcha = _data.optString("captcha");
        }
    }

    /**
     * Posts to the URL given by loginNormal; on success, request.user holds the parsed user.
     */
    private static class NormalLoginTask extends SignedApiTask<NormalLoginRequest> {

        NormalLoginTask(Context context, SafeHandler handler, String apiUrl, NormalLoginRequest
                request) {
            super(context, handler, apiUrl, request);
        }

        @Override
        protected Map<String, String> buildParams(NormalLoginRequest request) {
            return LoginController.buildParams("NORMAL", request.loginType);
        }

        @Override
        protected void parseResponse(JSONObject data, NormalLoginRequest request) throws Exception {
            try {
                request.user = User.parseUser(data);
            } catch (Exception e) {
                request.errorCode = AppVersionUtils.mapExceptionToErrorCode(context.get(), e);
                throw e;
            }
        }
    }

    /**
     * userLoginType is stored on the request object only and is not among the sent parameters.
     */
    private static class AutoLoginTask extends SignedApiTask<AutoLoginRequest> {

        AutoLoginTask(Context context, SafeHandler handler, String loginToken, String userLoginType, String
                deviceId) {
            super(context, handler, LoginUrls.autoLogin, new AutoLoginRequest(loginToken, userLoginType, deviceId));
        }

        @Override
        protected Map<String, String> buildParams(AutoLoginRequest _request) {
            // bd_did carries the device id. A null loginToken or device id is filtered out by
            // executeRequest.
            Map<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("login_token", _request.loginToken);
            nameValuePairs.put("bd_did", _request.deviceId);
            return nameValuePairs;
        }

        @Override
        protected void parseResponse(JSONObject _data, AutoLoginRequest _request) {
            try {
                _request.user = User.parseUser(_data);
            } catch (Exception e) {
                _request.errorCode = AppVersionUtils.mapExceptionToErrorCode(context.get(), e);
                throw e;
            }
        }
    }

    /**
     * Fixes the transport for every login task: executeRequest is final, so subclasses change only
     * parameters and parsing.
     */
    private static abstract class SignedApiTask<T extends LoginConstants> extends
            HttpApiTask<T> {

        SignedApiTask(Context context, SafeHandler handler, String apiUrl, T request) {
            super(context, handler, apiUrl, request);
        }

        /**
         * 去掉空的键值后发起请求，返回响应内容
         */
        @Override
        protected final String executeRequest(String apiUrl, Map<String, String> params) throws Exception {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            if (params != null) {
                for (Map.Entry<String, String> en : params.entrySet()) {
                    // TextUtils.isEmpty is true for both null and empty text: with token mapped to
                    // empty text and app_id mapped to 1, only app_id is sent. A null params map
                    // sends an empty list.
                    if (!TextUtils.isEmpty(en.getKey()) && !TextUtils.isEmpty(en.getValue())) {
                        nameValuePairs.add(new NameValuePair(en.getKey(), en.getValue()));
                    }
                }
            }
            return NetworkUtils.request(apiUrl, nameValuePairs);
        }
    }

    private static abstract class HttpApiTask<T extends LoginConstants> extends PriorityTask {

        /**
         * Package-visible so that subclass parseResponse methods can pass the context to the
         * error-code mapping; it is null there once collected.
         */
        WeakReference<Context> context;
        private String path;
        private SafeHandler handler;
        private T request;

        HttpApiTask(Context context, SafeHandler handler, String apiUrl, T request) {
            this.context = new WeakReference<>(context);
            this.handler = handler;
            this.request = request;
            this.path = apiUrl;
        }

        /**
         * Catches Throwable, so JSON errors from a missing message or data key, and rethrown parse
         * failures, all end as 11 with a mapped errorCode. With a null handler, the result is
         * built but never delivered.
         */
        @Override
        public final void run() {
            boolean success = false;
            try {
                success = performRequest();
            } catch (Throwable e) {
                e.printStackTrace();
                request.errorCode = AppVersionUtils.mapExceptionToErrorCode(context.get(), e);
            }
            if (handler != null) {
                // 10: 请求成功，11: 请求失败
                Message msg = handler.obtainMessage(success ? 10 : 11);
                msg.obj = request;
                handler.sendMessage(msg);
            }
        }

        private boolean performRequest() throws Exception {
            // The context is checked before anything else: a collected context gives -18, and no
            // network gives -12 with the localized tip.
            if (context.get() == null) {
                request.errorCode = -18;
                return false;
            }
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context.get());
            if (networkType == NetworkUtils.NetworkType.NONE) {
                request.errorCode = -12;
                request.errorMsg = context.get().getString(ResourceUtils.getInstance().getIdentifier("string",
                        "game_sdk_network_error_tips"));
                return false;
            }
            String response = null;
            // A thrown request records -18 and the exception text, or the network tip for a
            // timeout. response stays null, so the empty check below returns false with -18 and
            // keeps that message.
            try {
                response = executeRequest(this.path, buildParams(request));
            } catch (Exception e) {
                e.printStackTrace();
                request.errorCode = -18;
                request.errorMsg = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    request.errorMsg = context.get().getString(ResourceUtils.getInstance().getIdentifier("string",
                            "game_sdk_network_error_tips"));
                }
            }

            if (StringUtils.isEmpty(response)) {
                request.errorCode = -18;
                return false;
            }

            JSONObject data = new JSONObject(response);
            // getString throws JSONException when message is missing; run catches it and reports
            // failure.
            String message = data.getString("message");

            // Any value other than success fails; only error fills in details, and any other
            // message is just logged.
            if (!"success".equals(message)) {
                if ("error".equals(message)) {
                    request.logId = data.optString("logid");
                    // getJSONObject throws when data is absent, so an error reply without it ends
                    // in run's catch with a mapped code instead of the fields below.
                    JSONObject errorData = data.getJSONObject("data");
                    String errorName = errorData.optString("name");
                    // session_expired returns -24 before error_code or error_msg is read.
                    if ("session_expired".equals(errorName)) {
                        request.errorCode = -24;
                        return false;
                    }

                    // Falls back to the current errorCode when error_code is absent. For example,
                    // data {error_code: 1, description: D} sets errorCode 1 and, since error_msg
                    // is empty, errorMsg D.
                    request.errorCode = errorData.optInt("error_code", request.errorCode);
                    request.errorMsg = errorData.optString("error_msg");
                    if (TextUtils.isEmpty(request.errorMsg)) {
                        request.errorMsg = errorData.optString("description");
                    }
                    // captcha and alert_text become empty strings when absent, never null.
                    request.captcha = errorData.optString("captcha");
                    request.alertText = errorData.optString("alert_text");
                }

                Logger.d("AbsHttpApiThread", "request failed: " + this.path + " ->\n" + response);
                return false;
            }

            // On success, data must be a JSON object; if it is absent, getJSONObject throws and
            // run sends 11, so a success reply without data counts as a failure.
            JSONObject dataObj = data.getJSONObject("data");
            if (dataObj != null) {
                parseResponse(dataObj, request);
            }
            return true;
        }

        /**
         * A null return is accepted, since SignedApiTask.executeRequest then sends no parameters.
         */
        protected abstract Map<String, String> buildParams(T request);

        protected abstract String executeRequest(String apiUrl, Map<String, String> params) throws Exception;

        /**
         * An exception thrown here reaches run, which sets errorCode from it and sends 11.
         */
        protected abstract void parseResponse(JSONObject data, T request) throws Exception;
    }
}
