// Stand-in for the Douyin open SDK's base request.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public String callerLocalEntry;

    public abstract int getType();
}
