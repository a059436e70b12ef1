/*
 * Sends four real-name and anti-addiction requests. Each public method builds a RequestTask
 * subclass from the stored application context, the caller's SafeHandler, an endpoint from
 * LoginUrls and the request object, then starts it. Each task overrides buildParams to turn the
 * request into string parameters, and parseResponse to copy fields of the JSON reply back onto
 * that same request object. The request object is therefore both the input and the place where
 * results land for whoever reads it through the handler. Common values such as app_id and
 * device_id are read fresh from GameSdk and AppLog on each build.
 */
package com.ss.union.sdk.realname.net;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.common.net.BaseNetwork;
import com.ss.union.sdk.common.net.model.BaseRequest;
import com.ss.union.sdk.realname.request.AdultStatusRequest;
import com.ss.union.sdk.realname.request.AntiAddiRequest;
import com.ss.union.sdk.realname.request.IdentifyVerifyRequest;
import com.ss.union.sdk.realname.request.SignedIdentifyRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求实现类
 */
public class RealNameNetwork extends BaseNetwork {

    /**
     * Read through get() at every request call, so each new task receives whatever context the
     * reference still holds at that moment.
     */
    private WeakReference<Context> contextRef;

    public RealNameNetwork(Context context) {
        // Only the application context is kept, never the Context passed in, so an Activity handed
        // to the constructor is not tied to this object.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void requestGameTime(SafeHandler handler, AntiAddiRequest request) {
        // Game-time lookup; the reply fills remainingTime, canPlayIn22To8 and antiEnabled on the
        // request.
        new GameTimeTask(contextRef.get(), handler, LoginUrls.antiAddictionInfo, request).start();
    }

    public void requestSignedIdentify(SafeHandler handler, SignedIdentifyRequest request) {
        // Device-bound identity check; unlike requestIdentifyVerify it sends a computed signature
        // instead of a login token.
        new SignedIdentifyTask(contextRef.get(), handler, LoginUrls.identifyValidateDevice, request).start();
    }

    public void requestIdentifyVerify(SafeHandler handler, IdentifyVerifyRequest request) {
        // Account-bound identity check that sends the user's id and login token.
        new IdentifyVerifyTask(contextRef.get(), handler, LoginUrls.identifyValidate, request).start();
    }


    public void requestAdultStatus(SafeHandler handler, AdultStatusRequest request) {
        // Adult-status lookup keyed only by app and device.
        new AdultStatusTask(contextRef.get(), handler, LoginUrls.identifyValidateInfoDevice, request).start();
    }

    private class GameTimeTask extends RequestTask {

        GameTimeTask(Context context, SafeHandler mainHandler, String apiUrl, AntiAddiRequest request) {
            super(context, mainHandler, apiUrl, request);
        }

        @Override
        protected Map buildParams(BaseRequest request) {
            return buildGameTimeParams((AntiAddiRequest) request);
        }

        @Override
        protected void parseResponse(JSONObject response, BaseRequest request) throws Exception {
            parseGameTimeResult(response, (AntiAddiRequest) request);
        }

        protected Map<String, String> buildGameTimeParams(AntiAddiRequest request) {
            Map<String, String> params = new HashMap<>();
            // user_id and token are added only for the ACCOUNT type; any other type identifies the
            // player by device_id alone.
            if (request.type == AntiAddiRequest.RealNameType.ACCOUNT) {
                params.put("user_id", request.openId);
                params.put("token", request.token);
            }
            params.put("app_id", GameSdk.getInstance().getAppId());
            // The type is sent in every case, so the server can tell account lookups from device
            // lookups.
            params.put("type", request.type.getValue());
            params.put("device_id", AppLog.getDid());
            return params;
        }

        protected void parseGameTimeResult(JSONObject response, AntiAddiRequest request) throws Exception {
            // Missing fields fall back to defaults: remaining_game_time to -1, is_legal_holiday to
            // false, anti_addiction_enabled to true, so a reply without the switch leaves
            // anti-addiction on.
            request.remainingTime = response.optInt("remaining_game_time", -1);
            request.canPlayIn22To8 = response.optBoolean("is_legal_holiday");
            request.antiEnabled = response.optBoolean("anti_addiction_enabled", true);
        }
    }

    private class SignedIdentifyTask extends RequestTask {
        /**
         * Kept so buildSign can read the package name, which buildParams' argument does not carry.
         */
        private Context appContext;
        /**
         * Same object as the one passed to buildParams; buildSign reads the name and code from
         * this field.
         */
        private SignedIdentifyRequest request;

