package com.ss.union.sdk.common.request;

import android.content.Context;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.sdk.common.network.HttpApiTasks;
import com.ss.union.sdk.common.request.model.RequestModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Base of a service's API calls on HttpApiTasks: an ObjectRequest posts a form and reads the reply's "data"
 * object; an ArrayRequest sends its parameters in the query and reads "data" as an array. The handler gets
 * 10 (success) or 11 (failure) with the model.
 */
public class BaseApi {

    /** What both kinds share: the model's parameters and the HttpApiTasks task that sends them. */
    private abstract static class Request<T extends RequestModel> {

        PriorityTask task;

        protected abstract Map<String, String> getRequestParams(T model);

        public void execute() {
            task.enqueue();
        }
    }

    protected abstract static class ObjectRequest<T extends RequestModel> extends Request<T> {

        protected ObjectRequest(Context context, SafeHandler handler, String url, T model) {
            task = new HttpApiTasks.ListParamsTask<T>(context, handler, url, model) {
                @Override
                protected Map<String, String> buildParams(T model) {
                    return getRequestParams(model);
                }

                @Override
                protected void parseObject(JSONObject obj, T model) throws Exception {
                    ObjectRequest.this.parseResponse(obj, model);
                }
            };
        }

        protected abstract void parseResponse(JSONObject object, T model) throws Exception;
    }

    protected abstract static class ArrayRequest<T extends RequestModel> extends Request<T> {

        protected ArrayRequest(Context context, SafeHandler handler, String url, T model) {
            task = new HttpApiTasks.QueryPostTask<T>(context, handler, url, model) {
                @Override
                protected Map<String, String> buildParams(T model) {
                    return getRequestParams(model);
                }

                @Override
                protected void parseArray(JSONArray array, T model) throws Exception {
                    ArrayRequest.this.parseResponse(array, model);
                }
            };
        }

        protected abstract void parseResponse(JSONArray array, T model) throws Exception;
    }
}
