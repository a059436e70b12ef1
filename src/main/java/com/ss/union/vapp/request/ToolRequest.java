/*
 * Builds and runs a request to consume the tool named by tool_id at LoginUrls.vplatformConsume,
 * identifying the player by device id plus iid or by game open id plus login token. NetRequestTask
 * gets the result from createResponse, fills it in parseSuccess, and dispatchResult passes it to
 * handleResult for subclasses to override.
 */
package com.ss.union.vapp.request;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.net.NetRequestTask;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.vapp.callback.ToolCallback;
import com.ss.union.vapp.model.ToolInfo;
import com.ss.union.vapp.model.result.ToolResult;

import org.json.JSONObject;

/**
 * 处理网络请求
 */
public class ToolRequest extends NetRequestTask {

    @Override
    public void dispatchResult(NetResponse response) {
        // The cast holds because createResponse always returns a ToolResult.
        handleResult((ToolResult) response);
    }

    @Override
    protected NetResponse createResponse() {
        return createResult();
    }

    public ToolRequest(Context context, NetRequest netRequest, NetResponseCallback responseCallback) {
        super(context, netRequest, responseCallback);
    }

    /**
     * Device identity plus tool_id; the app id comes from GameSdk when the request is built.
     */
    public static ToolRequest newDeviceRequest(Context context,String deviceId, String iid, String toolId,ToolCallback callback) {
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformConsume)
                .param("game_account_type", "DEVICE")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("device_id", deviceId)
                .param("iid", iid)
                .param("tool_id",toolId)
                .build();
        return new ToolRequest(context, request, callback);
    }

    /**
     * Account identity plus tool_id, using game_open_id and game_login_token instead of the device
     * fields.
     */
    public static ToolRequest newAccountRequest(Context context, String openId, String token, String toolId,ToolCallback callback){
        NetRequest request = new NetRequest.NetRequestBuilder()
                .url(LoginUrls.vplatformConsume)
                .param("game_account_type", "ACCOUNT")
                .param("game_app_id", GameSdk.getInstance().getAppId())
                .param("game_open_id", openId)
                .param("game_login_token", token)
                .param("tool_id",toolId)
                .build();
        return new ToolRequest(context, request, callback);
    }

    /**
     * Nothing is parsed on error, so data stays unset when the consume fails.
     */
    @Override
    protected void parseError(JSONObject requestJson, JSONObject responseJson) {
    }

    @Override
    protected void parseSuccess(JSONObject requestJson, JSONObject responseJson) throws Exception {
        ((ToolResult) result).data = ToolInfo.parse(responseJson);
    }



    /**
     * Subclasses may override this, as long as they still return a ToolResult for the casts above.
     */
    protected ToolResult createResult() {
        return new ToolResult(10003);
    }

    // 子类可重写以处理结果
    public void handleResult(ToolResult data){

    }
}
