/*
 * Builds and runs a user-info query for the current game identity at LoginUrls.vplatformUserInfo,
 * by device id plus iid or by game open id plus login token. NetRequestTask creates the result
 * through createResponse, fills it in parseSuccess, and dispatchResult passes it to handleResult,
 * which subclasses override.
 */
package com.ss.union.vapp.request;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.net.NetRequestTask;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.vapp.callback.ToolAccountCallback;
import com.ss.union.vapp.model.ToolAccountInfo;
import com.ss.union.vapp.model.result.ToolAccountResult;

import org.json.JSONObject;

public class ToolAccountRequest extends NetRequestTask {

    @Override
    public void dispatchResult(NetResponse response) {
        // The cast holds because createResponse always returns a ToolAccountResult.
        handleResult((ToolAccountResult) response);
    }

    @Override
    protected NetResponse createResponse() {
        return createResult();
    }

    public ToolAccountRequest(Context context, NetRequest netRequest, NetResponseCallback responseCallback) {
        super(context, netRequest, responseCallback);
    }

    /**
     * Device identity: game_account_type DEVICE with device_id and iid; the app id is read from
     * GameSdk when the request is built.
     */
    public static ToolAccountRequest newDeviceRequest(Context context, String deviceId, String iid, ToolAccountCallback callback) {
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformUserInfo)
                .param("game_account_type", "DEVICE")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("device_id", deviceId)
                .param("iid", iid)
                .build();
        return new ToolAccountRequest(context, request, callback);
    }


    /**
     * @param openId 游戏侧用户ID game_open_id
     * @param token 游戏侧已登陆用户的凭证 game_login_token
     * @param callback 请求回调
     */
    public static ToolAccountRequest newAccountRequest(Context context, String openId, String token, ToolAccountCallback callback) {
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformUserInfo)
                .param("game_account_type", "ACCOUNT")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("game_open_id", openId)
                .param("game_login_token", token)
                .build();
        return new ToolAccountRequest(context, request, callback);
    }

    /**
     * Error responses are not parsed, so the result's data stays unset on failure.
     */
    @Override
    protected void parseError(JSONObject requestJson, JSONObject responseJson) {
    }

    /**
     * Only a successful response fills data, through ToolAccountInfo.parse.
     */
    @Override
    protected void parseSuccess(JSONObject requestJson, JSONObject responseJson) throws Exception {
        ((ToolAccountResult) result).data = ToolAccountInfo.parse(responseJson);
    }

    /**
     * Subclasses may override this, as long as they still return a ToolAccountResult for the casts
     * above.
     */
    protected ToolAccountResult createResult() {
        return new ToolAccountResult(10002);
    }

    // 子类可重写以处理结果
    public void handleResult(ToolAccountResult data) {
    }

}
