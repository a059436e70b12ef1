// Stand-in for the Douyin open SDK's authorisation request and response (type 2).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Authorisation request (type 1) and response (type 2), each carrying the caller's state.
 */
public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() {
            return 2;
        }
    }
}
