package com.ss.union.sdk.common.net;

import android.content.Context;

import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.sdk.common.net.model.BaseRequest;
import com.ss.union.sdk.common.network.HttpApiTasks;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of a service's API calls: each RequestTask posts its parameters as a form, reads the reply's "data"
 * object, and tells the handler 10 (success) or 11 (failure) with the request (HttpApiTasks.ListParamsTask).
 */
public class BaseNetwork {

    protected abstract static class RequestTask {

        private final HttpApiTasks.ListParamsTask<BaseRequest> task;

        protected RequestTask(Context context, SafeHandler handler, String url, BaseRequest request) {
            task = new HttpApiTasks.ListParamsTask<BaseRequest>(context, handler, url, request) {
                @Override
                protected Map<String, String> buildParams(BaseRequest request) {
                    return RequestTask.this.buildParams(request);
                }

                @Override
                protected void parseObject(JSONObject obj, BaseRequest request) throws Exception {
                    RequestTask.this.parseResponse(obj, request);
                }
            };
        }

        protected abstract Map<String, String> buildParams(BaseRequest request);

        protected abstract void parseResponse(JSONObject response, BaseRequest request) throws Exception;

        public void start() {
            task.enqueue();
        }
    }
}
