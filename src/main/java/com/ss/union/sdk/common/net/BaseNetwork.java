package com.ss.union.sdk.common.net;

import android.content.Context;

import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.sdk.common.net.model.BaseRequest;
import com.ss.union.sdk.common.request.BaseApi;

import java.util.Map;

/**
 * Base of a service's API calls: each RequestTask is a BaseApi.ObjectRequest (posts its parameters as a form,
 * reads the reply's "data" object, and tells the handler 10 (success) or 11 (failure) with the request).
 */
public class BaseNetwork extends BaseApi {

    protected abstract static class RequestTask extends ObjectRequest<BaseRequest> {

        protected RequestTask(Context context, SafeHandler handler, String url, BaseRequest request) {
            super(context, handler, url, request);
        }

        @Override
        protected Map<String, String> getRequestParams(BaseRequest request) {
            return buildParams(request);
        }

        protected abstract Map<String, String> buildParams(BaseRequest request);

        public void start() {
            execute();
        }
    }
}