        SignedIdentifyTask(Context context, SafeHandler mainHandler, String apiUrl, SignedIdentifyRequest request) {
            super(context, mainHandler, apiUrl, request);
            this.request = request;
            this.appContext = context;
        }

        @Override
        protected Map buildParams(BaseRequest request) {
            return buildSignedParams((SignedIdentifyRequest) request);
        }

        @Override
        protected void parseResponse(JSONObject response, BaseRequest request) throws Exception {
            parseSignedResult(response, (SignedIdentifyRequest) request);
        }

        protected Map<String, String> buildSignedParams(SignedIdentifyRequest request) {
            Map<String, String> params = new HashMap<>();
            params.put("identify_code", request.identifyCode);
            params.put("identify_name", request.identifyName);
            params.put("app_id", GameSdk.getInstance().getAppId());
            // Seconds, not milliseconds: 12345 ms gives 12. Reading it once lets the same value go
            // into both the timestamp parameter and the signature.
            long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp + "");
            params.put("device_id", AppLog.getDid());
            // The token here is the signature from buildSign, not a login token.
            params.put("token", buildSign(timestamp));
            return params;
        }

        protected void parseSignedResult(JSONObject response, SignedIdentifyRequest request) throws Exception {
            request.hasIdentifyValidated = response.optBoolean("has_identify_validated");
            request.isAdult = response.optBoolean("is_adult");
        }

        private String buildSign(long timestamp) {
            // Joins a fixed prefix, name, code, app id, device id, package name, timestamp and the
            // same fixed suffix, then hashes it. Changing the order or any part changes the hash,
            // and all but the package name also go out as plain parameters.
            String signSrc = "light_game_sdk" + request.identifyName + request.identifyCode + GameSdk.getInstance().getAppId() + AppLog.getDid() + appContext.getPackageName() + timestamp + "light_game_sdk";
            return HashUtils.hash(signSrc);
        }
    }


    private class IdentifyVerifyTask extends RequestTask {

        IdentifyVerifyTask(Context context, SafeHandler mainHandler, String apiUrl, IdentifyVerifyRequest request) {
            super(context, mainHandler, apiUrl, request);
        }

        @Override
        protected Map buildParams(BaseRequest request) {
            return buildIdentifyParams((IdentifyVerifyRequest) request);
        }

        @Override
        protected void parseResponse(JSONObject response, BaseRequest request) throws Exception {
            parseIdentifyResult(response, (IdentifyVerifyRequest) request);
        }

        protected Map<String, String> buildIdentifyParams(IdentifyVerifyRequest request) {
            Map<String, String> params = new HashMap<>();
            // Always sends user_id and token, with no device_id, so this check is tied to the
            // logged-in account.
            params.put("user_id", request.openId);
            params.put("token", request.token);
            params.put("identify_code", request.identifyCode);
            params.put("identify_name", request.identifyName);
            params.put("app_id", GameSdk.getInstance().getAppId());
            return params;
        }

        protected void parseIdentifyResult(JSONObject response, IdentifyVerifyRequest request) throws Exception {
            // Absent fields read as false, so an empty reply means not validated and not adult.
            request.hasIdentifyValidated = response.optBoolean("has_identify_validated");
            request.isAdult = response.optBoolean("is_adult");
        }
    }


    private class AdultStatusTask extends RequestTask {

        AdultStatusTask(Context context, SafeHandler mainHandler, String apiUrl, AdultStatusRequest request) {
            super(context, mainHandler, apiUrl, request);
        }

        @Override
        protected Map buildParams(BaseRequest request) {
            return buildAdultParams((AdultStatusRequest) request);
        }

        @Override
        protected void parseResponse(JSONObject response, BaseRequest request) throws Exception {
            parseAdultResult(response, (AdultStatusRequest) request);
        }

        protected void parseAdultResult(JSONObject response, AdultStatusRequest request) throws Exception {
            request.hasIdentifyValidated = response.optBoolean("has_identify_validated");
            request.isAdult = response.optBoolean("is_adult");
        }

        /**
         * Only app_id and device_id are sent; nothing about the user or their name.
         */
        protected Map<String, String> buildAdultParams(AdultStatusRequest request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", GameSdk.getInstance().getAppId());
            params.put("device_id", AppLog.getDid());
            return params;
        }
    }
}
