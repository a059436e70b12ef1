/*
 * Builds and runs a request that binds a game identity using a bind token, sent to
 * LoginUrls.vplatformBind. The two factories differ only in identity: device id plus iid, or game
 * open id plus login token. The base NetRequestTask gets its result object from createResponse,
 * fills it through parseSuccess or parseError, and passes it to dispatchResult, which hands it to
 * handleResult for subclasses.
 */
package com.ss.union.vapp.request;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.net.NetRequestTask;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.vapp.callback.AccountLoginCallback;
import com.ss.union.vapp.model.AccountLoginInfo;
import com.ss.union.vapp.model.result.AccountLoginResult;

import org.json.JSONObject;

public class AccountLoginRequest extends NetRequestTask {

    @Override
    public void dispatchResult(NetResponse response) {
        // The cast holds because createResponse always returns an AccountLoginResult.
        handleResult((AccountLoginResult) response);
    }

    @Override
    protected NetResponse createResponse() {
        return createResult();
    }

    public AccountLoginRequest(Context context, NetRequest netRequest, NetResponseCallback responseCallback) {
        super(context, netRequest, responseCallback);
    }

    /**
     * Device identity: sends game_account_type DEVICE with device_id and iid, plus the app id read
     * from GameSdk when the request is built.
     */
    public static AccountLoginRequest newDeviceRequest(Context context, String bindToken,String deviceId, String iid, AccountLoginCallback callback){
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformBind)
                .param("bind_token", bindToken)
                .param("game_account_type", "DEVICE")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("device_id", deviceId)
                .param("iid", iid)
                .build();
        return new AccountLoginRequest(context, request, callback);
    }


    /**
     * Account identity: sends game_account_type ACCOUNT with game_open_id and game_login_token
     * instead of the device fields.
     */
    public static AccountLoginRequest newAccountRequest(Context context, String bindToken,String openId, String token, AccountLoginCallback callback){
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformBind)
                .param("bind_token", bindToken)
                .param("game_account_type", "ACCOUNT")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("game_open_id", openId)
                .param("game_login_token", token)
                .build();
        return new AccountLoginRequest(context, request, callback);
    }

    /**
     * Unlike the success path's caller expectations, an error response is parsed too, so the
     * result carries account info even on failure.
     */
    @Override
    protected void parseError(JSONObject requestJson, JSONObject responseJson) {
        ((AccountLoginResult) result).data = AccountLoginInfo.parse(responseJson);
    }

    @Override
    protected void parseSuccess(JSONObject requestJson, JSONObject responseJson) throws Exception {
        ((AccountLoginResult) result).data = AccountLoginInfo.parse(responseJson);
    }

    /**
     * Subclasses may override this to supply a different result type, as long as it is still an
     * AccountLoginResult for the casts above.
     */
    protected AccountLoginResult createResult() {
        return new AccountLoginResult(10001);
    }

    // 子类可重写以处理结果
    public void handleResult(AccountLoginResult data){

    }
}
