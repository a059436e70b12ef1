package com.ss.union.gamecommon.net;

import android.content.Context;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.sdk.base.ui.TaskExecutor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's request engine: execute() sends the NetRequest on the task dispatcher, reads the common reply
 * ({"message":"success","data":{...}} or an error with data.error_code / error_msg) into the response
 * that createResponse gives, through the subclass's hooks, and tells the callback on the main thread.
 */
public abstract class NetApi<R extends NetResponse> extends PriorityTask {

    public static final int CODE_NETWORK = -9999;
    public static final int CODE_BAD_REPLY = -1;

    protected final Context context;
    protected final NetRequest request;
    protected final NetResponseCallback<R> callback;
    protected String responseText;
    protected R response;
    protected R result;

    public NetApi(Context context, NetRequest request, NetResponseCallback<R> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public void execute() {
        enqueue();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        response = (R) createResponse();
        result = response;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            deliver(false, CODE_NETWORK);
            return;
        }
        try {
            responseText = send();
        } catch (Exception e) {
            Logger.e("NetApi", request.url + " failed: " + e);
            response.errorMessage = response.errorMsg = e.getMessage();
            deliver(false, CODE_NETWORK);
            return;
        }
        try {
            JSONObject jo = new JSONObject(responseText);
            JSONObject data = jo.optJSONObject("data");
            response.message = jo.optString("message");
            if (!response.isSuccess()) {
                if (data != null) {
                    response.errorCode = data.optInt("error_code");
                    response.errorMessage = response.errorMsg = data.optString("error_msg");
                }
                parseError(jo, data);
                deliver(false, response.errorCode);
                return;
            }
            parseBody(jo, data);
            if (!checkSign(data, response)) {
                deliver(false, CODE_BAD_REPLY);
                return;
            }
            onSuccess(jo, data);
            deliver(true, 0);
        } catch (Exception e) {
            Logger.e("NetApi", request.url + " bad reply: " + e);
            if (response.errorMessage == null) {
                response.errorMessage = response.errorMsg = e.getMessage();
            }
            deliver(false, CODE_BAD_REPLY);
        }
    }

    private String send() throws Exception {
        if (request.post) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                pairs.add(new NameValuePair(entry.getKey(), entry.getValue()));
            }
            return HttpManager.getInstance().postText(request.url, pairs);
        }
        UrlBuilder url = new UrlBuilder(request.url);
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            if (entry.getValue() != null) {
                url.addParam(entry.getKey(), entry.getValue());
            }
        }
        return HttpManager.getInstance().getText(url.build(), null);
    }

    private void deliver(final boolean success, final int code) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onResponse(response);
                dispatchResult(response);
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFail(response, code);
                }
            }
        });
    }

    /** The empty response this request fills. */
    protected abstract NetResponse createResponse();

    /** Reads a success reply (jo: the whole reply, data: its "data") into the response. */
    protected void parseBody(JSONObject jo, JSONObject data) throws Exception {
        parseSuccess(jo, data);
    }

    protected void parseSuccess(JSONObject jo, JSONObject data) throws Exception {
    }

    /** Reads an error reply (jo: the whole reply, data: its "data", may be null) into the response. */
    protected void parseError(JSONObject jo, JSONObject data) {
    }

    /** False rejects a success reply as not signed by the server (data: the reply's data, which holds the sign). */
    protected boolean checkSign(JSONObject jo, NetResponse response) {
        return true;
    }

    protected void onSuccess(JSONObject jo, JSONObject data) {
    }

    /** The parsed response, on the main thread before the callback. */
    public void onResponse(NetResponse response) {
    }

    public void dispatchResult(NetResponse response) {
    }
}
