/*
 * Shared helpers for HTTP API callers. Each check method returns true after it has already
 * reported an error to the callback, so callers stop on true. The codes are -205 for no network,
 * -204 for an SDK that is not initialised and -202 for a bad or failed response. Responses are a
 * JSON envelope whose "message" must equal "success". Results and errors from a finished request
 * go to the callback through TaskExecutor rather than being called directly.
 */
package com.ss.union.sdk.base.network;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.network.ResponseError;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.ui.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseHandler {

    /**
     * true means onError(-204) has already been sent.
     */
    protected <T> boolean checkSdkInitialized(LGSimpleHttpRequestCallback<T> callback) {
        if (!LGSDK.isSdkInitSuccess()) {
            callback.onError(-204, "SDK还未初始化完成");
            return true;
        }
        return false;
    }

    protected <T> boolean checkNetworkConnected(LGSimpleHttpRequestCallback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            callback.onError(-205, "请检查网络连接");
            return true;
        }
        return false;
    }

    /**
     * Network is checked first, and the || short-circuits, so at most one error is reported.
     * Offline and uninitialised together yield only -205.
     */
    protected <T> boolean checkPreconditions(LGSimpleHttpRequestCallback<T> callback) {
        return checkNetworkConnected(callback) || checkSdkInitialized(callback);
    }

    /**
     * error must be non-null. The callback runs inside a task given to TaskExecutor.
     */
    protected <T> void onFailure(final ResponseError error, final LGSimpleHttpRequestCallback<T> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(error.getCode(), error.getMessage());
            }
        });
    }

    protected <T> void onSuccess(final T data, final LGSimpleHttpRequestCallback<T> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Returns the "data" field as a string, trying an object before an array. For example,
     * {"message":"success","data":[1,2]} gives "[1,2]". It returns null in three cases. A message
     * other than "success", including a missing message (optString gives ""), reports
     * onError(-202, msg). A parse failure reports -202. A success with no object or array data
     * reports nothing. Callers must therefore handle null without assuming the callback has fired.
     */
    protected <T> String extractData(String responseBody, LGSimpleHttpRequestCallback<T> callback) {
        try {
            JSONObject obj = new JSONObject(responseBody);
            String msg = obj.optString("message");
            if ("success".equals(msg)) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    return data.toString();
                }
                JSONArray dataArray = obj.optJSONArray("data");
                if (dataArray != null) {
                    return dataArray.toString();
                }
            } else {
                callback.onError(-202, msg);
            }
        } catch (JSONException e) {
            callback.onError(-202, e.getMessage());
        }
        return null;
    }

    /**
     * Checks the same envelope without looking at data. A false result has always already sent
     * onError(-202).
     */
    protected <T> boolean isResponseSuccess(String responseBody, LGSimpleHttpRequestCallback<T> callback) {
        try {
            JSONObject obj = new JSONObject(responseBody);
            String msg = obj.optString("message");
            if ("success".equals(msg)) {
                return true;
            } else {
                callback.onError(-202, msg);
                return false;
            }
        } catch (JSONException e) {
            callback.onError(-202, e.getMessage());
            return false;
        }
    }
}
