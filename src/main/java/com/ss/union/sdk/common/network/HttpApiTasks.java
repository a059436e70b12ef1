/*
 * Framework for background HTTP API tasks that write their outcome into a shared ApiResult and
 * report to a handler. run calls performRequest, which checks the context and network, sends
 * buildParams output through the subclass's doRequest and reads the JSON envelope's "message". On
 * "success" it passes the envelope to parseResponse. ObjectResponseTask and ArrayResponseTask read
 * "data" as an object or an array. ListParamsTask posts parameters as a form, and QueryPostTask
 * places them in the URL. Concrete tasks supply buildParams and parseObject or parseArray.
 */
package com.ss.union.sdk.common.network;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.common.network.model.ApiResult;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiTasks {

    private abstract static class AbsHttpApiThread<T extends ApiResult> extends PriorityTask {

        /**
         * Held weakly so a pending task does not keep the context alive; once it is collected,
         * performRequest fails with -18.
         */
        protected WeakReference<Context> contextRef;
        protected SafeHandler handler;
        protected T request;
        protected String url;

        AbsHttpApiThread(Context context, SafeHandler handler, String url, T request) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
            this.request = request;
            this.url = url;
        }

        /**
         * Final so every task follows the same flow. Any Throwable from performRequest, including
         * JSON or subclass parsing errors, is mapped to an error code, and the handler is notified
         * whatever the outcome.
         */
        @Override
        public final void run() {
            boolean success = false;
            try {
                success = performRequest();
            } catch (Throwable t) {
                request.errorCode = AppVersionUtils.mapExceptionToErrorCode(contextRef.get(), t);
            }
            if (handler != null) {
                // What 10 marks is success and 11 failure; obj is the request carrying either
                // parsed data or error fields.
                Message message = handler.obtainMessage(success ? 10 : 11);
                message.obj = request;
                handler.sendMessage(message);
            }
        }

        protected abstract String doRequest(String url, Map<String, String> params) throws Exception;

        protected abstract Map<String, String> buildParams(T request);

        private boolean performRequest() throws Exception {
            // The code -18 is the general failure code here: missing context, request exception or
            // empty response.
            if (contextRef.get() == null) {
                request.errorCode = -18;
                return false;
            }
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(contextRef.get());
            // Loaded before the network check because the same text is used for no network and for
            // a socket timeout.
            String netWorkErrorTips = contextRef.get().getString(ResourceUtils.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
            if (networkType == NetworkUtils.NetworkType.NONE) {
                request.errorCode = -12;
                request.errorMessage = netWorkErrorTips;
                return false;
            }
            String resposeStr = null;

            // A request exception is caught here, which leaves resposeStr null, so the empty check
            // below returns false. The message is kept, or replaced by the network tips on
            // timeout.
            try {
                resposeStr = doRequest(url, buildParams(request));
            } catch (Exception e) {
                request.errorCode = -18;
                request.errorMessage = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    request.errorMessage = netWorkErrorTips;
                }
            }
            if (StringUtils.isEmpty(resposeStr)) {
                request.errorCode = -18;
                return false;
            }
            // Malformed JSON or a missing "message" throws to run, which overwrites errorCode with
            // the mapped value.
            JSONObject responseJson = new JSONObject(resposeStr);
            String resMessage = responseJson.getString("message");
            // When absent, the current time in seconds is used, e.g. 12345678 ms becomes 12345.
            request.serverTimestamp = responseJson.optLong("server_timestamp", System.currentTimeMillis() / 1000);
            if ("success".equals(resMessage)) {
                parseResponse(responseJson, request);
            } else {
                // Any message other than "success" or "error" fails without changing errorCode or
                // errorMessage.
                if ("error".equals(resMessage)) {
                    request.logId = responseJson.optString("logid");
                    // getJSONObject throws if "data" is missing, and that exception reaches run.
                    JSONObject errData = responseJson.getJSONObject("data");
                    String name = errData.optString("name");
                    // Returns before errorMessage is set, so an expired session keeps whatever
                    // message the request already had.
                    if ("session_expired".equals(name)) {
                        request.errorCode = -24;
                        return false;
                    } else {
                        // Falls back to the current errorCode when the server sends no error_code.
                        request.errorCode = errData.optInt("error_code", request.errorCode);
                    }
                    request.errorMessage = errData.optString("error_msg");
                }
                Logger.d("AbsHttpApiThread", "request failed: " + url + " ->\n" + resposeStr);
                return false;
            }
            return true;
        }

        protected abstract void parseResponse(JSONObject response, T request) throws Exception;
    }

    private abstract static class ObjectResponseTask<T extends ApiResult> extends AbsHttpApiThread<T> {

        ObjectResponseTask(Context context, SafeHandler handler, String url, T request) {
            super(context, handler, url, request);
        }

        /**
         * The result parameter is not used; the request field is, and it is the same object
         * performRequest passes. A missing or non-object "data" still counts as success, with no
         * fields parsed.
         */
        @Override
        protected void parseResponse(JSONObject response, ApiResult result) throws Exception {
            JSONObject obj = response.optJSONObject("data");
            if (obj != null) {
                parseObject(obj, request);
            }
        }

        protected abstract void parseObject(JSONObject obj, T request) throws Exception;
    }

    private abstract static class ArrayResponseTask<T extends ApiResult> extends AbsHttpApiThread<T> {

        protected ArrayResponseTask(Context context, SafeHandler handler, String url, T request) {
            super(context, handler, url, request);
        }

        @Override
        protected void parseResponse(JSONObject response, ApiResult result) throws Exception {
            // As with the object variant, a missing or non-array "data" still succeeds with
            // nothing parsed.
            JSONArray array = response.optJSONArray("data");
            if (array != null) {
                parseArray(array, request);
            }
        }

        protected abstract void parseArray(JSONArray array, T result) throws Exception;
    }

    public abstract static class ListParamsTask<T extends ApiResult> extends ObjectResponseTask<T> {

        protected ListParamsTask(Context context, SafeHandler handler, String url, T request) {
            super(context, handler, url, request);
        }

        @Override
        protected final String doRequest(String url, Map<String, String> params) throws Exception {
            List<NameValuePair> nameValuePairArrayList = new ArrayList<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with an empty key or value are skipped, e.g. {a=1, b=""} sends only
                    // a=1; null params send an empty form.
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        nameValuePairArrayList.add(new NameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
            }
            return NetworkUtils.postForm(url, nameValuePairArrayList);
        }
    }

    public abstract static class QueryPostTask<T extends ApiResult> extends ArrayResponseTask<T> {

        protected QueryPostTask(Context context, SafeHandler handler, String url, T request) {
            super(context, handler, url, request);
        }

        @Override
        protected final String doRequest(String url, Map<String, String> params) throws Exception {
            // Parameters go into the URL query rather than a form body, filtered the same way as
            // in ListParamsTask.
            UrlBuilder urlBuilder = new UrlBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        urlBuilder.addParam(entry.getKey(), entry.getValue());
                    }
                }
            }
            return NetworkUtils.post(204800, urlBuilder.toString());
        }
    }
}
